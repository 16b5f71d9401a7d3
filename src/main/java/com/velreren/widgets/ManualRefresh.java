package com.velreren.widgets;

import com.handmark.pulltorefresh.library.PullToRefreshBase;

import java.lang.reflect.Field;

/**
 * Keeps the rule the app's pull-to-refresh views follow: setRefreshing(..) starts a refresh, calling
 * the view's refresh listener as a pull does. Android-PullToRefresh 2.1.1 only shows the refreshing
 * state there and keeps the listener private, so it is read from the view. That refresh is always
 * one from the start: the view's current mode, left at the last finger pull, is set to
 * PULL_FROM_START before onPullDownToRefresh runs.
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
		PullToRefreshBase.OnRefreshListener listener = (PullToRefreshBase.OnRefreshListener) field(
				view, "mOnRefreshListener");
		PullToRefreshBase.OnRefreshListener2 listener2 = (PullToRefreshBase.OnRefreshListener2) field(
				view, "mOnRefreshListener2");
		if (listener != null) {
			listener.onRefresh(view);
		} else if (listener2 != null) {
			field(view, "mCurrentMode", PullToRefreshBase.Mode.PULL_FROM_START);
			listener2.onPullDownToRefresh(view);
		}
	}

	/** Reads the view's private field, after setting it when a value is given. */
	private static Object field(PullToRefreshBase view, String name, Object... value) {
		try {
			Field f = PullToRefreshBase.class.getDeclaredField(name);
			f.setAccessible(true);
			if (value.length > 0) {
				f.set(view, value[0]);
			}
			return f.get(view);
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}
}
