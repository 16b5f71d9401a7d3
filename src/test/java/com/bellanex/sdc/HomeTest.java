/*
 * Drives the home screen in Robolectric against a local HTTP server. It covers tab switching and
 * the centre tab's hand-off to publishing, a fragment inserted into the tab adapter, the category
 * list and its cached fallback, the unread-comment dot, and the find list of apps with its
 * per-user cache. Server state is set up by HTTP calls from other accounts, and click counts are
 * read from StubServer by reflection. Each test acts on views and then polls for the asynchronous
 * result. Cached paths are reached by failing a named address with offline, after which each
 * screen must show the net_error toast.
 */
package com.bellanex.sdc;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListView;
import android.widget.TabHost;

import com.bellanex.sdc.datahelper.FindDatabaseHelper;
import com.bellanex.sdc.fragmentswitch.FragmentArrayPagerAdapter;
import com.bellanex.sdc.fragmentswitch.FragmentSwitcher;
import com.bellanex.sdc.fragments.ContentFindFragment;
import com.bellanex.sdc.fragments.ContentMainFragment;
import com.bellanex.sdc.fragments.ContentMeFragment;
import com.bellanex.sdc.fragments.ContentMessageFragment;
import com.bellanex.sdc.model.Category;
import com.bellanex.sdc.model.User;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;

import sdc.stub.StubServer;

/** The home screen (tabs, categories, push status) and the find list. */
public class HomeTest extends HomeTestBase {
	/**
	 * The four category names in server order; both the publishing hand-off and the cache fallback
	 * must yield exactly this list.
	 */
	private static final List<String> CATEGORIES = asList("图论区", "DIY视频区", "游戏视频区", "资讯区");

	/**
	 * Clicks the tab widget's child at index, then idles so the switch settles before the caller
	 * reads the current fragment.
	 */
	private static void tab(HomeActivity home, int index) {
		((TabHost) home.findViewById(android.R.id.tabhost)).getTabWidget().getChildTabViewAt(index).performClick();
		idle(0);
	}

	/** Taps the centre tab; returns the names of the categories handed to publishing. */
	private static List<String> publishFrom(HomeActivity home) {
		// The centre tab starts ContentcenterActivity instead of switching content, and the
		// categories travel as a Serializable list inside a Bundle extra, both keyed by
		// HomeActivity.CategoryKey.
		home.findViewById(R.id.tabViewCenter).performClick();
		List<String> names = new ArrayList<String>();
		// The extra is only known to be a List, so each element is cast to Category as it is read.
		for (Object c : (List<?>) waitForStart(home, ContentcenterActivity.class)
				.getBundleExtra(HomeActivity.CategoryKey).getSerializable(HomeActivity.CategoryKey)) {
			names.add(((Category) c).getName());
		}
		return names;
	}

	@Test
	public void tabsSwitchTheContentAndTheCentreOpensPublishing() throws Exception {
		loggedIn("home@sdc.test", "password1");
		HomeActivity home = home();
		FragmentSwitcher switcher = (FragmentSwitcher) home.findViewById(R.id.content_switcher);
		// The main fragment is the content shown before any tab is touched.
		assertTrue(switcher.getCurrentFragment() instanceof ContentMainFragment);
		Class<?>[] shown = { ContentMainFragment.class, ContentFindFragment.class, null,
				ContentMessageFragment.class, ContentMeFragment.class };
		// Index 2 is the centre tab, which has no content fragment (null in shown), so the loop
		// skips it; ending on 0 leaves the main fragment current before publishing.
		for (int index : new int[] { 1, 3, 4, 0 }) {
			tab(home, index);
			assertEquals(shown[index], switcher.getCurrentFragment().getClass());
		}
		// Publishing reads the category list that loads asynchronously, so all four must be there
		// before the centre tab is tapped.
		waitUntil(() -> home.getCategorylist().size() == 4);
		assertEquals(CATEGORIES, publishFrom(home));
		// Opening publishing leaves the switcher on the main content.
		assertTrue(switcher.getCurrentFragment() instanceof ContentMainFragment);
	}

