/*
 * Checks the app version with the server: it posts the current version and, on code 200, builds a
 * VersionInformation from the reply's "version" object. The loading dialog opens in the
 * constructor and closes at the end of onPostExecute. Only a non-null version object reaches the
 * listener.
 */
package com.bellanex.sdc.tasks;

import android.content.Context;
import android.widget.Toast;

import com.velreren.data.tools.HttpTools;
import com.velreren.entity.ResultStatus;
import com.velreren.os.AsyncTask;
import com.bellanex.sdc.R;
import com.bellanex.sdc.model.Urils;
import com.bellanex.sdc.model.VersionInformation;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class UpdateTask extends AsyncTask<Void, Void, String> {

	private VersionInformation information;

	public UpdateTask(Context context) {
		this.context_ = context;
		// The loading dialog opens as soon as the task is constructed, before execute is called.
		showLoading("正在检测版本...");
	}

	@Override
	protected String doInBackground(Void... params) {
		String result = null;
		try {
			// Only IOException is caught; if it occurs, result stays null.
			result = HttpTools.toString(Urils.CHECK_VERSION,
					this.getParams("version", Urils.nowVersion),
					HttpTools.POST);
		} catch (IOException e) {

		}
		return result;
	}

	@Override
	protected void onPostExecute(String result) {

		ResultStatus rs = getResultStatus(result);
		if (rs.isStatusOK()) {
			try {
				JSONObject json = new JSONObject(result);

				// optInt yields 0 when "code" is missing, so such a reply matches no branch and
				// only the status message is toasted.
				if (json.optInt("code") == 200) {
					JSONObject versionJson = json.optJSONObject("version");
					// With no "version" object, an empty VersionInformation is stored but the
					// listener is not called.
					if (versionJson == null) {
						information = new VersionInformation();

					} else {
						information = new VersionInformation(versionJson);
						if (onTaskListener != null) {
							onTaskListener.onPostReturn(information);
						}
					}

				} else if (json.optInt("code") == 101) {
					rs.setMsg(getString_(R.string.regist_infor_1));
				} else if (json.optInt("code") == 500) {
					rs.setMsg(getString_(R.string.Abnormalserver));
				}
			} catch (JSONException e) {
				// Unlike the other tasks, result is left unchanged here, so super receives the raw
				// body.
				rs.setMsg(getString_(R.string.jsonError));
				e.printStackTrace();
			}
		}
		dismissLoading();
		makeToast(rs.getMsg(), Toast.LENGTH_SHORT);
		super.onPostExecute(result);
	}
}
