/*
 * Shows a borderless login dialog that pre-fills the last saved account name and enables the login
 * button only while both the account and password fields hold text. A click starts a LoginTask on
 * Const2.LIMITED_TASK_EXECUTOR2, which sends the username and a lowercase MD5 of the password to
 * Urils.LOGIN_URILS with a GET request, then maps the response code to a toast message. On code
 * 200 it stores the permissions array and the account details in two SharedPreferences files, sets
 * the User instance and moves to HomeActivity.
 */
package com.bellanex.sdc.fragments;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.View.OnKeyListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Toast;

import com.velreren.data.tools.HttpTools;
import com.velreren.entity.ResultStatus;
import com.velreren.os.AsyncTask;
import com.velreren.utils.Const2;
import com.velreren.utils.MD5Util;
import com.velreren.utils.PControler2;
import com.bellanex.sdc.HomeActivity;
import com.bellanex.sdc.ModulesActivity;
import com.bellanex.sdc.R;
import com.bellanex.sdc.model.ResourceMaker;
import com.bellanex.sdc.model.Urils;
import com.bellanex.sdc.model.User;

import java.net.URLDecoder;
import java.util.ArrayList;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 * 登陆
 */
public class LoginFragment extends DialogFragment implements OnClickListener,
		OnKeyListener {
	/**
	 * Name of the SharedPreferences file that holds the saved account name and password hash.
	 * MainUpdateFragment opens the same file through this value, and because it comes from
	 * getSimpleName, renaming the class moves both readers and writers to a new file.
	 */
	public static String KEY = LoginFragment.class.getSimpleName();
	private ImageButton logi_deletbt;
	private EditText login_eamil, login_password;
	private Button login_bt, forget_password;
	/**
	 * Copies of the field text, taken on each login click. onPostExecute hashes password_name, so
	 * it must still hold the password that started the task.
	 */
	private String login_eamilName, password_name;

	/**
	 * Kept so onDestroy can cancel a request that is still running.
	 */
	private LoginTask loginTask;
	private SharedPreferences preferencesp;
	private InputMethodManager imm;
	/**
	 * Holds only the JSON text of the permissions array from the last successful login, stored
	 * under the key "permissions".
	 */
	private SharedPreferences preferPermissionp;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// These are opened in onCreate, which runs before onCreateView, so the saved account name
		// is ready when the view is built.
		preferencesp = getActivity().getSharedPreferences(KEY, Context.MODE_PRIVATE);
		preferPermissionp = getActivity().getSharedPreferences("permissions", Context.MODE_PRIVATE);

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(0x00000000));
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);  
		View view = inflater.inflate(R.layout.login_fragment, container, false);
		logi_deletbt = (ImageButton) view.findViewById(R.id.logi_deletbt);
		login_eamil = (EditText) view.findViewById(R.id.login_eamil);
		login_password = (EditText) view.findViewById(R.id.login_password);
		login_bt = (Button) view.findViewById(R.id.loginBt);
		forget_password = (Button) view.findViewById(R.id.forget_password);
		// Restores the account name saved by the last successful login. With nothing saved, the
		// default empty string leaves the field blank.
		if(preferencesp.getString("accountName", "") != null){
			login_eamil.setText(preferencesp.getString("accountName", ""));
		}
		logi_deletbt.setOnClickListener(this);
		login_bt.setOnClickListener(this);
		forget_password.setOnClickListener(this);
		
		login_eamil.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				// beforeTextChanged sees the text as it was before the edit, so the state set here
				// can lag by one keystroke; afterTextChanged runs next and settles it. For
				// example, with a password entered and the account field holding "a", deleting
				// that "a" leaves the button enabled here, and then afterTextChanged sees length 0
				// and disables it.
				if (s.length() > 0
						&& login_password.getText().length() > 0) {
					login_bt.setEnabled(true);

				} else {
					login_bt.setEnabled(false);
				}
			}

			@Override
			public void afterTextChanged(Editable s) {
				if (s.length() > 0
						&& login_password.getText().length() > 0) {
					login_bt.setEnabled(true);
				} else {
					login_bt.setEnabled(false);
				}
			}
		});
		
		login_eamil.setOnFocusChangeListener(new OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (!hasFocus) {  
		            // 失去焦点  
		        	 
		        	login_eamil.setHint("请输入账号");
		        	
		        }else{
		        	// toggleSoftInputFromWindow flips the keyboard state, so if the keyboard is
		        	// already shown when this field gains focus, it gets hidden. The password
		        	// field uses showSoftInput instead, which only shows it.
		        	imm.toggleSoftInputFromWindow(login_eamil.getWindowToken(), 0, InputMethodManager.HIDE_NOT_ALWAYS);  
		            // 获得焦点  
		        	login_eamil.setHint("");
		        }
			}
		});
		
		
		login_password.setOnFocusChangeListener(new OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (!hasFocus) {  
		            // 失去焦点  
		        	 
		        	login_password.setHint(R.string.input_password);
		        	
		        }else{
		        	imm.showSoftInput(login_password, 0);  
		            // 获得焦点  
		        	login_password.setHint("");
		        }
			}
		});
		
		login_password.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				if (s.length() > 0
						&& login_eamil.getText().length() > 0) {
					login_bt.setEnabled(true);

				} else {
					login_bt.setEnabled(false);
				}
			}

			@Override
			public void afterTextChanged(Editable s) {
				if (s.length() > 0
						&& login_eamil.getText().length() > 0) {
					login_bt.setEnabled(true);
				} else {
					login_bt.setEnabled(false);
				}
			}
		});
	
		return view;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.logi_deletbt:
			getDialog().dismiss();
			break;
		case R.id.loginBt:
			if (imm.isActive()) {
				imm.hideSoftInputFromWindow(v.getApplicationWindowToken(), 0);
			}
			login_eamilName = login_eamil.getText().toString();
			password_name = login_password.getText().toString();

			// The account is checked before the password, so when both are empty only the account
			// message appears. The text watchers normally keep the button disabled in that state,
			// so these checks cover clicks that reach here anyway.
			if (login_eamilName.length() == 0) {
				PControler2.makeToast(getActivity(), R.string.emailIsnotEmpty,
						Toast.LENGTH_SHORT);

			} else if (password_name.length() == 0) {
				PControler2.makeToast(getActivity(), R.string.passwordNumIsEmpty,
						Toast.LENGTH_SHORT);
			} else {
				// A new task is created on every click, and the field keeps only the latest one,
				// so that is the one onDestroy cancels.
				loginTask = new LoginTask(getActivity(), login_eamilName,
						password_name);
				loginTask.executeOnExecutor(Const2.LIMITED_TASK_EXECUTOR2);
			}
			break;
		case R.id.forget_password:
			// Opens the forgot-password screen in ModulesActivity, passing ForgetpasswordFragment,
			// its title string and Urils.FORGETPASSWORD. The login dialog stays open behind it.
			ModulesActivity.newInstance(getActivity(),
					ForgetpasswordFragment.class,
					R.string.forget_password, Urils.FORGETPASSWORD);
			break;
		}
	}

	/**
	 * Runs the login request and applies the result to this fragment's preferences, dialog and
	 * activity. Because it calls getString and getActivity, the fragment must still be attached
	 * when onPostExecute runs.
	 */
	class LoginTask extends AsyncTask<Void, Void, String> {
		private String username, password;

		/**
		 * The credentials are copied into the task, so the request uses the values from the click
		 * even if the fields change while it runs. The loading indicator starts here, when the
		 * task is created in onClick.
		 */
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
				// The password is sent as the lowercase MD5 hex string, not as the typed text.
				ArrayList<BasicNameValuePair> valuePair = getParams("username",
						username, "password",
						MD5Util.getMD5String(password).toLowerCase());
				// 用户名以解码后的原值放回参数首位
				BasicNameValuePair pair = valuePair.get(0);
				String str = pair.getValue();
				// The first pair returned by getParams is taken to be the username. Its value is
				// URL-decoded using the platform default charset, and the pair is replaced at
				// index 0 under the name "username", which leaves the password pair at index 1.
				String decodedName = URLDecoder.decode(str);

				valuePair.remove(0);
				BasicNameValuePair temp = new BasicNameValuePair("username",
						decodedName);
				valuePair.add(0, temp);

				jsonstring = HttpTools.toString(Urils.LOGIN_URILS, valuePair,
						HttpTools.GET);
			} catch (Exception e) {
				// Any exception, whether from decoding or from the request, becomes NET_ERROR
				// instead of propagating, so onPostExecute still receives a string to classify.
				jsonstring = NET_ERROR;
				e.printStackTrace();
			}

			return jsonstring;
		}

		@Override
		protected void onPostExecute(String result) {
			// getResultStatus judges the raw string. When it is not OK, the body is not parsed and
			// the status's own message is shown unchanged.
			ResultStatus rs = getResultStatus(result);
			if (rs.isStatusOK()) {
				try {
					JSONObject resultJson = new JSONObject(result);

					// Code 200 means success; codes 101, 102 and 103 each pick their own message
					// resource, and any other code falls back to regist_6. A missing or
					// non-integer "code" throws and is reported as a JSON error.
					if (resultJson.getInt("code") == 200) {
						rs.setMsg(getString(R.string.login_success));

						

						User user = ResourceMaker.jsonUser(
								resultJson.optString("token"),
								resultJson.optJSONObject("user"));
						
						// optJSONArray returns null when "permissions" is absent, so toString
						// throws here. The catch below then shows the JSON-error message, and
						// neither the user nor the account is saved.
						preferPermissionp.edit().putString("permissions", resultJson.optJSONArray("permissions").toString()).commit();
						
						User.setInstance(getActivity(), user);

						// The file is cleared first so only the keys written next remain. The
						// stored password is the same lowercase MD5 that was sent in the request.
						preferencesp.edit().clear().commit();
						preferencesp
								.edit()
								.putString("accountName", username)
								.putString("password",
										MD5Util.getMD5String(password_name)
												.toLowerCase()).commit();

						// The dialog is dismissed before HomeActivity starts, and the hosting
						// activity is finished so the back key does not return to it.
						getDialog().dismiss();
						Intent intent = new Intent(getActivity(),
								HomeActivity.class);
						startActivity(intent);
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
			// The loading indicator is dismissed and a toast is shown on both outcomes, success
			// and failure.
			dismissLoading();
			makeToast(rs.getMsg(), Toast.LENGTH_SHORT);
			super.onPostExecute(result);
		}
	}

	@Override
	public void onDestroy() {
		// cancel(true) allows the worker to be interrupted. Only the most recently started task is
		// tracked.
		if (loginTask != null) {
			loginTask.cancel(true);
		}
		super.onDestroy();
	}

	@Override
	public boolean onKey(View v, int keyCode, KeyEvent event) {
		// The back key first hides the keyboard while imm.isActive() is true, and closes the
		// dialog only once it is false. Returning true marks every key as handled, not just back.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (imm.isActive()) {
				imm.hideSoftInputFromWindow(v.getApplicationWindowToken(), 0);
			}else if(getDialog() != null){
					getDialog().dismiss();
			}
		}
		return true;  
	}
}
