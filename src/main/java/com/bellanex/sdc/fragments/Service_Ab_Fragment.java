/*
 * Shows a server-maintenance notice in the version-update layout and shuts down the app when its
 * only button is pressed.
 */
package com.bellanex.sdc.fragments;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bellanex.sdc.R;

public class Service_Ab_Fragment extends DialogFragment{
public static String KEY = Service_Ab_Fragment.class.getSimpleName();
private Button dialog_negativebt;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// No title bar and a transparent background, set before the content view is attached.
		getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
    	getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(0x00000000));
    	// Only outside touches are blocked here; cancelling with the back key is left at the
    	// dialog's default.
    	getDialog().setCanceledOnTouchOutside(false);
		View view = inflater.inflate(R.layout.fr_version_update, container, false);
		TextView update_titletv = (TextView)view.findViewById(R.id.update_title);
		update_titletv.setText(getString(R.string.weiciyuan_to_newversion));
		TextView update_contenttv = (TextView)view.findViewById(R.id.update_content);
		dialog_negativebt = (Button)view.findViewById(R.id.exist);
		LinearLayout me_linear = (LinearLayout)view.findViewById(R.id.me_linear);
		me_linear.setVisibility(View.GONE);
		update_contenttv.setText(getString(R.string.Server_maintenance));
		dialog_negativebt.setText(R.string.ensure);
		dialog_negativebt.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				getDialog().dismiss();
				// Dismissing first removes the dialog, then System.exit(0) ends the whole process
				// instead of returning to any screen.
				System.exit(0);
			}
		});
		return view;
	}
}