	@Test
	@SuppressWarnings("unchecked")
	public void aFragmentInsertedBeforeTheTabsIsShownAtItsPlace() throws Exception {
		HomeActivity home = home();
		// mFragmentAdapter is private, so reflection reaches it; inserting at 0 shifts the
		// existing tabs by one, which is why item 1 now shows the main fragment.
		Field tabs = HomeActivity.class.getDeclaredField("mFragmentAdapter");
		tabs.setAccessible(true);
		Fragment first = new Fragment();
		((FragmentArrayPagerAdapter<Fragment>) tabs.get(home)).insert(first, 0);
		FragmentSwitcher switcher = (FragmentSwitcher) home.findViewById(R.id.content_switcher);
		switcher.setCurrentItem(1);
		assertTrue(switcher.getCurrentFragment() instanceof ContentMainFragment);
		switcher.setCurrentItem(0);
		assertSame(first, switcher.getCurrentFragment());
	}

	@Test
	public void categoriesFallBackToTheCacheWhenTheRequestFails() throws Exception {
		loggedIn("cache@sdc.test", "password1");
		// This first online visit writes the four categories to the cache that the second screen
		// falls back on.
		HomeActivity online = home();
		waitUntil(() -> online.getCategorylist().size() == 4);
		// With the category address failing, a fresh HomeActivity shows net_error yet still hands
		// publishing the same four names, taken from the cache.
		offline("CATEGOORY_URI");
		HomeActivity home = home();
		waitUntil(() -> toasted(R.string.net_error));
		assertEquals(CATEGORIES, publishFrom(home));
	}

	@Test
	public void theMessageDotShowsWhileACommentIsUnread() throws Exception {
		// Another account comments on this user's post, which gives the user an unread comment and
		// so shows the dot.
		User me = loggedIn("dot@sdc.test", "password1");
		publish(me.getToken(), 1, "求评论");
		comment(account("friend@sdc.test", "password2").getString("token"), 1, "沙发");
		View dot = home().findViewById(R.id.tvNewsNum);
		waitUntil(() -> dot.getVisibility() == View.VISIBLE);
		// After this pull of the comment pushes with lastId 0, the dot is expected to turn GONE on
		// a later refresh.
		call("inter_v1/push_commentPull.action", "token", me.getToken(), "lastId", "0");
		waitUntil(() -> dot.getVisibility() == View.GONE); // 10 s later
	}

	/**
	 * The list inside the pull-to-refresh view of whichever fragment is current.
	 */
	private static ListView apps(HomeActivity home) {
		return ((PullToRefreshListView) shown(home).findViewById(R.id.ptr_list)).getRefreshableView();
	}

	/**
	 * Adapter positions count header views, so row is offset by getHeaderViewsCount; a fresh row
	 * view is built through getView, so its button carries the listener the adapter sets.
	 */
	private static void tapButton(ListView apps, int row) {
		apps.getAdapter().getView(apps.getHeaderViewsCount() + row, null, apps).findViewById(R.id.download)
				.performClick();
	}

