/*
 * Shows a logout confirmation that reuses the update dialog layout with its single button hidden
 * and its two-button row shown. Confirming starts OldModulesActivity with NotLogin_mainFragment,
 * stores a fresh User in place of the current one, dismisses the dialog and finishes the host
 * activity. Cancel only dismisses.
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

import com.bellanex.sdc.OldModulesActivity;
import com.bellanex.sdc.R;
import com.bellanex.sdc.model.User;

public class MeexistFragment extends DialogFragment{
	public static String KEY = MeexistFragment.class.getSimpleName();
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
	    getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
	    getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(0));
		View view = inflater.inflate(R.layout.fr_version_update, container, false);
		TextView update_titletv = (TextView) view.findViewById(R.id.update_title);
		update_titletv.setText(getString(R.string.app_name));
		TextView update_contenttv = (TextView) view.findViewById(R.id.update_content);
		update_contenttv.setText(getString(R.string.en_exist));
		
		Button ensubt = (Button) view.findViewById(R.id.exist);
		ensubt.setVisibility(View.GONE);
		LinearLayout me_linear=(LinearLayout) view.findViewById(R.id.me_linear);
		me_linear.setVisibility(View.VISIBLE);	
		Button dialog_positive = (Button) view.findViewById(R.id.dialog_positive);
		Button dialog_negative = (Button) view.findViewById(R.id.dialog_negative);
		dialog_positive.setText(R.string.ensure);
		dialog_negative.setText(R.string.cancel);
		dialog_positive.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				
				// The new screen is started before the user is replaced and the activity finished,
				// while getActivity() is still attached.
				OldModulesActivity.newInstance(getActivity(), NotLogin_mainFragment.class, R.string.app_name);
				// Storing an empty User is what clears the login state that other screens read
				// through User.getInstance.
				User.setInstance(getActivity(), new User());
				getDialog().dismiss();
				getActivity().finish();				
			}
		});
		dialog_negative.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				getDialog().dismiss();
			}
		}); 
		return view;
	}

}
