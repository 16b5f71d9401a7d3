package com.velreren.widgets;

import com.handmark.pulltorefresh.library.PullToRefreshBase;

import java.lang.reflect.Field;

/**
 * Keeps the rule the app's pull-to-refresh views follow: setRefreshing(..) starts a refresh, calling
 * the view's refresh listener as a pull does. Android-PullToRefresh 2.1.1 only shows the refreshing
 * state there and keeps the listener private, so it is read from the view.
 */
@SuppressWarnings({ "rawtypes", "unchecked" })
public class ManualRefresh implements PullToRefreshBase.OnPullEventListener {
	public static void keep(PullToRefreshBase<?> view) {
		view.setOnPullEventListener(new ManualRefresh());
	}

	@Override
	public void onPullEvent(PullToRefreshBase view, PullToRefreshBase.State state,
			PullToRefreshBase.Mode direction) {
		if (state != PullToRefreshBase.State.MANUAL_REFRESHING) {
			return;
		}
		PullToRefreshBase.OnRefreshListener listener = (PullToRefreshBase.OnRefreshListener) listener(
				view, "mOnRefreshListener");
		PullToRefreshBase.OnRefreshListener2 listener2 = (PullToRefreshBase.OnRefreshListener2) listener(
				view, "mOnRefreshListener2");
		if (listener != null) {
			listener.onRefresh(view);
		} else if (listener2 != null && direction == PullToRefreshBase.Mode.PULL_FROM_END) {
			listener2.onPullUpToRefresh(view);
		} else if (listener2 != null) {
			listener2.onPullDownToRefresh(view);
		}
	}

	private static Object listener(PullToRefreshBase view, String field) {
		try {
			Field f = PullToRefreshBase.class.getDeclaredField(field);
			f.setAccessible(true);
			return f.get(view);
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}
}
