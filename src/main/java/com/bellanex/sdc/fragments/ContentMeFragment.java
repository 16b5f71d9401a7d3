/*
 * Shows the signed-in user's profile screen, with nickname or email, gender icons and app version,
 * and sends taps on its rows to background tasks or dialogs. onCreate reads the stored account
 * name and password and the installed version name. onCreateView wires the click handlers and then
 * calls setup, which takes the user from saved state, from a passed JSON object, or from JSON
 * cached in this fragment's preferences, and starts GetPersonInformationTask when no object was
 * passed or uId is 0. On code 200 that task feeds the returned "user" object back into setup,
 * which caches it and redraws. All three tasks share one executor and are cancelled in onDestroy.
 */
package com.bellanex.sdc.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.velreren.adapter.listener.SimpleTaskListener;
import com.velreren.data.tools.HttpTools;
import com.velreren.entity.ResultStatus;
import com.velreren.fragment.BaseFragment;
import com.velreren.os.AsyncTask;
import com.velreren.utils.Const2;
import com.velreren.widgets.TypefaceTextView;
import com.bellanex.sdc.ModulesActivity;
import com.bellanex.sdc.R;
import com.bellanex.sdc.model.ResourceMaker;
import com.bellanex.sdc.model.Urils;
import com.bellanex.sdc.model.User;
import com.bellanex.sdc.model.VersionInformation;
import com.bellanex.sdc.tasks.UpdateTask;

