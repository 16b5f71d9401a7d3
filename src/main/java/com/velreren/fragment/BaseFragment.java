package com.velreren.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;

/**
 * A fragment that takes the clicks its host activity forwards, and has an options menu unless a
 * subclass turns it off.
 */
public class BaseFragment extends Fragment {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);
	}

	public void onClicked(View view) {
	}
}
