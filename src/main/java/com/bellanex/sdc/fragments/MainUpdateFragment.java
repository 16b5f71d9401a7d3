/*
 * Shows a titleless dialog built from the version-update layout. When it is created with a
 * username argument, it becomes a post-registration notice whose confirm button logs in with the
 * username and password from the arguments. The inner LoginTask repeats LoginFragment's request
 * and code handling. On code 200 it stores the permissions, account name and password hash in the
 * same files LoginFragment uses, sets the User instance and opens HomeActivity.
 */
package com.bellanex.sdc.fragments;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnKeyListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.velreren.data.tools.HttpTools;
import com.velreren.entity.ResultStatus;
import com.velreren.os.AsyncTask;
import com.velreren.utils.Const2;
import com.velreren.utils.MD5Util;
import com.bellanex.sdc.HomeActivity;
import com.bellanex.sdc.R;
import com.bellanex.sdc.model.ResourceMaker;
import com.bellanex.sdc.model.Urils;
import com.bellanex.sdc.model.User;

import java.net.URLDecoder;
import java.util.ArrayList;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class MainUpdateFragment extends DialogFragment implements OnKeyListener {
	public static String KEY = MainUpdateFragment.class.getSimpleName();

	/**
	 * Non-null only when the arguments carry a username. onCreateView uses it to choose the
	 * post-registration layout, and the click handler reads both credentials from it.
	 */
	private Bundle bundle;
	private LoginTask loginTask;
	private SharedPreferences preferences;
	private SharedPreferences preferPermissionp;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The arguments must be present, because getString is called on getArguments() directly.
		if (getArguments().getString("username") != null) {
			bundle = getArguments();
		}
		// Opens the file named by LoginFragment.KEY, so a successful login here updates the
		// account name that LoginFragment pre-fills next time.
		preferences = getActivity().getSharedPreferences(LoginFragment.KEY,
				Context.MODE_PRIVATE);
		preferPermissionp = getActivity().getSharedPreferences("permissions", Context.MODE_PRIVATE);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
		getDialog().getWindow().setBackgroundDrawable(
				new ColorDrawable(0x00000000));
		getDialog().setCanceledOnTouchOutside(false);

		View view = inflater
				.inflate(R.layout.fr_version_update, container, false);
		TextView update_titletv = (TextView) view
				.findViewById(R.id.update_title);
		TextView update_contenttv = (TextView) view
				.findViewById(R.id.update_content);
		LinearLayout me_linear = (LinearLayout) view
				.findViewById(R.id.me_linear);
		Button existbt = (Button) view.findViewById(R.id.exist);

		// Without a username argument nothing here is changed: the layout keeps its default texts
		// and the exist button gets no listener from this class.
		if (bundle != null) {
			me_linear.setVisibility(View.GONE);
			update_titletv.setVisibility(View.GONE);
			view.findViewById(R.id.update_divi).setVisibility(View.GONE);
			update_contenttv
					.setText("已完成注册，请登录用户中心完成邮箱验证，以保证账号安全");
			existbt.setText(getString(R.string.ensure));
			// Each click starts a new task, and only the latest one is kept for onDestroy to
			// cancel.
			existbt.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View arg0) {
					loginTask = new LoginTask(getActivity(),
							bundle.getString("username"),
							bundle.getString("password"));
					loginTask.executeOnExecutor(Const2.LIMITED_TASK_EXECUTOR2);
				}
			});
		}
		return view;
	}

	/**
	 * 返回键关闭对话框
	 */
	@Override
	public boolean onKey(View v, int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (getDialog() != null) {
				getDialog().dismiss();
			}
		}
		return true;
	}

	/**
	 * 销毁时取消登录任务
	 */
	@Override
	public void onDestroy() {
		if (loginTask != null) {
			loginTask.cancel(true);
		}
		super.onDestroy();
	}

	class LoginTask extends AsyncTask<Void, Void, String> {
		private String username, password;

		public LoginTask(Context context, String username, String password) {
			this.username = username;
			this.password = password;
			context_ = context;
			showLoading("正在登陆...");
		}

		@Override
		protected String doInBackground(Void... params) {
			String jsonstring = null;
			try {
				// This is the same request as in LoginFragment: the first pair from getParams is
				// replaced at index 0 by the URL-decoded username, and the password is sent as
				// lowercase MD5 hex. Any exception yields NET_ERROR.
				ArrayList<BasicNameValuePair> valuePair = getParams("username",
						username, "password",
						MD5Util.getMD5String(password).toLowerCase());
				// 用户名以解码后的原值放回参数首位
				BasicNameValuePair pair = valuePair.get(0);
				String str = pair.getValue();
				String decodedName = URLDecoder.decode(str);

				valuePair.remove(0);
				BasicNameValuePair temp = new BasicNameValuePair("username",
						decodedName);
				valuePair.add(0, temp);

				jsonstring = HttpTools.toString(Urils.LOGIN_URILS, valuePair,
						HttpTools.GET);
			} catch (Exception e) {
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
					JSONObject resultJson = new JSONObject(result);

					// Codes map to the same messages as in LoginFragment: 200 is success, 101, 102
					// and 103 have their own strings, and any other code gets regist_6. A parse
					// failure gives jsonError.
					if (resultJson.getInt("code") == 200) {
						rs.setMsg(getString(R.string.login_success));

						User user = ResourceMaker.jsonUser(
								resultJson.optString("token"),
								resultJson.optJSONObject("user"));
						
						// If the permissions array is absent, this line throws and the flow ends
						// in the jsonError message with nothing saved.
						preferPermissionp.edit().putString("permissions", resultJson.optJSONArray("permissions").toString()).commit();
						User.setInstance(getActivity(), user);

						// Unlike LoginFragment, the file is not cleared first, so any other keys
						// in it survive. The hash comes from the task's own password field.
						preferences
								.edit()
								.putString("accountName", username)
								.putString("password",
										MD5Util.getMD5String(password)
												.toLowerCase()).commit();

						// HomeActivity is started before the dialog is dismissed and the hosting
						// activity is finished.
						Intent intent = new Intent(getActivity(),
								HomeActivity.class);
						startActivity(intent);
						getDialog().dismiss();
						getActivity().finish();

					} else if (resultJson.getInt("code") == 101) {
						rs.setMsg(getString(R.string.regist_1));
					} else if (resultJson.getInt("code") == 102) {
						rs.setMsg(getString(R.string.login_2));
					} else if (resultJson.getInt("code") == 103) {
						rs.setMsg(getString(R.string.regist_4));
					} else {
						rs.setMsg(getString(R.string.regist_6));
					}
				} catch (Exception e) {
					// The base onPostExecute receives NET_ERROR in place of the body that could
					// not be parsed.
					result = NET_ERROR;
					rs.setMsg(getString(R.string.jsonError));
				}
			}
			dismissLoading();
			makeToast(rs.getMsg(), Toast.LENGTH_SHORT);
			super.onPostExecute(result);
		}
	}
}
