package com.velreren.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;

/**
 * A pull-to-refresh list where setRefreshing starts a refresh, and that can carry a header with an
 * empty-list message under it.
 */
public class HeaderPullToRefreshListView extends PullToRefreshListView {
	public HeaderPullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		ManualRefresh.keep(this);
	}

	/**
	 * Adds header and, below it, a text for the empty-list message, which is returned.
	 */
	public TextView addHeaderEmptyViews(View header) {
		ListView list = getRefreshableView();
		list.addHeaderView(header, null, false);
		TextView emptyView = new TextView(getContext());
		int padding = (int) (24 * getResources().getDisplayMetrics().density);
		emptyView.setPadding(padding, padding, padding, padding);
		emptyView.setGravity(Gravity.CENTER);
		list.addHeaderView(emptyView, null, false);
		return emptyView;
	}
}
