package com.bellanex.sdc.fragmentswitch;

import android.content.Context;
import android.database.DataSetObserver;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * Shows one item of a PagerAdapter at a time, without paging. Only the shown item is
 * instantiated; the item it replaces is destroyed through the adapter (a FragmentPagerAdapter
 * detaches it and attaches it again when it is shown later).
 */
public class FragmentSwitcher extends FrameLayout {
	private PagerAdapter mAdapter;
	private int mCurrentItem;
	private int mShownItem = -1;
	private Object mShownObject;

	private final DataSetObserver mObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			// The adapter may get its items after it was set: show the current one then.
			if (mShownObject == null) {
				showItem(mCurrentItem);
			}
		}
	};

	public FragmentSwitcher(Context context) {
		super(context);
	}

	public FragmentSwitcher(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setAdapter(PagerAdapter adapter) {
		mAdapter = adapter;
		adapter.registerDataSetObserver(mObserver);
		showItem(mCurrentItem);
	}

	public void setCurrentItem(int item) {
		mCurrentItem = item;
		if (mShownObject == null || item != mShownItem) {
			showItem(item);
		}
	}

	/**
	 * The fragment shown now, or null while nothing is shown.
	 */
	public Fragment getCurrentFragment() {
		return mShownObject instanceof Fragment ? (Fragment) mShownObject : null;
	}

	private void showItem(int position) {
		if (mAdapter == null || position < 0 || position >= mAdapter.getCount()) {
			return;
		}
		mAdapter.startUpdate(this);
		if (mShownObject != null) {
			mAdapter.destroyItem(this, mShownItem, mShownObject);
		}
		mShownObject = mAdapter.instantiateItem(this, position);
		mShownItem = position;
		mAdapter.setPrimaryItem(this, position, mShownObject);
		mAdapter.finishUpdate(this);
	}
}
