/*
 * The tests cover the share button on a post and the layout widgets, all built in Robolectric. One
 * test publishes a post as another client, opens its row on HomeActivity and taps share to get a
 * tip dialog. The others build HomeTextView from attribute sets and inflate layouts that hold the
 * Typeface widgets, then check the text, the drawables and the shared font. The private find
 * helper looks for a widget inside an inflated layout.
 */
package com.bellanex.sdc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.MeasureSpec;
import android.view.ViewGroup;
import android.widget.GridView;

import com.bellanex.sdc.fragments.MeIconTishiFragment;
import com.bellanex.sdc.model.User;
import com.bellanex.sdc.widgets.HomeTextView;
import com.bellanex.sdc.wxapi.WXEntryActivity;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.velreren.widgets.TypefaceCheckBox;
import com.velreren.widgets.TypefaceTextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/** Share and the widgets for layouts. */
public class WidgetsTest extends SdcTest {
	@Test
	public void aPostsShareButtonTellsSharingIsNotOpenYet() throws Exception {
		User user = loggedIn("share@sdc.test", "password1");
		call("inter_v1/message/publish.action", "cId", "1", "content", "分享一下这个帖子", "token", user.getToken());
		// The activity is built here rather than through home(), so that the test can destroy it
		// itself before the tip closes, instead of in @After.
		ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class).setup();
		GridView posts = ((PullToRefreshGridView) home.get().findViewById(R.id.ptr_grid)).getRefreshableView();
		// The wait runs the main looper until the grid holds the one post published above, which
		// it loads on a network thread.
		waitUntil(() -> posts.getAdapter().getCount() == 1);
		// getView(0, null, posts) builds a fresh row view for the post, and clicking its share
		// view is the same as tapping it in the grid.
		posts.getAdapter().getView(0, null, posts).findViewById(R.id.tvShare).performClick();
		MeIconTishiFragment tip = waitForDialog(home.get(), MeIconTishiFragment.class);
		assertEquals("该功能暂未开放", textOf(tip.getView(), R.id.update_content));
		home.pause().stop().destroy();
		idle(2100); // the tip's close, 2 s on, finds the screen gone

		// The activity finishes during setup and shows nothing.
		assertTrue(Robolectric.buildActivity(WXEntryActivity.class).setup().get().isFinishing());
	}

	@Test
	public void homeTextViewShowsItsTitleSubtitleAndImageFromLayoutAttributes() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		// The attributes are given as resource references, as a layout file would give them.
		HomeTextView both = new HomeTextView(activity, Robolectric.buildAttributeSet()
				.addAttribute(R.attr.belowTitle, "@string/tab_main")
				.addAttribute(R.attr.belowSubTitle, "@string/tab_find")
				.addAttribute(R.attr.aboveImage, "@drawable/expression_01").build());
		HomeTextView title = new HomeTextView(activity, Robolectric.buildAttributeSet()
				.addAttribute(R.attr.belowTitle, "@string/tab_main").build());
		for (HomeTextView view : new HomeTextView[] { both, title }) {
			// Each view gets an exact 300 by 300 measure pass, and the checks below come only
			// after it.
			view.setLayoutParams(new ViewGroup.LayoutParams(300, 300));
			view.measure(MeasureSpec.makeMeasureSpec(300, MeasureSpec.EXACTLY),
					MeasureSpec.makeMeasureSpec(300, MeasureSpec.EXACTLY));
		}
		// With both attributes set, the title and the subtitle are joined by a newline.
		assertEquals(text(R.string.tab_main) + "\n" + text(R.string.tab_find), both.getText().toString());
		// Index 1 of getCompoundDrawables is the top drawable, which aboveImage sets.
		assertNotNull(both.getCompoundDrawables()[1]);
		assertEquals(text(R.string.tab_main), title.getText().toString());
		// Without aboveImage there is no top drawable.
		assertNull(title.getCompoundDrawables()[1]);
	}

	@Test
	public void typefaceWidgetsInLayoutsLoadTheAssetFontOnce() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		View regist = LayoutInflater.from(activity).inflate(R.layout.regist_fragment, null);
		View me = LayoutInflater.from(activity).inflate(R.layout.content_me, null);
		TypefaceCheckBox box = (TypefaceCheckBox) find(regist, TypefaceCheckBox.class);
		TypefaceTextView label = (TypefaceTextView) find(me, TypefaceTextView.class);
		// The cache is static and keyed by the asset's file name, and it is filled once the
		// layouts above have been inflated.
		Typeface zh = TypefaceTextView.mTypefaces.get("zh.ttf");
		assertNotNull(zh);
		assertNotEquals(Typeface.DEFAULT, zh);
		// The assertSame checks show that both inflated widgets, and one made in code, share the
		// single cached Typeface instance.
		assertSame(zh, box.getTypeface());
		assertSame(zh, label.getTypeface());
		assertSame(zh, new TypefaceTextView(activity).getTypeface());
	}

	/**
	 * The search is depth-first and pre-order: it returns the view itself when it matches,
	 * otherwise the first match among its children, and null when nothing matches.
	 */
	private static View find(View view, Class<?> type) {
		if (type.isInstance(view)) {
			return view;
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				View found = find(group.getChildAt(i), type);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}
}
