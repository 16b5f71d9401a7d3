package com.bellanex.sdc.fragments;

import android.content.Context;
import android.view.View;
import android.widget.TabHost;

/**
 * Empty tab content: the tabs only switch the fragments, which HomeActivity shows elsewhere.
 */
public class DummyTabContent implements TabHost.TabContentFactory {
	private Context mContext;

	public DummyTabContent(Context context) {
		mContext = context;
	}

	@Override
	public View createTabContent(String tag) {
		View v = new View(mContext);
		v.setMinimumWidth(0);
		v.setMinimumHeight(0);
		return v;
	}
}
