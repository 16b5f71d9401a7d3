/*
 * Hosts one support Fragment, chosen by class in the launching Intent, under a centered custom
 * action-bar title. The static newInstance and newFragment overloads build that Intent with the
 * fragment class, a title resource id, and either title text or a Serializable item.
 * onSaveInstanceState copies those extras into the saved Bundle, and onCreate copies them back
 * when the Intent lacks the class. onCreate then reuses or creates the fragment, tagged with its
 * simple class name. Clicks, activity results and the Back result all go to, or depend on, the
 * fragment held in mFr.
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
import android.view.View;

import com.velreren.fragment.BaseFragment;
import com.velreren.widgets.TypefaceTextView;
import com.bellanex.sdc.fragments.CommentFragment;
import com.bellanex.sdc.fragments.ContentMainFragment;
import com.bellanex.sdc.fragments.PersonIndexFragment;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;

import java.io.Serializable;

@SuppressWarnings("deprecation")
public class ModulesActivity extends ActionBarActivity {
	/**
	 * Intent and saved-state keys, written by the static launchers and read back in onCreate and
	 * onSaveInstanceState.
	 */
	public static final String FRAGMENT_CLASS = "fragment_class";
	public static final String FRAGMENT_TITLE_ID = "fragment_title_id";
	public static final String FRAGMENT_TITLE_DATA = "fragment_item_data";
	public static final String FRAGMENT_ITEM = "fragment_item";
	// 友盟分享
	public static UMSocialService mController = UMServiceFactory
			.getUMSocialService("com.umeng.share");
 
	private int titleRes;
	private TypefaceTextView tvTitle;
	Fragment mFr = null;

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Removes the WEIXIN, WEIXIN_CIRCLE and SINA platforms from the shared controller's config
		// each time state is saved.
		mController.getConfig().removePlatform(SHARE_MEDIA.WEIXIN,
				SHARE_MEDIA.WEIXIN_CIRCLE, SHARE_MEDIA.SINA);

		// Mirrors every launch extra, so onCreate can restore them from savedInstanceState when
		// the Intent no longer carries the fragment class.
		outState.putSerializable(FRAGMENT_CLASS,
				getIntent().getSerializableExtra(FRAGMENT_CLASS));
		outState.putInt(FRAGMENT_TITLE_ID,
				getIntent().getIntExtra(FRAGMENT_TITLE_ID, 0));
		outState.putString(FRAGMENT_TITLE_DATA,
				getIntent().getStringExtra(FRAGMENT_TITLE_DATA));
		outState.putSerializable(FRAGMENT_ITEM,
				getIntent().getSerializableExtra(FRAGMENT_ITEM));

	}

	/**
	 * Stores the int under FRAGMENT_TITLE_DATA as an int extra, not as a string.
	 */
	public static void newInstance(Context context,
			Class<? extends Fragment> fragmentClass, int titleId, int titledata) {
		Intent intent = new Intent(context, ModulesActivity.class);
		intent.putExtra(FRAGMENT_CLASS, fragmentClass);
		intent.putExtra(FRAGMENT_TITLE_ID, titleId);
		intent.putExtra(FRAGMENT_TITLE_DATA, titledata);
		context.startActivity(intent);
	}

	private static void newInstance(Context context,
			Class<? extends Fragment> fragmentClass) {
		// The null argument resolves to the String overload, which is more specific than the
		// Serializable one, so no title text is set; title id 0 means no title is shown.
		newInstance(context, fragmentClass, 0, null);
	}

	public static void newInstance(Context context,
			Class<? extends Fragment> fragmentClass, int titleId) {
		// As above, null selects the String overload and leaves the title text extra null.
		newInstance(context, fragmentClass, titleId, null);
	}

	public static void newInstance(Context context,
			Class<? extends Fragment> fragmentClass, int titleId, String title) {
		Intent intent = new Intent(context, ModulesActivity.class);
		intent.putExtra(FRAGMENT_CLASS, fragmentClass);
		intent.putExtra(FRAGMENT_TITLE_ID, titleId);
		intent.putExtra(FRAGMENT_TITLE_DATA, title);
		context.startActivity(intent);
	}

	public static void newInstance(Context context,
			Class<? extends Fragment> fragmentClass, int titleId,
			Serializable item) {
		Intent intent = new Intent(context, ModulesActivity.class);
		intent.putExtra(FRAGMENT_CLASS, fragmentClass);
		intent.putExtra(FRAGMENT_TITLE_ID, titleId);
		intent.putExtra(FRAGMENT_ITEM, item);
		context.startActivity(intent);
	}

	/**
	 * Starts this activity from a fragment; a requestCode of 0 or more returns the result to that
	 * fragment's onActivityResult, and a negative code starts it without expecting a result.
	 */
	public static void newFragment(Fragment fragment,
			Class<? extends Fragment> fragmentClass, int titleId,
			Serializable item, int requestCode) {
		Intent intent = new Intent(fragment.getActivity(), ModulesActivity.class);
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

		// Restores the extras only when the Intent has no fragment class and the saved Bundle has
		// one; otherwise the Intent's own extras are kept.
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

		// The simple class name is the tag, so a fragment the FragmentManager restored after
		// recreation is found and reused rather than added twice.
		String tag = fragmentClass.getSimpleName();

		mFr = getSupportFragmentManager().findFragmentByTag(tag);

		if (mFr == null) {
			try {
				// Reflective creation needs a public no-argument constructor; if it throws, the
				// trace is printed and mFr stays null.
				mFr = fragmentClass.newInstance();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		// Replacing android.R.id.content puts the fragment straight into the window's content
		// area, so no layout is inflated for this activity.
		getSupportFragmentManager().beginTransaction()
				.replace(android.R.id.content, mFr, tag).commit();
	}

	@Override
	public void setTitle(int titleId) {
		// Zero means no title resource was given, so the title is left unchanged.
		if (titleId != 0) {
			setTitle(getString(titleId));
		}
	}

	@Override
	public void setTitle(CharSequence title) {
		// Calls made before onStart builds tvTitle have no effect; onStart reapplies only
		// titleRes.
		if (tvTitle != null) {
			tvTitle.setText(title);
		}
	}

	@Override
	protected void onStart() {
		super.onStart();

		ActionBar actionBar = getSupportActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setDisplayShowHomeEnabled(true);
		actionBar.setHomeButtonEnabled(true);
		actionBar.setDisplayShowCustomEnabled(true);
		actionBar.setDisplayShowTitleEnabled(false);
		actionBar.setBackgroundDrawable(getResources().getDrawable(
				R.color.update_color));

		// The custom title view is built once and kept across later onStart calls.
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
		// Only RESULT_OK results are forwarded to the hosted fragment; other result codes stop
		// here.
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
	public void onBackPressed() {
		// These three fragment types report RESULT_OK on Back, which callers that used newFragment
		// with a request code receive; other fragments leave the result unset, and the framework
		// reports that as canceled.
		if ((mFr instanceof PersonIndexFragment)
				|| (mFr instanceof CommentFragment)
				|| (mFr instanceof ContentMainFragment)) {

			setResult(RESULT_OK);
			super.onBackPressed();
		} else {
			super.onBackPressed();
		}
	}
}
