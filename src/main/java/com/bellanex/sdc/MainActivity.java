/*
 * Shows a two-stage splash screen, checks the app version on a background task when a network is
 * connected, and then routes the user by login state. onCreate schedules every step on one
 * Handler: the splash swap after 1200 ms, and navigation after 2200 + 1500 = 3700 ms when online
 * or after 1500 ms when offline. CheckVersionTask writes the parsed server version into the
 * information field, and the delayed navigation forwards whatever that field holds when it fires.
 * onDestroy cancels the task and clears the Handler, so no delayed step runs after the activity is
 * gone.
 */
package com.bellanex.sdc;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.velreren.data.tools.HttpTools;
import com.velreren.entity.ResultStatus;
import com.velreren.os.AsyncTask;
import com.velreren.utils.Const2;
import com.bellanex.sdc.fragments.NotLogin_mainFragment;
import com.bellanex.sdc.model.ResourceMaker;
import com.bellanex.sdc.model.Urils;
import com.bellanex.sdc.model.User;
import com.bellanex.sdc.model.VersionInformation;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings("deprecation")
public class MainActivity extends FragmentActivity {

	/**
	 * Kept so onDestroy can cancel the version request; stays null when no network was found.
	 */
	private CheckVersionTask checkTask;
	private LinearLayout splashLinear1;
	private RelativeLayout splashLinear2;
	/**
	 * Every delayed Runnable goes through this one Handler, so removeCallbacksAndMessages(null) in
	 * onDestroy drops them all at once.
	 */
	private Handler handler = new Handler();
	/**
	 * Set only by a code-200 version response; it stays null offline or on any other result and is
	 * forwarded as-is.
	 */
	private VersionInformation information;
	/**
	 * Used both as the key inside the Bundle and as the Intent extra key that wraps that Bundle.
	 */
	public static String KEY = "VERSIONinfor";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);

		splashLinear1 = (LinearLayout) findViewById(R.id.splashLinear1);
		splashLinear2 = (RelativeLayout) findViewById(R.id.splashLinear2);
		// 延时后切换启动画面
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				splashLinear1.setVisibility(View.VISIBLE);
				splashLinear2.setVisibility(View.GONE);
			}
		}, 1200);

		if (isConnectingToInternet()) {
			// The task runs while the 2200 ms delay counts down; navigation reads information
			// whenever it fires, whether or not the task has finished.
			checkTask = new CheckVersionTask(getBaseContext(), Urils.nowVersion);
			checkTask.executeOnExecutor(Const2.LIMITED_TASK_EXECUTOR2);

			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					tonotlogingFragment();
				}
			}, 2200);
		} else {
			tonotlogingFragment();
		}
	}

	private void tonotlogingFragment() {
		// 延时后跳转至应用主界面
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				/**
				 * 判断是否登录过
				 * */
				if (User.getInstance(MainActivity.this).getuId() <= 0) {
					OldModulesActivity
							.newInstance(MainActivity.this,
									NotLogin_mainFragment.class,
									R.string.app_name, information);
				} else {
					Intent intent = new Intent(MainActivity.this,
							HomeActivity.class);
					Bundle b = new Bundle();
					// HomeActivity has to read the Bundle extra under KEY and then the
					// Serializable under KEY inside it.
					b.putSerializable(KEY, information);
					intent.putExtra(KEY, b);
					startActivity(intent);
					finish();
				}

			}
		}, 1500);
	}

	/**
	 * Returns true at the first network reporting CONNECTED; returns false when the service or the
	 * array is missing or no network is connected.
	 */
	private boolean isConnectingToInternet() {
		ConnectivityManager connectivity = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		if (connectivity != null) {
			NetworkInfo[] info = connectivity.getAllNetworkInfo();
			if (info != null) {
				for (int i = 0; i < info.length; i++) {
					if (info[i].getState() == NetworkInfo.State.CONNECTED) {
						return true;
					}
				}
			}
		}
		return false;
	}

	@Override
	protected void onDestroy() {
		if (checkTask != null) {
			// Passing true asks for a request already in progress to be interrupted.
			checkTask.cancel(true);
		}
		// The null token removes every pending Runnable, including the splash swap and both
		// navigation steps.
		handler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// Back sends the whole task to the background instead of finishing the splash;
			// returning true below consumes every key, not only Back.
			moveTaskToBack(true);
			break;
		}
		return true;
	}

	/**
	 * Posts the current version to the check endpoint, then on the UI thread parses the reply into
	 * information and shows a toast with the status message.
	 */
	class CheckVersionTask extends AsyncTask<Void, Void, String> {
		private String versionId;

		CheckVersionTask(Context context, String versionId) {
			this.versionId = versionId;
			context_ = context;
		}

		@Override
		protected String doInBackground(Void... params) {

			String result;
			try {
				result = HttpTools
						.toString(
								Urils.CHECK_VERSION,
								getParams("version", String.valueOf(versionId)),
								HttpTools.POST);
			} catch (IOException e) {
				// IOException is mapped to the NET_ERROR string, so onPostExecute still receives a
				// result to classify.
				result = NET_ERROR;
			}
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			// getResultStatus classifies the raw string; JSON is parsed only when that status is
			// OK.
			ResultStatus rs = getResultStatus(result);

			// 判断rs状态
			if (rs.isStatusOK()) {
				try {
					JSONObject mJson = new JSONObject(result);
					// optInt returns 0 when code is absent, so such a reply matches no branch and
					// keeps the status message unchanged.
					if (mJson.optInt("code") == 200) {
						JSONObject version = mJson.optJSONObject("version");
						information = ResourceMaker.jsonVersion(version);

					} else if (mJson.optInt("code") == 101) {
						rs.setMsg(getString_(R.string.regist_1));
					} else if (mJson.optInt("code") == 500) {
						rs.setMsg(getString_(R.string.Abnormalserver));
					}

				} catch (JSONException e) {
					rs.setMsg(getString_(R.string.jsonError));
				}
			}
			// A toast appears for every result, carrying whatever message the status holds after
			// the branches above.
			makeToast(rs.getMsg(), Toast.LENGTH_SHORT);
			super.onPostExecute(result);
		}
	}

}
