/*
 * Asks the server whether the item with the given id still exists and reports it to the listener
 * as 1 (exists) or 0 (gone). Only the id is sent. Failures in the request become NET_ERROR in the
 * background, and errors parsing the reply set a JSON error message.
 */
package com.bellanex.sdc.tasks;

import android.content.Context;
import android.widget.Toast;

import com.velreren.data.tools.HttpTools;
import com.velreren.entity.ResultStatus;
import com.velreren.os.AsyncTask;
import com.bellanex.sdc.R;
import com.bellanex.sdc.model.Urils;

import java.util.ArrayList;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class Tiezi_isexists_deleTask extends AsyncTask<Void, Void, String> {
	private int cId;
	private String token;

	public Tiezi_isexists_deleTask(Context context, int cId) {
		super();
		this.context_ = context;
		this.cId = cId;
	}

	@Override
	protected String doInBackground(Void... params) {
		// No default value; each path through the try assigns it.
		String jsonstring;
		try {
			ArrayList<BasicNameValuePair> valuePair = getParams("id", cId + "");
			jsonstring = HttpTools.toString(Urils.TIEZIISEXISTS, valuePair,
					HttpTools.POST);

		} catch (Exception e) {
			// A failed request is passed on as NET_ERROR rather than null, so getResultStatus sees
			// that marker.
			jsonstring = NET_ERROR;
			e.printStackTrace();
		}

		return jsonstring;
	}

	@Override
	protected void onPostExecute(String result) {

		ResultStatus rs = getResultStatus(result);
		if (rs.isStatusOK()) {

			try {
				JSONObject jsonObject = new JSONObject(result);
				if (jsonObject.getInt("code") == 200) {
					if (onTaskListener != null) {
						// getBoolean throws if "exists" is absent, which lands in the catch and
						// shows the JSON error.
						if (jsonObject.getBoolean("exists")) {
							onTaskListener.onPostReturn(1);
						} else {

							onTaskListener.onPostReturn(0);
						}

					}

				} else if (jsonObject.getInt("code") == 101) {
					rs.setMsg(getString_(R.string.regist_1));
				} else if (jsonObject.getInt("code") == 500) {
					rs.setMsg(getString_(R.string.Abnormalserver));
				}

			} catch (Exception e) {
				result = NET_ERROR;
				rs.setMsg(getString_(R.string.jsonError));
			}

		}

		// No loading dialog is dismissed here; only the toast is shown.
		makeToast(rs.getMsg(), Toast.LENGTH_SHORT);

		super.onPostExecute(result);
	}

}
