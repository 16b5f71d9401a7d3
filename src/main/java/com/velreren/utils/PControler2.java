/*
 * Creates and shows a toast at once, from a string resource id or from text, for the duration
 * given.
 */
package com.velreren.utils;

import android.content.Context;
import android.widget.Toast;

public class PControler2 {
	public static void makeToast(Context context, int resId, int duration) {
		Toast.makeText(context, resId, duration).show();
	}

	public static void makeToast(Context context, String text, int duration) {
		Toast.makeText(context, text, duration).show();
	}
}
