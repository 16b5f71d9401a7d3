/*
 * Inflates velreren_ptr_list and finds its HeaderPullToRefreshListView. It adds a hidden footer
 * before the paging base wires up the refresh listeners. setFooterViewVisibility shows that footer
 * while a load runs.
 */
package com.velreren.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshAdapterViewBase;
import com.velreren.publicLib.R;
import com.velreren.widgets.HeaderPullToRefreshListView;

/**
 * The paging base on a pull-to-refresh list, with a "loading more" footer.
 */
public abstract class BaseLoaderPtrListFragment<T> extends BaseLoaderPtrFragment<T, ListView> {
	protected HeaderPullToRefreshListView mPullRefreshListView;
	private View mFooterView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.velreren_ptr_list, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		mPullRefreshListView = (HeaderPullToRefreshListView) view.findViewById(R.id.ptr_list);
		// The list is passed as the parent only for layout params and is not attached to;
		// addFooterView attaches the footer, and its false flag makes the row unselectable.
		mFooterView = LayoutInflater.from(getActivity()).inflate(R.layout.velreren_footer,
				mPullRefreshListView.getRefreshableView(), false);
		mPullRefreshListView.getRefreshableView().addFooterView(mFooterView, null, false);
		mFooterView.setVisibility(View.GONE);
		// The field must be set before this call, because the base calls getPtrView there.
		super.onViewCreated(view, savedInstanceState);
	}

	@Override
	protected PullToRefreshAdapterViewBase<ListView> getPtrView() {
		return mPullRefreshListView;
	}

	/**
	 * The footer is added in onViewCreated, so subclasses call this after that point.
	 */
	protected void setListAdapter(ListAdapter adapter) {
		mPullRefreshListView.setAdapter(adapter);
	}

	@Override
	protected void setFooterViewVisibility(boolean visible) {
		mFooterView.setVisibility(visible ? View.VISIBLE : View.GONE);
	}
}
