/*
 * Shows a notice dialog from the version-update layout whose title, body and confirm action all
 * depend on the "service" argument. "403" shows the new-version texts and exits the process on
 * confirm, "isDeleted" and "isDele" share one text but act differently on confirm, and any other
 * value opens NotLogin_mainFragment and resets the User.
 */
package com.bellanex.sdc.fragments;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bellanex.sdc.OldModulesActivity;
import com.bellanex.sdc.R;
import com.bellanex.sdc.model.User;

public class MeLastUpdateFragment extends DialogFragment {
	public static String KEY = MeLastUpdateFragment.class.getSimpleName();
	private Button dialog_negativebt;
	private String service;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The arguments and a service string are required, because the equals calls below are made
		// on service itself.
		service = getArguments().getString("service");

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
		LinearLayout me_linear = (LinearLayout) view
				.findViewById(R.id.me_linear);
		me_linear.setVisibility(View.GONE);
		TextView update_contenttv = (TextView) view
				.findViewById(R.id.update_content);
		dialog_negativebt = (Button) view.findViewById(R.id.exist);
		dialog_negativebt.setText(R.string.ensure);
		// Comparisons are exact and case-sensitive, so any other value, including an empty string,
		// takes the last branch.
		if (service.equals("403")) {
			update_titletv.setText(getString(R.string.weiciyuan_to_newversion));
			update_contenttv.setText(getString(R.string.last_newversion));
		} else if (service.equals("isDeleted") || service.equals("isDele")) {
			update_titletv.setText(getString(R.string.app_name));
			update_contenttv.setText(getString(R.string.hasdeletetiezio));
		} else {
			update_titletv.setText(getString(R.string.app_name));
			update_contenttv.setText(getString(R.string.tokenIsnotEn));
		}

		dialog_negativebt.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (service.equals("403")) {
					getDialog().dismiss();
					// System.exit(0) ends the whole process right after the dialog is dismissed,
					// not just this screen.
					System.exit(0);
				} else if (service.equals("isDeleted")) {
					getDialog().dismiss();
					// "isDeleted" also backs out of the hosting screen after closing the dialog,
					// while "isDele" only closes the dialog.
					getActivity().onBackPressed();
				}else if(service.equals("isDele")){
					getDialog().dismiss();
				} else {

					// This branch leaves the dialog showing. It opens NotLogin_mainFragment
					// through OldModulesActivity and then replaces the current User with an empty
					// one via User.setInstance.
					OldModulesActivity.newInstance(getActivity(),
							NotLogin_mainFragment.class,
							R.string.app_name);
					User.setInstance(getActivity(), new User());
				}
			}
		});
		return view;
	}
}
