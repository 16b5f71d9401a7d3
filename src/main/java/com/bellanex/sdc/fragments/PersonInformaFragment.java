/*
 * Dialog that reuses the version-update layout to show a notice, with a title and body taken from
 * string resources and the me_linear block made visible.
 */
package com.bellanex.sdc.fragments;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bellanex.sdc.R;

public class PersonInformaFragment extends DialogFragment{
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fr_version_update, container, false);
		TextView update_titletv = (TextView)view.findViewById(R.id.update_title);
		update_titletv.setText(getString(R.string.tishi));
		TextView update_contenttv = (TextView)view.findViewById(R.id.update_content);
		update_contenttv.setText(getString(R.string.me_icon_not_change));
		LinearLayout me_linear = (LinearLayout)view.findViewById(R.id.me_linear);
		// The same layout's me_linear block is hidden by Service_Ab_Fragment, so this visibility
		// is set here explicitly.
		me_linear.setVisibility(View.VISIBLE);
		return view;
	}
}
