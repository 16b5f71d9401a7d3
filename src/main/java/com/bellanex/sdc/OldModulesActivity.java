/*
 * Works as the same single-fragment host as ModulesActivity, without the share setup. The
 * launching Intent names a Fragment class and a title; onSaveInstanceState mirrors those extras
 * and onCreate restores them when needed. onCreate reuses the fragment tagged with its simple
 * class name or creates it by reflection. The action bar hides the home and up controls and shows
 * only a centered custom title. The Back key moves the whole task to the background instead of
 * closing the screen, while clicks and RESULT_OK activity results go to the hosted fragment.
 */
package com.bellanex.sdc;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBar.LayoutParams;
import android.support.v7.app.ActionBarActivity;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;

import com.velreren.fragment.BaseFragment;
import com.velreren.widgets.TypefaceTextView;

import java.io.Serializable;

@SuppressWarnings("deprecation")
public class OldModulesActivity extends ActionBarActivity {
	public static final String FRAGMENT_CLASS = "fragment_class";
	public static final String FRAGMENT_TITLE_ID = "fragment_title_id";
	public static final String FRAGMENT_TITLE_DATA = "fragment_item_data";
	public static final String FRAGMENT_ITEM = "fragment_item";
	/**
	 * Title resource id, read in onCreate and applied in onStart; 0 leaves the title unchanged.
	 */
	private int titleRes;
	private TypefaceTextView tvTitle;
	/**
	 * The hosted fragment; null only if reflective creation failed.
	 */
	Fragment mFr = null;

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Mirrors every launch extra, so onCreate can restore them when the Intent no longer
		// carries the fragment class.
		outState.putSerializable(FRAGMENT_CLASS,
				getIntent().getSerializableExtra(FRAGMENT_CLASS));
		outState.putInt(FRAGMENT_TITLE_ID,
				getIntent().getIntExtra(FRAGMENT_TITLE_ID, 0));
		outState.putString(FRAGMENT_TITLE_DATA,
				getIntent().getStringExtra(FRAGMENT_TITLE_DATA));
		outState.putSerializable(FRAGMENT_ITEM,
				getIntent().getSerializableExtra(FRAGMENT_ITEM));

	}

	public static void newInstance(Context context,
			Class<? extends Fragment> fragmentClass, int titleId, int titledata) {
		Intent intent = new Intent(context, OldModulesActivity.class);
		intent.putExtra(FRAGMENT_CLASS, fragmentClass);
		intent.putExtra(FRAGMENT_TITLE_ID, titleId);
		intent.putExtra(FRAGMENT_TITLE_DATA, titledata);
		context.startActivity(intent);
	}

	private static void newInstance(Context context,
			Class<? extends Fragment> fragmentClass) {
		// No four-argument String overload exists in this class, so null resolves to the
		// Serializable overload and the item extra is set to null.
		newInstance(context, fragmentClass, 0, null);
	}

	public static void newInstance(Context context,
			Class<? extends Fragment> fragmentClass, int titleId) {
		newInstance(context, fragmentClass, titleId, null);
	}

	public static void newInstance(Context context,
			Class<? extends Fragment> fragmentClass, String title) {
		newInstance(context, fragmentClass, 0, null);
	}

	public static void newInstance(Context context,
			Class<? extends Fragment> fragmentClass, int titleId,
			Serializable item) {
		Intent intent = new Intent(context, OldModulesActivity.class);
		intent.putExtra(FRAGMENT_CLASS, fragmentClass);
		intent.putExtra(FRAGMENT_TITLE_ID, titleId);
		intent.putExtra(FRAGMENT_ITEM, item);
		context.startActivity(intent);
	}

	/**
	 * A requestCode of 0 or more returns the result to the calling fragment's onActivityResult; a
	 * negative code starts the activity without expecting a result.
	 */
	public static void newFragment(Fragment fragment,
			Class<? extends Fragment> fragmentClass, int titleId,
			Serializable item, int requestCode) {
		Intent intent = new Intent(fragment.getActivity(),
				OldModulesActivity.class);
		intent.putExtra(FRAGMENT_CLASS, fragmentClass);
		intent.putExtra(FRAGMENT_TITLE_ID, titleId);
		intent.putExtra(FRAGMENT_ITEM, item);
		if (requestCode >= 0)
			fragment.startActivityForResult(intent, requestCode);
		else
			fragment.startActivity(intent);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Restores the extras only when the Intent lacks the fragment class and the saved Bundle
		// has it.
		if (getIntent().getSerializableExtra(FRAGMENT_CLASS) == null
				&& savedInstanceState != null
				&& savedInstanceState.containsKey(FRAGMENT_CLASS)) {

			getIntent().putExtra(FRAGMENT_CLASS,
					savedInstanceState.getSerializable(FRAGMENT_CLASS));
			getIntent().putExtra(FRAGMENT_TITLE_ID,
					savedInstanceState.getInt(FRAGMENT_TITLE_ID));
			getIntent().putExtra(FRAGMENT_ITEM,
					savedInstanceState.getSerializable(FRAGMENT_ITEM));
			getIntent().putExtra(FRAGMENT_TITLE_DATA,
					savedInstanceState.getString(FRAGMENT_TITLE_DATA));
		}

		@SuppressWarnings("unchecked")
		Class<? extends Fragment> fragmentClass = (Class<? extends Fragment>) getIntent()
				.getSerializableExtra(FRAGMENT_CLASS);
		titleRes = getIntent().getIntExtra(FRAGMENT_TITLE_ID, 0);

		// Tagging by simple class name lets a fragment restored after recreation be found and
		// reused instead of added twice.
		String tag = fragmentClass.getSimpleName();

		mFr = getSupportFragmentManager().findFragmentByTag(tag);

		if (mFr == null) {
			try {
				// Needs a public no-argument constructor; if it throws, the trace is printed and
				// mFr stays null.
				mFr = fragmentClass.newInstance();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		getSupportFragmentManager().beginTransaction()
				.replace(android.R.id.content, mFr, tag).commit();
	}

	@Override
	public void setTitle(int titleId) {
		if (titleId != 0) {
			setTitle(getString(titleId));
		}
	}

	@Override
	public void setTitle(CharSequence title) {
		if (tvTitle != null) {
			tvTitle.setText(title);
		}
	}

	@Override
	protected void onStart() {
		super.onStart();

		ActionBar actionBar = getSupportActionBar();
		// Home, up and the home button are all turned off, so the action bar offers no navigation
		// and shows only the custom title.
		actionBar.setDisplayHomeAsUpEnabled(false);
		actionBar.setDisplayShowHomeEnabled(false);
		actionBar.setHomeButtonEnabled(false);
		actionBar.setDisplayShowCustomEnabled(true);
		actionBar.setDisplayShowTitleEnabled(false);
		actionBar.setBackgroundDrawable(getResources().getDrawable(
				R.color.update_color));

		// Built once and kept across later onStart calls; setTitle(CharSequence) does nothing
		// until then.
		if (tvTitle == null) {
			tvTitle = new TypefaceTextView(this);
			tvTitle.setTypefaceInAsset("zh.ttf");
			tvTitle.setTextColor(getResources().getColor(R.color.font_gray));
			tvTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
			actionBar.setCustomView(tvTitle, new LayoutParams(LayoutParams.WRAP_CONTENT,
					LayoutParams.WRAP_CONTENT, Gravity.CENTER));
		}

		setTitle(titleRes);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only RESULT_OK results reach the hosted fragment.
		if (resultCode == RESULT_OK && mFr != null) {
			mFr.onActivityResult(requestCode, resultCode, data);
		}
	}

	public void onClicked(View view) {
		// Target of layout onClick attributes; the hosted fragment must extend BaseFragment, or
		// the cast throws ClassCastException.
		if (mFr != null)
			((BaseFragment) mFr).onClicked(view);
	}

	

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// Back moves the task to the background and keeps this screen alive; returning true
			// consumes every key, so no key reaches the default handling.
			moveTaskToBack(true);
			break;
		}
		return true;
	}
}
