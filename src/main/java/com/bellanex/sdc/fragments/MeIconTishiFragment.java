/*
 * Shows a titleless notice dialog from the version-update layout with its button hidden. The title
 * is the tishi string, and the body is chosen by the optional "share" argument.
 */
package com.bellanex.sdc.fragments;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.bellanex.sdc.R;

public class MeIconTishiFragment extends DialogFragment {
	public static String KEY = MeIconTishiFragment.class.getSimpleName();
	private String share;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Without arguments, share stays null.
		if (getArguments() != null) {
			share = getArguments().getString("share");
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
		getDialog().getWindow().setBackgroundDrawable(
				new ColorDrawable(0x00000000));
		View view = inflater
				.inflate(R.layout.fr_version_update, container, false);
		TextView update_titletv = (TextView) view
				.findViewById(R.id.update_title);
		update_titletv.setText(getString(R.string.tishi));
		view.findViewById(R.id.exist).setVisibility(View.GONE);
		TextView update_contenttv = (TextView) view
				.findViewById(R.id.update_content);
		// Only the exact value "share" gives the not-yet-open message. Null or any other value
		// shows me_icon_not_change, because calling equals on the literal handles null.
		if ("share".equals(share)) {
			update_contenttv.setText("该功能暂未开放");
		} else {
			update_contenttv.setText(getString(R.string.me_icon_not_change));
		}
		return view;
	}

}
