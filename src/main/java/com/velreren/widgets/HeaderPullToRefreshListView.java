package com.velreren.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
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
		// a list keeps the room of a hidden header row: the text hides inside a row of its own
		FrameLayout row = new FrameLayout(getContext());
		row.addView(emptyView);
		list.addHeaderView(row, null, false);
		return emptyView;
	}
}