import java.io.Serializable;
import java.net.URLDecoder;
import java.util.ArrayList;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class ContentMeFragment extends BaseFragment {
	/**
	 * Serves as the preferences file name, as the key of the cached user JSON inside it, and as
	 * the saved-state key that setup looks for.
	 */
	public static String KEY = ContentMeFragment.class.getSimpleName();
	private User userInfor;
	private ImageButton me_headIcon, me_gendar;// 头像，性别
	private LinearLayout person_tv;// 个人信息
	private LinearLayout me_versionInfor;
	private TypefaceTextView me_nicenameTv;// 用户昵称
	private TypefaceTextView me_exsist;// 退出登录
	private GetPersonInformationTask personInformationTask;
	private SharedPreferences mePreferences;
	private IndexVerifyTask indexVerifyTask;
	/**
	 * accountName and password are read once in onCreate from the login preferences and fall back
	 * to "" when absent; version holds the installed versionName.
	 */
	private String accountName, password, version;
	private UpdateTask updateTask;

	private VersionInformation versionInfor;
	/**
	 * Handler created with the fragment, used only to post the delayed tip close.
	 */
	private Handler handler = new Handler();
	private MeIconTishiFragment meIconTishiFragment;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mePreferences = getActivity().getSharedPreferences(KEY,
				Context.MODE_PRIVATE);
		accountName = getActivity()
				.getSharedPreferences(LoginFragment.KEY, Context.MODE_PRIVATE)
				.getString("accountName", "");
		password = getActivity()
				.getSharedPreferences(LoginFragment.KEY, Context.MODE_PRIVATE)
				.getString("password", "");

		// 版本号
		try {
			PackageManager packageManager = getActivity().getPackageManager();
			PackageInfo packInfo = packageManager.getPackageInfo(getActivity()
					.getPackageName(), 0);
			// Read in onCreate because onCreateView puts it into me_version_number.
			version = packInfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.content_me, container, false);

		me_headIcon = (ImageButton) view.findViewById(R.id.me_heardImage);
		me_gendar = (ImageButton) view.findViewById(R.id.me_gendar);
		me_nicenameTv = (TypefaceTextView) view.findViewById(R.id.me_nicename);
		me_versionInfor = (LinearLayout) view
				.findViewById(R.id.me_versionInfor);
		person_tv = (LinearLayout) view.findViewById(R.id.me_pesonInfor);
		me_exsist = (TypefaceTextView) view.findViewById(R.id.me_exsist);

		TypefaceTextView me_version_number = (TypefaceTextView) view
				.findViewById(R.id.me_version_number);

		me_version_number.setText(version.toString());// 加载版本号

		me_headIcon.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				FragmentTransaction ft = getFragmentManager().beginTransaction();
				Fragment prev = getFragmentManager().findFragmentByTag(
						MeIconTishiFragment.KEY);
				if (null != prev) {
					ft.remove(prev);
				}

				// 头像点击提示
				meIconTishiFragment = new MeIconTishiFragment();
				Bundle bundle = new Bundle();
				bundle.putString("share", "metouxiang");
				meIconTishiFragment.setArguments(bundle);
				meIconTishiFragment.show(getFragmentManager(),
						MeIconTishiFragment.KEY);

				// The tip closes itself after 2000 ms, even after the state is saved; onDestroy
				// drops a close still pending. The runnable reads the field when it runs, so it
				// closes whichever tip was shown last.
				handler.postDelayed(new Runnable() {

					@Override
					public void run() {
						if (meIconTishiFragment != null) {
							meIconTishiFragment.dismissAllowingStateLoss();
						}
					}
				}, 2000);
			}
		});

		// 个人信息
		person_tv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// With no stored account name the tap does nothing; otherwise the stored
				// credentials are sent to the user center, and a success opens the personal page.
				if (!accountName.equals("")) {
					// 个人信息
					indexVerifyTask = new IndexVerifyTask(getActivity(),
							accountName, password);
					indexVerifyTask.executeOnExecutor(
							Const2.LIMITED_TASK_EXECUTOR2, new Void[] {});
				}
			}
		});

		// 检查版本更新
		me_versionInfor.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The update check starts only when some network reports CONNECTED; offline, the
				// tap does nothing.
				if (isConnectingToInternet()) {
					updateTask = new UpdateTask(getActivity());
					updateTask.executeOnExecutor(
							Const2.LIMITED_TASK_EXECUTOR2, new Void[] {});
					updateTask.setOnTaskListener(new SimpleTaskListener() {
						@Override
						public void onPostReturn(Serializable result) {
							super.onPostReturn(result);
							// Only a VersionInformation result opens the update dialog, which
							// receives it under "version"; any other result shows nothing.
							if (result instanceof VersionInformation) {
								versionInfor = (VersionInformation) result;
								MeUpdateFragment meUpdateFragment = new MeUpdateFragment();
								Bundle bundle = new Bundle();
								bundle.putSerializable("version",
										versionInfor);
								meUpdateFragment.setArguments(bundle);
								meUpdateFragment.show(getFragmentManager(),
										MeUpdateFragment.KEY);
							}
						}
					});
				}

			}
		});

		me_exsist.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Only shows the logout confirmation dialog; any further action belongs to that
				// dialog.
				MeexistFragment meexistFragment = new MeexistFragment();
				meexistFragment.show(getFragmentManager(),
						MeexistFragment.KEY);
			}
		});

		// Called with no JSON, so the user comes from saved state or from the preferences cache.
		setup(null, savedInstanceState);

		return view;
	}

	@Override
	public void onDestroy() {
		// Drops a pending tip close and cancels every task this fragment may have started
		// before the fragment goes away.
		handler.removeCallbacksAndMessages(null);
		if (personInformationTask != null) {
			personInformationTask.cancel(true);
		}
		if (indexVerifyTask != null) {
			indexVerifyTask.cancel(true);
		}
		if (updateTask != null) {
			updateTask.cancel(true);
		}
		super.onDestroy();
	}

	/**
	 * Whenever inforJsonObject is null and saved state has no user, the cached JSON is rendered
	 * and a fetch is started in every case. On a first launch the cache returns "", new
	 * JSONObject("") throws, the object stays null, and jsonUser gets the token and null. A
	 * non-null object is cached before use.
	 */
	public void setup(JSONObject inforJsonObject, Bundle savedInstanceState) {
		boolean isToRefresh = false;
		if (savedInstanceState != null
				&& savedInstanceState.containsKey(ContentMeFragment.KEY)) {
			userInfor = (User) savedInstanceState
					.getSerializable(ContentMeFragment.KEY);
		} else {
			if (inforJsonObject == null) {
				try {
					inforJsonObject = new JSONObject(mePreferences.getString(
							KEY, ""));
				} catch (JSONException e) {
				}
				isToRefresh = true;
			} else {
				// Caching the fetched object lets a later setup(null, ...) draw the profile before
				// the network answers; commit writes synchronously.
				mePreferences.edit()
						.putString(KEY, inforJsonObject.toString()).commit();
			}
			userInfor = ResourceMaker.jsonUser(
					User.getInstance(getActivity()).getToken(), inforJsonObject);
		}

		if (userInfor != null) {
			// uId 0 counts as a user that is not loaded yet: nothing is drawn and a fetch is
			// started.
			if (userInfor.getuId() == 0) {
				isToRefresh = true;
			} else {
				// 全局设置昵称
				if (userInfor.getNickname().toString().equals("")
						&& !userInfor.getEmail().toString().equals("")) {
					me_nicenameTv.setText(userInfor.getEmail().toString());
				} else if (!userInfor.getNickname().toString().equals("")) {
					me_nicenameTv.setText(userInfor.getNickname().toString());
				}
				// 全局设置性别
				if (userInfor.getGender().toString().equals("1")) {
					me_gendar.setImageResource(R.drawable.element_man);
					me_headIcon.setImageResource(R.drawable.element_man_001);
				} else {
					me_gendar.setImageResource(R.drawable.element_woman);
					me_headIcon.setImageResource(R.drawable.element_woman_001);
				}
				// Publishes the loaded user as the shared User instance for other screens.
				User.setInstance(getActivity(), userInfor);
			}
		}

		if (isToRefresh) {
			personInformationTask = new GetPersonInformationTask(getActivity());
			personInformationTask.executeOnExecutor(
					Const2.LIMITED_TASK_EXECUTOR2, new Void[] {});
		}
	}

	/**
	 * Posts the current token to INFOR_URL. Any exception becomes NET_ERROR, so onPostExecute
	 * still gets a status to report.
	 */
	class GetPersonInformationTask extends AsyncTask<Void, Void, String> {
		public GetPersonInformationTask(Context context) {
			context_ = context;
		}

		@Override
		protected String doInBackground(Void... params) {
			String jsonstring;
			try {

				ArrayList<BasicNameValuePair> valuePair = getParams(
						"token",
						User.getInstance(ContentMeFragment.this.getActivity()).getToken());
				jsonstring = HttpTools.toString(Urils.INFOR_URL, valuePair, HttpTools.POST);

			} catch (Exception e) {
				jsonstring = NET_ERROR;

				e.printStackTrace();
			}
			return jsonstring;
		}

		@Override
		protected void onPostExecute(String result) {
			// Code 200 redraws through setup, and 104 shows the update notice with "service" =
			// "104". Any other code sets message regist_6, and a parse failure sets jsonError. A
			// toast with rs's message follows in every case.
			ResultStatus rs = getResultStatus(result);
			if (rs.isStatusOK()) {
				try {
					JSONObject result_ = new JSONObject(result);
					if (result_.getInt("code") == 200) {
						// 个人信息
						JSONObject inforJsonObject = result_
								.optJSONObject("user");
						ContentMeFragment.this.setup(inforJsonObject, null);
					} else if (result_.getInt("code") == 104) {
						// 更新提示提示
						MeLastUpdateFragment lastUpdateFragment = new MeLastUpdateFragment();
						Bundle bundle = new Bundle();
						bundle.putString("service", "104");
						lastUpdateFragment.setArguments(bundle);
						// Shown through the activity's support fragment manager rather than this
						// fragment's manager.
						lastUpdateFragment.show(ContentMeFragment.this.getActivity()
								.getSupportFragmentManager(),
								MeLastUpdateFragment.KEY);

					} else {
						rs.setMsg(getString_(R.string.regist_6));

					}
				} catch (Exception e) {
					rs.setMsg(getString_(R.string.jsonError));
				}
			}
			makeToast(rs.getMsg(), Toast.LENGTH_SHORT);
			super.onPostExecute(result);
		}
	}

	/**
	 * Its own accountName and password fields shadow the fragment's fields of the same names.
	 */
	class IndexVerifyTask extends AsyncTask<Void, Void, String> {
		private String accountName, password, ucenterToken;

		public IndexVerifyTask(Context context, String accountName,
				String password) {
			context_ = context;
			this.accountName = accountName;
			this.password = password;
		}

		@Override
		protected String doInBackground(Void... params) {
			String jsonstring = null;
			try {

				ArrayList<BasicNameValuePair> valuePair = getParams(
						"username", accountName, "password", password);
				// The username value that getParams built is URL-decoded and put back at index 0,
				// so the username is posted decoded while the password pair stays as built.
				BasicNameValuePair pair = valuePair.get(0);
				accountName = URLDecoder.decode(pair.getValue());
				valuePair.remove(0);

				BasicNameValuePair temp = new BasicNameValuePair("username", accountName);
				valuePair.add(0, temp);
				jsonstring = HttpTools.toString(Urils.UCENTER_INDEX, valuePair, HttpTools.POST);

			} catch (Exception e) {
			}
			return jsonstring;
		}

		@Override
		protected void onPostExecute(String result) {
			ResultStatus rs = getResultStatus(result);
			String url = null;
			if (rs.isStatusOK()) {
				try {
					JSONObject result_ = new JSONObject(result);
					// Code 200 builds TOUCENTER_INDEX + "?token=" + token; for example,
					// {"code":200,"token":"t"} gives TOUCENTER_INDEX?token=t. Code 101 opens the
					// bare URL and also shows regist_1. Codes 102, 103 and any other code only set
					// a message.
					if (result_.getInt("code") == 200) {
						ucenterToken = result_.optString("token");
						url = Urils.TOUCENTER_INDEX + "?token="
								+ ucenterToken;
					} else if (result_.getInt("code") == 101) {
						url = Urils.TOUCENTER_INDEX;
						rs.setMsg(getString_(R.string.regist_1));
					} else if (result_.getInt("code") == 102) {
						rs.setMsg(getString_(R.string.login_2));
					} else if (result_.getInt("code") == 103) {
						rs.setMsg(getString_(R.string.regist_4));
					} else {
						rs.setMsg(getString_(R.string.regist_6));
					}
					if (url != null) {
						// Opens PersonIndexFragment in ModulesActivity with the built URL and the
						// me_pesonInfor title.
						ModulesActivity.newFragment(ContentMeFragment.this,
								PersonIndexFragment.class,
								R.string.me_pesonInfor, url, 1);
					}

				} catch (Exception e) {
					rs.setMsg(getString_(R.string.jsonError));
				}
			}
			makeToast(rs.getMsg(), Toast.LENGTH_SHORT);
			super.onPostExecute(result);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any RESULT_OK redraws from the cache, and because no JSON is passed, a fresh fetch
		// starts as well.
		if (resultCode == Activity.RESULT_OK) {
			setup(null, null);
		}
	}

	// 判断网络连接
	private boolean isConnectingToInternet() {
		// Returns true as soon as one network reports CONNECTED. A null manager, a null array or
		// no connected network gives false.
		ConnectivityManager connectivity = (ConnectivityManager) getActivity()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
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
}
