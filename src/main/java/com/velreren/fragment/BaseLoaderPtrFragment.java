package com.velreren.fragment;

import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshAdapterViewBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.velreren.os.AsyncTask;

import java.util.ArrayList;

/**
 * The paging base of the list and grid fragments: pulling down runs startRefreshTask, reaching
 * the end (or pulling up) runs startLoadMoreTask, and the task hands its page to onGetDatasFinish.
 */
public abstract class BaseLoaderPtrFragment<T, V extends AbsListView> extends BaseFragment {
	protected BaseLoaderDataAdapter mAdapter;
	protected AsyncTask<Void, Void, String> mRefreshTask;
	protected AsyncTask<Void, Void, String> mLoadMoreTask;
	/** Pages loaded so far: 1 after a refresh, one more after each load that brought items. */
	protected int mPageIndex;
	/** Shows the message of an empty list, when the subclass has one. */
	protected TextView mEmptyView;
	private boolean mLoadingMore;

	protected abstract void startRefreshTask();

	protected abstract void startLoadMoreTask();

	protected abstract String getEmptyText();

	/** The pull-to-refresh view that holds the list or grid. */
	protected abstract PullToRefreshAdapterViewBase<V> getPtrView();

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		PullToRefreshAdapterViewBase<V> ptrView = getPtrView();
		ptrView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<V>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<V> refreshView) {
				// A refresh of an earlier view of this fragment (detached and attached again) may
				// still run: its field is about to be overwritten, so it is stopped here.
				cancelTask(mRefreshTask);
				cancelTask(mLoadMoreTask);
				mLoadingMore = false;
				startRefreshTask();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<V> refreshView) {
				loadMore();
			}
		});
		ptrView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
			@Override
			public void onLastItemVisible() {
				if (!getPtrView().isRefreshing()) {
					loadMore();
				}
			}
		});
	}

	private void loadMore() {
		if (mLoadingMore || isRunning(mRefreshTask) || mAdapter == null || mAdapter.getCount() == 0) {
			getPtrView().onRefreshComplete();
			return;
		}
		mLoadingMore = true;
		setFooterViewVisibility(true);
		startLoadMoreTask();
		if (!isRunning(mLoadMoreTask)) {
			mLoadingMore = false;
			getPtrView().onRefreshComplete();
		}
	}

	/**
	 * Ends the running refresh or load: a refresh's list replaces the data, a load's list is
	 * added; null leaves the data as it is. msg shows when the list is empty.
	 */
	protected void onGetDatasFinish(ArrayList<T> datas, String msg) {
		if (datas != null && mAdapter != null) {
			if (mLoadingMore) {
				mAdapter.addDatas(datas);
			} else {
				mAdapter.setDatas(datas);
			}
		}
		if (!mLoadingMore) {
			mPageIndex = 1;
		} else if (datas != null && datas.size() > 0) {
			mPageIndex++;
		}
		mLoadingMore = false;
		setFooterViewVisibility(false);
		getPtrView().onRefreshComplete();
		if (mEmptyView != null) {
			boolean empty = mAdapter == null || mAdapter.getCount() == 0;
			mEmptyView.setText(msg);
			mEmptyView.setVisibility(empty ? View.VISIBLE : View.GONE);
		}
	}

	/**
	 * Empties the list and shows the text of resId until the next load; a refresh still running
	 * is stopped, so that the caller's setRefreshing(true) starts a new one.
	 */
	protected void resetToRefresh(int resId) {
		cancelTask(mRefreshTask);
		cancelTask(mLoadMoreTask);
		mLoadingMore = false;
		getPtrView().onRefreshComplete();
		mPageIndex = 0;
		if (mAdapter != null) {
			mAdapter.clearDatas();
		}
		if (mEmptyView != null) {
			mEmptyView.setText(resId);
			mEmptyView.setVisibility(View.VISIBLE);
		}
	}

	protected void cancelTask(AsyncTask<?, ?, ?> task) {
		if (isRunning(task)) {
			task.cancel(true);
		}
	}

	private static boolean isRunning(AsyncTask<?, ?, ?> task) {
		return task != null && task.getStatus() != android.os.AsyncTask.Status.FINISHED
				&& !task.isCancelled();
	}

	/** Shows or hides the "loading more" sign at the end of the list. */
	protected abstract void setFooterViewVisibility(boolean visible);

	@Override
	public void onDestroy() {
		cancelTask(mRefreshTask);
		cancelTask(mLoadMoreTask);
		super.onDestroy();
	}

	/**
	 * The adapter members the paging base works with; subclasses keep their own list.
	 */
	public abstract class BaseLoaderDataAdapter extends BaseAdapter {
		protected ArrayList<T> mDatas = new ArrayList<T>(0);
		/** The item layout, or 0 when the subclass inflates its own rows. */
		protected final int mItemLayout;

		public BaseLoaderDataAdapter(int itemLayout) {
			mItemLayout = itemLayout;
		}

		public ArrayList<T> getDatas() {
			return mDatas;
		}

		public void setDatas(ArrayList<T> datas) {
			mDatas = datas;
			notifyDataSetChanged();
		}

		public void addDatas(ArrayList<T> datas) {
			mDatas.addAll(datas);
			notifyDataSetChanged();
		}

		public void clearDatas() {
			mDatas.clear();
			notifyDataSetChanged();
		}

		protected void onClick(View v) {
		}
	}
}
