/*
 * Records a click on an app by posting the stored user token, the app id and a client string. Only
 * code 200 reaches the listener; 101 and every other code set an error message for the toast.
 */
package com.bellanex.sdc.tasks;

import android.content.Context;
import android.widget.Toast;

import com.velreren.data.tools.HttpTools;
import com.velreren.entity.ResultStatus;
import com.velreren.os.AsyncTask;
import com.bellanex.sdc.R;
import com.bellanex.sdc.model.Urils;
import com.bellanex.sdc.model.User;

import java.util.ArrayList;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 * 点击应用统计
 */
public class ClickStatisticTask extends AsyncTask<Void, Void, String> {
	private String client;
	private int appId;

	public ClickStatisticTask(Context context, int appId,String client) {
		this.context_ = context;
		this.appId = appId;
		this.client = client;
	}

	@Override
	protected String doInBackground(Void... params) {
		// Remains null when the request throws, since the exception is dropped here.
		String jsonstring = null;
		try {
			ArrayList<BasicNameValuePair> valuePair = getParams("token",
					User.getInstance(context_).getToken(),
					"appId",appId+"",
					"client",client);
			jsonstring = HttpTools.toString(Urils.CLICK_APP_URL, valuePair,
					HttpTools.POST);
		} catch (Exception e) {

		}
		return jsonstring;
	}

	@Override
	protected void onPostExecute(String result) {
		ResultStatus rs = getResultStatus(result);
		if (rs.isStatusOK()) {
			try {
				JSONObject jsonObject = new JSONObject(result);
				// Success sets no message, so the toast shows the status message getResultStatus
				// produced.
				if (jsonObject.getInt("code") == 200) {
					if (onTaskListener != null) {
						onTaskListener.onPostReturn(jsonObject.getInt("code"));
					}

				} else if (jsonObject.getInt("code") == 101) {
					rs.setMsg(getString_(R.string.regist_1));
				} else {
					rs.setMsg(getString_(R.string.regist_6));
				}

			} catch (Exception e) {

			}

		}
		
		// Runs even when JSON parsing failed, because that exception is ignored; no loading
		// indicator is dismissed in this task.
		makeToast(rs.getMsg(), Toast.LENGTH_SHORT);
		
		super.onPostExecute(result);
	}

}
