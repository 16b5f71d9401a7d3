/*
 * Registration dialog: the register button is enabled only while all three fields have text and
 * the agreement box is checked. On click the input is validated on the UI thread, and only then is
 * a RegistTask started. The task sends a POST with the MD5-hashed password and maps the server's
 * reply to a toast message. On a JSON reply it opens MainUpdateFragment with the entered
 * credentials. email_name and password_name are written by the click handler and then read by the
 * task, so they must be set before the task runs.
 */
package com.bellanex.sdc.fragments;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Toast;

import com.velreren.data.tools.HttpTools;
import com.velreren.entity.ResultStatus;
import com.velreren.os.AsyncTask;
import com.velreren.utils.Const2;
import com.velreren.utils.MD5Util;
import com.velreren.utils.PControler2;
import com.bellanex.sdc.ModulesActivity;
import com.bellanex.sdc.R;
import com.bellanex.sdc.model.Urils;

import java.net.URLDecoder;
import java.util.ArrayList;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class RegistFragment extends DialogFragment implements View.OnClickListener,View.OnKeyListener {

	/**
	 * Tag used when showing this dialog and when other fragments look it up.
	 */
	public static String KEY = RegistFragment.class.getSimpleName();
	private ImageButton regist_deletbt;
	private EditText email_et, password_et,enPassword_et;
	/**
	 * Snapshots of the fields taken at click time, shared with RegistTask's background and
	 * post-execute steps.
	 */
	private String email_name, password_name, enPassword_name;
	private Button regist_bt,readInfor_bt;
	private CheckBox check_tv;
	/**
	 * Holds the most recent task so onDestroy can cancel it; stays null until a submission passes
	 * validation.
	 */
	private RegistTask registTask = null;
	private InputMethodManager imm;

	@Override
	@SuppressLint("ClickableViewAccessibility")
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		// Must run before the dialog's content view is set, which DialogFragment does after
		// onCreateView returns.
		getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
    	// A fully transparent background lets the layout's own shape show without the default
    	// dialog frame.
    	getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(0x00000000));
		imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
		View view = LayoutInflater.from(getActivity()).inflate(
				R.layout.regist_fragment, container, false);
		regist_deletbt = (ImageButton) view.findViewById(R.id.regist_deletbt);
		email_et = (EditText) view.findViewById(R.id.regist_eamil);
		password_et = (EditText) view.findViewById(R.id.regist_password);
		check_tv = (CheckBox) view.findViewById(R.id.regist_checkbox);
		enPassword_et = (EditText) view.findViewById(R.id.regist_password_again);
		regist_bt = (Button) view.findViewById(R.id.enGegistBt);
		readInfor_bt = (Button)view.findViewById(R.id.read_regist);
		return view;
	}

	//在EditText输入内容达到条件后注册按钮才生效
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		email_et.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				if (s.length() > 0
						&& password_et.getText().length() > 0
						&& enPassword_et.getText().length() > 0
						&& check_tv.isChecked()) {
					regist_bt.setEnabled(true);
				} else {
					regist_bt.setEnabled(false);
				}
			}

			@Override
			public void afterTextChanged(Editable s) {
				// This check runs on both sides of each edit, and the afterTextChanged call sees
				// the new text, so it decides the final state. Example: with both passwords filled
				// and the box checked, typing the first email character makes beforeTextChanged
				// see length 0 and disable the button, then afterTextChanged sees length 1 and
				// enables it.
				if (s.length() > 0
						&& password_et.getText().length() > 0
						&& enPassword_et.getText().length() > 0
						&& check_tv.isChecked()) {
					regist_bt.setEnabled(true);
				} else {
					regist_bt.setEnabled(false);
				}
			}
		});

		email_et.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// The hint is cleared while the field has focus and restored when focus leaves;
				// gaining focus also toggles the soft keyboard.
				if (hasFocus){
					email_et.setHint("");
					imm.toggleSoftInputFromWindow(email_et.getWindowToken(), 0, InputMethodManager.HIDE_NOT_ALWAYS);
				}
				else email_et.setHint(getString(R.string.input_emailNumber));
			}
		});
		
		password_et.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus){
					password_et.setHint("");
					imm.toggleSoftInputFromWindow(password_et.getWindowToken(), 0, InputMethodManager.HIDE_NOT_ALWAYS);
				}
				else password_et.setHint("请输入8-22位数字或字符");
			}
		});
		
		enPassword_et.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus){
					enPassword_et.setHint("");
					imm.toggleSoftInputFromWindow(password_et.getWindowToken(), 0, InputMethodManager.HIDE_NOT_ALWAYS);
				}
				else enPassword_et.setHint(getString(R.string.again_ensure_password));
			}
		});
		
		password_et.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				if (s.length() > 0
						&& email_et.getText().length() > 0
						&& enPassword_et.getText().length() > 0
						&& check_tv.isChecked()) {
					regist_bt.setEnabled(true);
				} else {
					regist_bt.setEnabled(false);
				}
			}

			@Override
			public void afterTextChanged(Editable s) {
				if (s.length() > 0
						&& email_et.getText().length() > 0
						&& enPassword_et.getText().length() > 0
						&& check_tv.isChecked()) {
					regist_bt.setEnabled(true);
				} else {
					regist_bt.setEnabled(false);
				}
			}
		});

		enPassword_et.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				if (s.length() > 0
						&& email_et.getText().length() > 0
						&& password_et.getText().length() > 0
						&& check_tv.isChecked()) {
					regist_bt.setEnabled(true);
				} else {
					regist_bt.setEnabled(false);
				}
			}

			@Override
			public void afterTextChanged(Editable s) {
				if (s.length() > 0
						&& email_et.getText().length() > 0
						&& password_et.getText().length() > 0
						&& check_tv.isChecked()) {
					regist_bt.setEnabled(true);
				} else {
					regist_bt.setEnabled(false);
				}
			}
		});

		// checkBox的监听事件
		check_tv.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			// Reads every field again, so unticking the box disables the button even when all
			// three fields are filled.
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {

				if (enPassword_et.getText().length() > 0
						&& email_et.getText().length() > 0
						&& password_et.getText().length() > 0
						&& check_tv.isChecked()) {
					regist_bt.setEnabled(true);
				} else {
					regist_bt.setEnabled(false);
				}
			}
		});

		regist_bt.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				email_name = email_et.getText().toString();
				password_name = password_et.getText().toString();
				enPassword_name = enPassword_et.getText().toString();

				if (email_name.length() < 8 && email_name.length() > 0) {
					PControler2.makeToast(getActivity(),R.string.emailisless8, Toast.LENGTH_SHORT);
				} else if (!(email_name.contains("@"))
						|| !(email_name.contains("."))) {
					PControler2.makeToast(getActivity(),R.string.email_formatIsnotcorrect, Toast.LENGTH_SHORT);

				} else if (email_name.length() > 50) {
					PControler2.makeToast(getActivity(), R.string.emailIsmore50, Toast.LENGTH_SHORT);
				} else if (!(password_name.equals(enPassword_name))) {
					PControler2.makeToast(getActivity(),R.string.passwordIsNotSame, Toast.LENGTH_SHORT);
				} else if (password_name.length() < 8 && password_name.length() > 0) {
					PControler2.makeToast(getActivity(),R.string.passwordIsSimple, Toast.LENGTH_SHORT);
				} else if (password_name.length() > 22) {
					PControler2.makeToast(getActivity(),R.string.passwordIsSimple, Toast.LENGTH_SHORT);
				} else {
					// 启动注册线程
					registTask = new RegistTask();
					// The request runs on Const2.LIMITED_TASK_EXECUTOR2 rather than the task's
					// default executor.
					registTask.executeOnExecutor(Const2.LIMITED_TASK_EXECUTOR2);
				}
			}
		});
		// 注册界面关闭按钮
		regist_deletbt.setOnClickListener(this);
		//查看注册协议
		readInfor_bt.setOnClickListener(this);
	}

	//按钮的点击事件
		@Override
		public void onClick(View v) {
			// Handles the close button and the agreement button, which are registered with this
			// fragment as their listener in onViewCreated.
			switch (v.getId()) {
			case R.id.regist_deletbt: // 注册界面关闭按钮
				getDialog().dismiss();
				break;
			case R.id.read_regist://查看注册协议
				// Opens the agreement page in ModulesActivity with the READ_AGREEMENT address,
				// leaving this dialog open underneath.
				ModulesActivity.newInstance(getActivity(), AgreementFragment.class, R.string.agreement, Urils.READ_AGREEMENT);
				break;

			default:
				break;
			}
		}

		@Override
		public void onDestroy() {
			super.onDestroy();
			if(registTask != null){ // 关闭注册线程
				// Runs whether or not the task has already finished.
				registTask.cancel(true);
			}
		}
		@Override
		public boolean onKey(View v, int keyCode, KeyEvent event) {
			// The back key first hides an active keyboard; only when no input is active does it
			// close the dialog.
			if (keyCode == KeyEvent.KEYCODE_BACK) {
				if(imm.isActive()){//点击物理按钮back，让键盘消失
					imm.hideSoftInputFromWindow(v.getApplicationWindowToken(), 0);
				}else {
					if (getDialog() != null){
						getDialog().dismiss();
					}
				}
			}
			// Returns true for every key code, so a view using this listener does not pass any key
			// on, not just back.
			return true;
		}
	
	// 注册线程的创建
		class RegistTask extends AsyncTask<Void, Void, String> {

			/**
			 * Runs on the UI thread when the task is created in the click handler, so the loading
			 * indicator appears before the request starts.
			 */
			public RegistTask() {
				context_ = getActivity();
				showLoading("正在注册...");
			}

			@Override
			protected String doInBackground(Void... params) {
				String jsonstring;
				try {
					// The password is sent as its lowercase hex MD5 digest, and "3" is sent as
					// platformId.
					ArrayList<BasicNameValuePair> valuePair = getParams("platformId", "3", "username", email_name, "password", MD5Util.getMD5String(password_name).toLowerCase());
					// 用解码后的用户名替换参数中的用户名
					BasicNameValuePair pair = valuePair.get(1);
					// Index 1 is taken as the username pair, matching the argument order passed to
					// getParams above; the entered address is URL-decoded and put back at the same
					// index, so the parameter order does not change.
					String email = URLDecoder.decode(pair.getValue());
					valuePair.remove(1);
					BasicNameValuePair temp = new BasicNameValuePair("username", email);
					valuePair.add(1, temp);
					// 发送注册请求
					jsonstring = HttpTools.toString(Urils.RESIST_URI, valuePair, HttpTools.POST); 
				
				} catch (Exception e) {
					// Any failure while building or sending the request becomes NET_ERROR, which
					// onPostExecute handles like any other reply.
					jsonstring = NET_ERROR;
					e.printStackTrace();
				}
				return jsonstring;
			}

			@Override
			protected void onPostExecute(String result) {
				
				// Only a reply with OK status is examined further; otherwise the message from
				// getResultStatus is shown as it is.
				ResultStatus rs = getResultStatus(result);
				if (rs.isStatusOK()) { // 成功返回
					try {
						// Fixed reply strings ("-1" and "2" to "6") are mapped to their own
						// registration messages before any JSON parsing is tried.
						if (result.equals("-1")) {
							rs.setMsg(getString(R.string.regist_infor_1));
						} else if (result.equals("2")) {
							rs.setMsg(getString(R.string.regist_2));
						} else if (result.equals("3")) {
							rs.setMsg(getString(R.string.regist_3));
						} else if (result.equals("4")) {
							rs.setMsg(getString(R.string.regist_4));
						} else if (result.equals("5")) {
							rs.setMsg(getString(R.string.regist_5));
						} else if (result.equals("6")) {
							rs.setMsg(getString(R.string.regist_6));
						} else {
							// Any other reply that parses as a JSON object leads to the success
							// path; one that does not throws and is reported as jsonError below.
							JSONObject jsonObject = new JSONObject(result);
							if (jsonObject != null) { // 注册成功
								// The next dialog receives the plain-text username and password
								// typed here, not the hashed value that was sent.
								MainUpdateFragment mainUpdateFragment = new MainUpdateFragment();
								Bundle bundle = new Bundle();
								bundle.putString("username", email_name);
								bundle.putString("password", password_name);
								mainUpdateFragment.setArguments(bundle);
								mainUpdateFragment.show(getFragmentManager(), MainUpdateFragment.KEY);
							}
						}

					} catch (Exception e) {
						rs.setMsg(getString(R.string.jsonError));
					}
				}
				// The loading indicator is closed and a toast is shown on every path, including
				// success and network error.
				dismissLoading();
				makeToast(rs.getMsg(), Toast.LENGTH_SHORT);
				super.onPostExecute(result);
			}
		}

}
