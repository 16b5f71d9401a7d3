package com.velreren.os;

import android.content.Context;
import android.widget.Toast;

import com.velreren.adapter.listener.SimpleTaskListener;
import com.velreren.app.LoadingProgressDialog;
import com.velreren.entity.ResultStatus;
import com.velreren.publicLib.R;
import com.velreren.utils.PControler2;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.apache.http.message.BasicNameValuePair;

/**
 * The app's network task: it holds the context for strings, toasts and the loading dialog, and a
 * listener that receives the result.
 */
public abstract class AsyncTask<Params, Progress, Result> extends
		android.os.AsyncTask<Params, Progress, Result> {
	/**
	 * The result of a request that failed; compare it by reference.
	 */
	public static final String NET_ERROR = new String("NET_ERROR");

	protected Context context_;
	protected SimpleTaskListener onTaskListener;
	private LoadingProgressDialog loading;

	public void setContext_(Context context) {
		context_ = context;
	}

	public void setOnTaskListener(SimpleTaskListener listener) {
		onTaskListener = listener;
	}

	/**
	 * Pairs up names and values, each value URL-encoded as UTF-8.
	 */
	public ArrayList<BasicNameValuePair> getParams(String... namesAndValues) {
		ArrayList<BasicNameValuePair> pairs = new ArrayList<BasicNameValuePair>(
				namesAndValues.length / 2);
		for (int i = 0; i + 1 < namesAndValues.length; i += 2) {
			String value = namesAndValues[i + 1];
			try {
				value = value == null ? "" : URLEncoder.encode(value, "UTF-8");
			} catch (UnsupportedEncodingException e) {
				throw new IllegalStateException(e);
			}
			pairs.add(new BasicNameValuePair(namesAndValues[i], value));
		}
		return pairs;
	}

	/**
	 * No answer (null) or NET_ERROR is a network failure with its message; any other text is an
	 * answer, with no message yet.
	 */
	public ResultStatus getResultStatus(String result) {
		if (result == null || result == NET_ERROR) {
			return new ResultStatus(false, getString_(R.string.net_error));
		}
		return new ResultStatus(true, null);
	}

	public String getString_(int resId) {
		return context_ == null ? null : context_.getString(resId);
	}

	/**
	 * Shows text unless it is empty or the context is gone.
	 */
	public void makeToast(String text, int duration) {
		if (context_ != null && text != null && text.length() > 0) {
			PControler2.makeToast(context_, text, duration);
		}
	}

	public void showLoading(String text) {
		if (context_ == null) {
			return;
		}
		loading = new LoadingProgressDialog(context_, text);
		loading.show();
	}

	public void dismissLoading() {
		if (loading != null && loading.isShowing()) {
			loading.dismiss();
		}
		loading = null;
	}
}
