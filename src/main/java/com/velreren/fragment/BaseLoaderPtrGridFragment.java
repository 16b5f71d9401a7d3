package com.velreren.fragment;

import android.os.Bundle;
import android.view.View;
import android.widget.GridView;

import com.handmark.pulltorefresh.library.PullToRefreshAdapterViewBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.velreren.publicLib.R;
import com.velreren.widgets.ManualRefresh;

/**
 * The paging base on a pull-to-refresh grid: the subclass's layout holds a PullToRefreshGridView
 * with the id ptr_grid.
 */
public abstract class BaseLoaderPtrGridFragment<T> extends BaseLoaderPtrFragment<T, GridView> {
	protected PullToRefreshGridView mPullToRefreshGridView;

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		mPullToRefreshGridView = (PullToRefreshGridView) view.findViewById(R.id.ptr_grid);
		ManualRefresh.keep(mPullToRefreshGridView);
		super.onViewCreated(view, savedInstanceState);
	}

	@Override
	protected PullToRefreshAdapterViewBase<GridView> getPtrView() {
		return mPullToRefreshGridView;
	}

	/**
	 * A grid has no footer view; a pull-up shows its own loading sign.
	 */
	@Override
	protected void setFooterViewVisibility(boolean visible) {
	}
}
