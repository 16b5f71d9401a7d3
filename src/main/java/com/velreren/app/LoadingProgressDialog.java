package com.velreren.app;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * A spinning progress dialog with one line of text.
 */
public class LoadingProgressDialog extends ProgressDialog {
	public LoadingProgressDialog(Context context, String text) {
		super(context);
		setMessage(text);
		setCancelable(false);
	}
}