	/**
	 * Reads the private state field of the server instance and its private clicks map, holding the
	 * state object's monitor while reading. It returns null when appId has no recorded click, and
	 * reflection failures become an AssertionError that fails the test.
	 */
	@SuppressWarnings("unchecked")
	private static Integer clicks(int appId) {
		try { // the stand-in tells no client its click counts: read its state
			Field state = StubServer.class.getDeclaredField("state"), clicks;
			state.setAccessible(true);
			Object data = state.get(StubServer.get());
			(clicks = data.getClass().getDeclaredField("clicks")).setAccessible(true);
			synchronized (data) {
				return ((Map<Integer, Integer>) clicks.get(data)).get(appId);
			}
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	@Test
	public void findListsOpensAndStartsAppsAndShowsTheUsersCache() throws Exception {
		loggedIn("find@sdc.test", "password1");
		// Installs a second app in the shadow package manager with a launcher activity, so the
		// find list sees it as installed and can resolve its start intent.
		PackageInfo weather = new PackageInfo();
		weather.packageName = "sdc.demo.weather";
		weather.applicationInfo = new ApplicationInfo();
		weather.applicationInfo.packageName = weather.packageName;
		weather.applicationInfo.nonLocalizedLabel = "天气速查";
		ShadowPackageManager packages = shadowOf(app().getPackageManager());
		packages.installPackage(weather);
		ResolveInfo launcher = new ResolveInfo();
		launcher.activityInfo = new ActivityInfo();
		launcher.activityInfo.packageName = weather.packageName;
		launcher.activityInfo.name = "sdc.demo.weather.Main";
		// The resolve info is registered for the MAIN/LAUNCHER intent limited to this package.
		packages.addResolveInfoForIntent(new Intent(Intent.ACTION_MAIN)
				.addCategory(Intent.CATEGORY_LAUNCHER).setPackage(weather.packageName), launcher);

		HomeActivity home = home("tab_find");
		ListView apps = apps(home);
		String download = text(R.string.download);
		// Rows 0 and 2 are not installed and offer download; row 1 is the installed package and
		// offers start.
		waitUntil(() -> rows(apps, R.id.download).equals(asList(download, text(R.string.start), download)));
		assertEquals(asList("便签助手", "天气速查", "计步达人"), rows(apps, R.id.findname));
		// The button of an app that is not installed opens its page on the server through a VIEW
		// intent.
		tapButton(apps, 0);
		Intent page = shadowOf(home).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, page.getAction());
		assertEquals(StubServer.get().baseUrl() + "files/app1.html", page.getDataString());
		// The installed app's button starts it, and the server then records one click for app id
		// 2.
		tapButton(apps, 1);
		assertEquals(weather.packageName, shadowOf(home).getNextStartedActivity().getComponent().getPackageName());
		// Comparing from Integer.valueOf(1) keeps the poll from failing while no count is recorded
		// yet and clicks returns null.
		waitUntil(() -> Integer.valueOf(1).equals(clicks(2)));

		// The three apps must be in the find cache before the address is failed.
		waitUntil(() -> FindDatabaseHelper.getInstance(app()).getFindDao().countOf() == 3);
		offline("FINDAPP_URL");
		ListView cached = apps(home("tab_find"));
		waitUntil(() -> toasted(R.string.net_error));
		// TreeSets compare the names without regard to order, since the cached rows are only
		// required to hold the same apps.
		assertEquals(new TreeSet<String>(asList("便签助手", "天气速查", "计步达人")),
				new TreeSet<String>(rows(cached, R.id.findname)));
		// A different user sees none of the first user's cached apps; ShadowToast.reset clears the
		// earlier net_error so the next wait needs a fresh toast.
		loggedIn("other@sdc.test", "password1");
		ShadowToast.reset();
		ListView others = apps(home("tab_find"));
		waitUntil(() -> toasted(R.string.net_error));
		assertEquals(0, rows(others, R.id.findname).size());
	}

	@Test
	public void theFindListLeftRightAfterItsPageCameIsStillCached() throws Exception {
		loggedIn("find@sdc.test", "password1");
		// The activity is destroyed while this lock is held, so the count check after the block
		// shows the write still lands once the screen is gone.
		synchronized (FindDatabaseHelper.getInstance(app())) { // the cache write waits until the screen is gone
			ActivityController<HomeActivity> left = Robolectric.buildActivity(HomeActivity.class).setup();
			((TabHost) left.get().findViewById(android.R.id.tabhost)).setCurrentTabByTag("tab_find");
			waitUntil(() -> rows(apps(left.get()), R.id.findname).size() == 3);
			left.pause().stop().destroy();
		}
		waitUntil(() -> FindDatabaseHelper.getInstance(app()).getFindDao().countOf() == 3);
	}
}
