/*
 * Sends an item id and a token to the delete endpoint in the background, then on the UI thread
 * turns the server's numeric "code" into a listener callback, a toast message or a dialog. The
 * request runs in doInBackground, and onPostExecute parses the reply only when the inherited
 * getResultStatus reports it OK. Codes 104 and 403 open MeLastUpdateFragment on the stored
 * FragmentManager, while other handled codes only change the toast text.
 */
package com.bellanex.sdc.tasks;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.widget.Toast;

import com.velreren.data.tools.HttpTools;
import com.velreren.entity.ResultStatus;
import com.velreren.os.AsyncTask;
import com.bellanex.sdc.R;
import com.bellanex.sdc.fragments.MeLastUpdateFragment;
import com.bellanex.sdc.model.Urils;

import java.util.ArrayList;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class ById_deleTask extends AsyncTask<Void, Void, String> {
	private int cId;
	private String token;
	private FragmentManager manager;

	public ById_deleTask(FragmentManager manager, Context context, int cId,
			String token) {
		super();
		this.manager = manager;
		this.context_ = context;
		this.cId = cId;
		this.token = token;

	}

	@Override
	protected String doInBackground(Void... params) {
		// Stays null if the request throws, because the exception is swallowed, so a failed
		// request reaches onPostExecute as a null result.
		String jsonstring = null;

		try {
			ArrayList<BasicNameValuePair> valuePair = getParams("id", cId + "",
					"token", token);
			jsonstring = HttpTools.toString(Urils.BYID_DELETETIEZI, valuePair,
					HttpTools.POST);

		} catch (Exception e) {

		}

		return jsonstring;
	}

	@Override
	protected void onPostExecute(String result) {

		// The body is parsed only when this status is OK; otherwise the toast shows whatever
		// message getResultStatus set.
		ResultStatus rs = getResultStatus(result);
		if (rs.isStatusOK()) {

			try {
				JSONObject jsonObject = new JSONObject(result);
				if (jsonObject.getInt("code") == 200) {
					// The listener gets the code itself (200) before the success message is set.
					if (onTaskListener != null) {

						onTaskListener.onPostReturn(jsonObject.getInt("code"));
					}
					rs.setMsg("删除成功");

				} else if (jsonObject.getInt("code") == 101) {
					rs.setMsg(getString_(R.string.regist_1));
				} else if (jsonObject.getInt("code") == 104) {

					// Codes 104 and 403 build the same dialog and differ only in the "service"
					// argument; they set no message, so the toast keeps the message rs already
					// held.
					MeLastUpdateFragment lastUpdateFragment = new MeLastUpdateFragment();
					Bundle bundle = new Bundle();
					bundle.putString("service", "104");
					lastUpdateFragment.setArguments(bundle);
					lastUpdateFragment.show(manager,
							MeLastUpdateFragment.KEY);
				} else if (jsonObject.getInt("code") == 105) {
					rs.setMsg(getString_(R.string.error_405));
				} else if (jsonObject.getInt("code") == 403) {

					MeLastUpdateFragment lastUpdateFragment = new MeLastUpdateFragment();
					Bundle bundle = new Bundle();
					bundle.putString("service", "403");
					lastUpdateFragment.setArguments(bundle);
					lastUpdateFragment.show(manager,
							MeLastUpdateFragment.KEY);
				}
			} catch (Exception e) {
				// A malformed body replaces result with NET_ERROR, and that value is what
				// super.onPostExecute receives.
				result = NET_ERROR;
				rs.setMsg(getString_(R.string.jsonError));
			}

		}
		// This and the toast run after every branch, including a failed parse.
		dismissLoading();
		makeToast(rs.getMsg(), Toast.LENGTH_LONG);

		super.onPostExecute(result);
	}

}
