/*
 * Exercises the home screen's post lists and the post detail against a local server. It covers
 * paging by lastId, the new-post hint, switching lists through the title popup, the three post
 * caches and their 300-row limit, praise under per-category permissions, deleting, numbered
 * comments, writing a comment with a face and the picture pager. Posts are created by HTTP
 * publish, mostly from a second account, and later calls address them by ids 1, 2 and so on in
 * publish order. Lists show the posts newest first. Cache state is read straight from the DAOs:
 * IsloginDatabaseHelper for the logged-out list, DatabaseHelper for category lists and
 * IsmytieziDatabaseHelper for the user's own posts.
 */
package com.bellanex.sdc;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.bellanex.sdc.datahelper.DatabaseHelper;
import com.bellanex.sdc.datahelper.IsloginDatabaseHelper;
import com.bellanex.sdc.datahelper.IsmytieziDatabaseHelper;
import com.bellanex.sdc.fragments.CommentFragment;
import com.bellanex.sdc.fragments.MeLastUpdateFragment;
import com.bellanex.sdc.model.Message;
import com.bellanex.sdc.model.ResourceMaker;
import com.bellanex.sdc.model.Urils;
import com.bellanex.sdc.model.User;
import com.bellanex.sdc.tasks.ById_deleTask;
import com.bellanex.sdc.widgets.MyGridView;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.velreren.utils.Const2;

import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import sdc.stub.StubServer;

/** Browsing posts and their caches, praise, delete, the post detail, comments, pictures. */
public class PostsTest extends HomeTestBase {
	/** Picks a category in the title's popup, or (-1) "my posts". */
	private static void choose(HomeActivity home, int category) {
		// The title view opens the popup, and Robolectric's latest popup window is taken to be the
		// one just opened.
		shown(home).findViewById(R.id.main_popu).performClick();
		View popup = shadowOf((Application) app()).getLatestPopupWindow().getContentView();
		// A negative category taps the my-posts entry; otherwise the index serves as both position
		// and id of the item click, so index 1 picks the second category.
		if (category < 0) {
			popup.findViewById(R.id.my_tiezi).performClick();
		} else {
			((ListView) popup.findViewById(R.id.main_top_popu)).performItemClick(null, category, category);
		}
		// Idles so the reload started by the choice is under way before the caller waits.
		idle(0);
	}

	/** Logs a reader in; returns the token of another account, the poster. */
	private static String poster() throws Exception {
		loggedIn("reader@sdc.test", "password1");
		return account("poster@sdc.test", "password2").getString("token");
	}

	/**
	 * Polls until the grid shows the expected number of posts, so tests start from a loaded first
	 * page.
	 */
	private HomeActivity homeListing(int posts) {
		HomeActivity home = home();
		waitUntil(() -> posts(home).size() == posts);
		return home;
	}

	@Test
	public void theListPagesByLastIdHintsNewPostsAndShows104() throws Exception {
		String other = poster();
		// Twelve posts exceed one page: the first page holds 10, newest first, so it runs from
		// 帖子12 down to 帖子3.
		for (int i = 1; i <= 12; i++) {
			publish(other, 1, "帖子" + i);
		}
		HomeActivity home = homeListing(10);
		assertEquals(asList("帖子12", "帖子3"), asList(posts(home).get(0), posts(home).get(9)));
		JSONObject plain = serverPosts(other).getJSONObject(0); // a text post sent without media keys
		// With the media keys removed, the parser must still give empty image and video lists
		// rather than fail.
		plain.remove("images");
		plain.remove("videos");
		Message text = ResourceMaker.jsonMessager(new JSONArray().put(plain)).get(0);
		assertEquals(asList("帖子12", 0, 0), asList(text.getContent(), text.getImageListurl().size(), text.getvideoList().size()));
		// A pull up loads posts older than the last one shown, which adds 帖子2 and 帖子1.
		pull(grid(home), true);
		waitUntil(() -> posts(home).size() == 12);
		assertEquals(asList("帖子2", "帖子1"), posts(home).subList(10, 12));
		publish(other, 1, "帖子13");
		// A pull down reloads from the start, and the hint reports the one post that is newer than
		// the previous top.
		pull(grid(home), false);
		waitUntil(() -> posts(home).get(0).equals("帖子13"));
		assertEquals("您获取到1条新帖子", textOf(shown(home), R.id.newTieziHint));

		StubServer.get().reset(); // the server forgets the session
		// With the session gone, the next refresh brings up the expired dialog.
		pull(grid(home), false);
		MeLastUpdateFragment expired = waitForDialog(home, MeLastUpdateFragment.class);
		assertEquals(text(R.string.tokenIsnotEn), textOf(expired.getView(), R.id.update_content));
	}

	@Test
	public void thePopupSwitchesListsAndEachListShowsItsCacheOffline() throws Exception {
		// Posts go into categories 1 and 3 while the app is logged out, and the logged-out home
		// lists both, newest first.
		String other = account("poster@sdc.test", "password2").getString("token");
		publish(other, 1, "图论帖");
		publish(other, 3, "视频区帖");
		HomeActivity loggedOut = home();
		waitUntil(() -> posts(loggedOut).equals(asList("视频区帖", "图论帖")));
		waitUntil(() -> IsloginDatabaseHelper.getInstance(app()).getMessageDao().countOf() == 2);
		choose(loggedOut, 1); // logged out, the popup reloads the list of all posts
		waitUntil(() -> posts(loggedOut).equals(asList("视频区帖", "图论帖")));
		// With NOT_LOGIN_URL failing, a new home shows net_error and then the two posts from the
		// logged-out cache.
		offline("NOT_LOGIN_URL");
		HomeActivity cachedOut = home();
		waitUntil(() -> toasted(R.string.net_error));
		assertEquals(asList("视频区帖", "图论帖"), posts(cachedOut));

		User me = loggedIn("reader@sdc.test", "password1");
		publish(me.getToken(), 4, "我的帖");
		// Logged in, the list shows only the first category's post, so the user's own post in
		// category 4 is absent.
		HomeActivity online = homeListing(1);
		assertEquals(asList("图论帖"), posts(online));
		pull(grid(online), true); // a pull-up first: the switch still refreshes from the start
		waitUntil(() -> !grid(online).isRefreshing());
		choose(online, 1);
		assertEquals("DIY视频区", textOf(shown(online), R.id.main_popu));
		waitUntil(() -> posts(online).equals(asList("视频区帖")));
		choose(online, -1);
		// My posts sets the title to my_tiezi and lists only this user's post.
		assertEquals(text(R.string.my_tiezi), textOf(shown(online), R.id.main_popu));
		waitUntil(() -> posts(online).equals(asList("我的帖")));
		// Both logged-in caches must be written before the addresses fail: one own post, and two
		// posts from the two categories viewed.
		waitUntil(() -> IsmytieziDatabaseHelper.getInstance(app()).getMessageDao().countOf() == 1
				&& DatabaseHelper.getInstance(app()).getMessageDao().countOf() == 2);
		offline("FINDLIST_URI");
		offline("GET_MYTIEZI_URL");
		ShadowToast.reset();
		pull(grid(online), false); // a failed refresh over the shown list ends its pull
		waitUntil(() -> toasted(R.string.net_error) && !grid(online).isRefreshing());
		// After the failed refresh the shown list still holds the own post and is not emptied.
		assertEquals(asList("我的帖"), posts(online));
		ShadowToast.reset();
		// A new home falls back to the category cache, and switching it to my posts falls back to
		// the own-post cache, each after its own net_error.
		HomeActivity cached = home();
		waitUntil(() -> toasted(R.string.net_error));
		assertEquals(asList("图论帖"), posts(cached));
		ShadowToast.reset();
		choose(cached, -1);
		waitUntil(() -> toasted(R.string.net_error));
		assertEquals(asList("我的帖"), posts(cached));
	}

	@Test
	public void aListPickedWhileTheFirstPageStillLoadsIsLoaded() throws Exception {
		User me = loggedIn("author@sdc.test", "password1");
		publish(me.getToken(), 4, "我的帖");
		// Requests to this bound socket never get an answer, so the first page stays loading while
		// the popup choice is made, and my posts must still load.
		try (ServerSocket silent = new ServerSocket(0)) {
			String categoryList = Urils.FINDLIST_URI;
			// FINDLIST_URI is a static field swapped for this test, and the finally block restores
			// it for later tests.
			Urils.FINDLIST_URI = "http://127.0.0.1:" + silent.getLocalPort() + "/";
			try {
				HomeActivity home = home();
				assertTrue(grid(home).isRefreshing());
				choose(home, -1);
				waitUntil(() -> posts(home).equals(asList("我的帖")));
			} finally {
				Urils.FINDLIST_URI = categoryList;
			}
		}
	}

	private static void keptNewest300(RuntimeExceptionDao<Message, Integer> cache) {
		// Waiting for id 305 shows the newest page was merged. The cache must then hold exactly
		// 300 rows, with id 5 gone and id 6 kept.
		waitUntil(() -> cache.idExists(305));
		assertEquals(300, cache.countOf());
		assertFalse(cache.idExists(5));
		assertTrue(cache.idExists(6));
	}

	@Test
	public void eachCacheKeepsOnlyTheNewest300Posts() throws Exception {
		JSONObject login = account("many@sdc.test", "password1");
		// Worked through: each cache is preloaded with ids 1 to 295, and the first page adds 296
		// to 305, which makes 305 rows; keeping 300 drops ids 1 to 5.
		for (int i = 1; i <= 305; i++) {
			publish(login.getString("token"), 1, "帖" + i);
		}
		RuntimeExceptionDao<Message, Integer> loggedOut = IsloginDatabaseHelper.getInstance(app())
				.getMessageDao(), category = DatabaseHelper.getInstance(app()).getMessageDao(),
				own = IsmytieziDatabaseHelper.getInstance(app()).getMessageDao();
		// The row is built as JSON text in single quotes, which org.json accepts, in the shape of
		// this author's category-1 posts.
		String older = "{'cId':1,'uId':" + login.getJSONObject("user").getInt("uId") + ",'gender':'1',"
				+ "'nickname':'many','images':[],'videos':[],'id':";
		for (RuntimeExceptionDao<Message, Integer> cache : asList(loggedOut, category, own)) {
			for (int id = 1; id <= 295; id++) { // cached by an earlier visit
				cache.create(new Message(new JSONObject(older + id + ",'content':'帖" + id + "'}")));
			}
		}
		// The logged-out home trims its cache, then logged in the category list trims its own and
		// the my-posts switch trims the own-post cache.
		home();
		keptNewest300(loggedOut);
		loggedIn("many@sdc.test", "password1");
		HomeActivity home = home();
		keptNewest300(category);
		choose(home, -1);
		keptNewest300(own);
	}

	@Test
	public void aListLeftRightAfterItsPageCameIsStillCached() throws Exception {
		User me = loggedIn("author@sdc.test", "password1");
		publish(me.getToken(), 1, "帖");
		// DatabaseHelper's monitor is held while the activity is destroyed, and the row must still
		// reach the category cache afterwards.
		synchronized (DatabaseHelper.getInstance(app())) { // the cache write waits until the screen is gone
			ActivityController<HomeActivity> left = Robolectric.buildActivity(HomeActivity.class).setup();
			waitUntil(() -> posts(left.get()).size() == 1);
			left.pause().stop().destroy();
		}
		waitUntil(() -> DatabaseHelper.getInstance(app()).getMessageDao().countOf() == 1);
	}

	/** The praise count of post id on the server (ids 1 to n, newest first). */
	private static int praises(String token, int id) throws Exception {
		// The server lists posts newest first, so post id sits at index length minus id; with
		// three posts, id 1 is at index 2.
		JSONArray posts = serverPosts(token);
		return posts.getJSONObject(posts.length() - id).getInt("praiCount");
	}

	private static TextView praise(HomeActivity home) {
		// Idles so the grid lays out before its first child, the newest post, is read.
		idle(0);
		return (TextView) grid(home).getRefreshableView().getChildAt(0).findViewById(R.id.tvpraise);
	}

	@Test
	public void aPostIsPraisedOnceFromListOrDetailAndOnlyWithThePraiseBit() throws Exception {
		String other = poster();
		publish(other, 1, "一");
		publish(other, 1, "二");
		HomeActivity home = homeListing(2);
		// The first child is post 2, the newer of the two.
		TextView praise = praise(home);
		praise.performClick();
		waitUntil(() -> "1".equals(praise.getText().toString()));
		assertEquals(1, praises(other, 2));
		// A second tap is refused locally with hasPraise, and so is a tap after a refresh, so the
		// praised state outlasts the reload.
		praise.performClick();
		assertEquals(text(R.string.hasPraise), toast());
		pull(grid(home), false);
		waitUntil(() -> !grid(home).isRefreshing());
		praise(home).performClick();
		assertEquals(text(R.string.hasPraise), toast());

		// The second row is post 1, and its detail allows one praise that reaches the server.
		TextView detailPraise = (TextView) openPost(home, 1).findViewById(R.id.message_detail_praise);
		detailPraise.performClick();
		waitUntil(() -> "1".equals(detailPraise.getText().toString()));
		assertEquals(1, praises(other, 1));

		publish(other, 1, "三");
		// The permission value stored for category 1 does not allow praising, so the new post
		// there is refused locally and its server count stays 0.
		app().getSharedPreferences("permissions", Context.MODE_PRIVATE).edit()
				.putString("permissions", "[{\"cId\":1,\"permission\":7}]").commit();
		pull(grid(home), false);
		waitUntil(() -> posts(home).get(0).equals("三"));
		praise(home).performClick();
		assertEquals(text(R.string.hasnopermission), toast());
		assertEquals(0, praises(other, 3));
	}

	@Test
	public void aPraiseInMyPostsChecksTheCategoryOfThatPost() throws Exception {
		User me = loggedIn("author@sdc.test", "password1");
		publish(me.getToken(), 4, "资讯帖");
		publish(me.getToken(), 1, "图论帖");
		// Category 1 gets the value refused above and category 4 a different one. The top own post
		// is in category 1, so the refusal shows the check uses that post's category.
		app().getSharedPreferences("permissions", Context.MODE_PRIVATE).edit()
				.putString("permissions", "[{\"cId\":1,\"permission\":7},{\"cId\":4,\"permission\":63}]").commit();
		HomeActivity home = home();
		choose(home, -1);
		waitUntil(() -> posts(home).equals(asList("图论帖", "资讯帖")));
		praise(home).performClick();
		assertEquals(text(R.string.hasnopermission), toast());
	}

	@Test
	public void deletingOnesOwnPostAsksThenRemovesItFromServerListAndCache() throws Exception {
		User me = loggedIn("author@sdc.test", "password1");
		publish(me.getToken(), 1, "留下");
		publish(me.getToken(), 4, "删掉");
		publish(account("poster@sdc.test", "password2").getString("token"), 1, "别人的");
		HomeActivity home = home();
		choose(home, -1);
		waitUntil(() -> posts(home).equals(asList("删掉", "留下")));
		// Post 2 must be in the own-post cache before the delete, so that its removal can be
		// checked.
		RuntimeExceptionDao<Message, Integer> cache = IsmytieziDatabaseHelper.getInstance(app()).getMessageDao();
		waitUntil(() -> cache.idExists(2));
		// The delete button on the first row opens an AlertDialog built on the app's
		// update_content layout.
		grid(home).getRefreshableView().getChildAt(0).findViewById(R.id.tiezi_dele).performClick();
		AlertDialog confirm = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("您确定删除帖子？", textOf(confirm.getWindow().getDecorView(), R.id.update_content));
		confirm.findViewById(R.id.dialog_positive).performClick();
		waitUntil(() -> posts(home).equals(asList("留下")));
		// Deleting removes post 2 from the list, from the own-post cache and from the server.
		assertFalse(cache.idExists(2));
		assertFalse(new JSONObject(call("inter_v1/message_exists.action", "id", "2")).getBoolean("exists"));

		// someone else's post shows no delete button; the server refuses it
		new ById_deleTask(home.getSupportFragmentManager(), home, 3, me.getToken())
				.executeOnExecutor(Const2.LIMITED_TASK_EXECUTOR2);
		// The task is run directly for post 3, and the server's refusal surfaces as the error_405
		// toast while the post stays.
		waitUntil(() -> toasted(R.string.error_405));
		assertTrue(new JSONObject(call("inter_v1/message_exists.action", "id", "3")).getBoolean("exists"));
	}

	/**
	 * Floor labels of the comment rows, such as "#12", in list order.
	 */
	private static List<String> floors(ModulesActivity detail) {
		return rows(comments(detail), R.id.item_comment_id);
	}

	private static List<String> texts(ModulesActivity detail) {
		return rows(comments(detail), R.id.item_comment_content);
	}

	/** Publishes a post of other's with comments 评论1..n and opens it from the home list. */
	private ModulesActivity openPostWithComments(String other, String content, int comments) throws Exception {
		// The post's own author adds every comment, all on post id 1.
		publish(other, 1, content);
		for (int i = 1; i <= comments; i++) {
			comment(other, 1, "评论" + i);
		}
		return openPost(homeListing(1), 0);
	}

	@Test
	public void theDetailShowsNumberedCommentsPagesThemUpReloadsDownAndTellsWhenGone() throws Exception {
		String other = poster();
		// Twelve comments: the first page shows 10, floors #12 down to #3.
		ModulesActivity detail = openPostWithComments(other, "详情帖", 12);
		assertEquals("详情帖", textOf(detail.getWindow().getDecorView(), R.id.tiezi_content));
		assertEquals(10, floors(detail).size());
		assertEquals(asList("#12", "#3"), asList(floors(detail).get(0), floors(detail).get(9)));
		assertEquals("评论12", texts(detail).get(0));
		PullToRefreshListView list = (PullToRefreshListView) detail.findViewById(R.id.pullToRefreshListView);
		// A pull up adds the older #2 and #1.
		pull(list, true);
		waitUntil(() -> floors(detail).size() == 12);
		assertEquals(asList("#2", "#1"), floors(detail).subList(10, 12));
		comment(other, 1, "评论13");
		// A pull down reloads the first page, so the list is back to 10 rows topped by #13.
		pull(list, false);
		waitUntil(() -> texts(detail).indexOf("评论13") == 0);
		assertEquals(asList(10, "#13"), asList(floors(detail).size(), floors(detail).get(0)));

		// Relaunching with the same intent after the delete brings up the gone dialog instead of
		// the post.
		call("inter_v1/message_deleteById.action", "id", "1", "token", other);
		ModulesActivity gone = launch(ModulesActivity.class, detail.getIntent());
		MeLastUpdateFragment dialog = waitForDialog(gone, MeLastUpdateFragment.class);
		assertEquals(text(R.string.hasdeletetiezio), textOf(dialog.getView(), R.id.update_content));

		// Sharing shows a tip, and saving state within its 2 s checks that its timed dismissal
		// passes while in the background.
		detail.findViewById(R.id.message_detail_share).performClick();
		detail.onSaveInstanceState(new android.os.Bundle()); // to the background within the tip's 2 s
		idle(2100);
	}

	@Test
	public void pullingUpUnderAPostWithoutCommentsEndsThePull() throws Exception {
		ModulesActivity detail = openPostWithComments(poster(), "没人评论", 0);
		PullToRefreshListView list = (PullToRefreshListView) detail.findViewById(R.id.pullToRefreshListView);
		pull(list, true);
		waitUntil(() -> !list.isRefreshing());
	}

	@Test
	public void aCommentWithAFaceIsSentStoredAndShownWhenTheDetailReloads() throws Exception {
		String other = poster();
		ModulesActivity detail = openPostWithComments(other, "求评论", 11);
		// Eleven comments: the pull up loads the eleventh, so the new comment will be floor #12.
		pull((PullToRefreshListView) detail.findViewById(R.id.pullToRefreshListView), true);
		waitUntil(() -> floors(detail).size() == 11);
		detail.findViewById(R.id.message_detail_comment).performClick();
		// The comment screen is started for a result, which later drives the detail's reload.
		ShadowActivity.IntentForResult asked = shadowOf(detail).getNextStartedActivityForResult();
		assertEquals(CommentFragment.class, asked.intent.getSerializableExtra(ModulesActivity.FRAGMENT_CLASS));
		ModulesActivity writing = launch(ModulesActivity.class, asked.intent);
		EditText field = (EditText) writing.findViewById(R.id.center_edite);
		// The field filters its input: the appended escaped characters and the one inserted at the
		// start are all dropped, so only 好 remains.
		field.append("好");
		field.append("\uD83D\uDE00");
		field.append("\u2764");
		field.getText().insert(0, "\uD83D\uDE00");
		assertEquals("好", field.getText().toString());
		writing.findViewById(R.id.center_face).performClick();
		ViewPager faces = (ViewPager) writing.findViewById(R.id.viewpager);
		assertEquals(View.VISIBLE, faces.getVisibility());
		// Idles so the face pager creates its first page of grid cells.
		idle(0);
		((GridView) faces.getChildAt(0)).performItemClick(null, 1, 1);
		field.getText().insert(0, "呀");
		// The cursor sits after 呀, so the delete cell removes only that character and keeps the
		// face added by item 1.
		field.setSelection(1);
		((GridView) faces.getChildAt(0)).performItemClick(null, 27, 27); // deletes 呀 only
		// The face's text is entry 1 of the face array, appended after 好.
		String content = "好" + app().getResources().getStringArray(R.array.face)[1];
		assertEquals(content, field.getText().toString());

		// Sends through the options menu item, and a dialog must be showing while the send runs.
		writing.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, new RoboMenuItem(R.id.comment_send));
		assertTrue(org.robolectric.shadows.ShadowDialog.getLatestDialog().isShowing()); // covers the send key while it sends
		waitUntil(() -> toasted(R.string.upload_success));
		assertTrue(writing.isFinishing());
		assertEquals(content, new JSONObject(call("inter_v1/comment_findList.action", "mid", "1", "token",
				other, "lastId", "0")).getJSONArray("comments").getJSONObject(0).getString("content"));
		// Feeding the writer's result back makes the detail reload, and the new comment tops the
		// list at floor #12.
		shadowOf(detail).receiveResult(asked.intent, shadowOf(writing).getResultCode(), null);
		waitUntil(() -> texts(detail).indexOf(content) == 0);
		assertEquals("#12", floors(detail).get(0));
	}

	@Test
	public void tappingAPictureOfAPostOpensThePagerThereWithItsCounter() throws Exception {
		String other = poster();
		// Three one-byte image files are published with the post, and the server lists their urls
		// under images.
		publish(other, 1, "三张图", file("a.jpg", new byte[] { 1 }), file("b.jpg", new byte[] { 2 }),
				file("c.jpg", new byte[] { 3 }));
		HomeActivity home = homeListing(1);
		// Idles so the post's picture grid is laid out before item 1, the second picture, is
		// tapped.
		idle(0);
		((MyGridView) grid(home).getRefreshableView().getChildAt(0).findViewById(R.id.main_gridview))
				.performItemClick(null, 1, 1);
		Intent viewer = waitForStart(home, ViewPagerExampleActivity.class);
		JSONArray images = serverPosts(other).getJSONObject(0).getJSONArray("images");
		List<String> urls = new ArrayList<String>();
		for (int i = 0; i < images.length(); i++) {
			urls.add(images.getJSONObject(i).getString("url"));
		}
		// The viewer gets every image url of the post, in the server's order, under "URL" in the
		// GetTieziFragment bundle.
		assertEquals(urls, viewer.getBundleExtra("GetTieziFragment").getStringArrayList("URL"));
		ViewPagerExampleActivity pager = launch(ViewPagerExampleActivity.class, viewer);
		// The counter shows position plus one over the total: the second of three reads 2/3, and
		// moving to item 2 gives 3/3.
		assertEquals("2/3", textOf(pager.getWindow().getDecorView(), R.id.viewpager_textview));
		((ViewPager) pager.findViewById(R.id.view_pager)).setCurrentItem(2);
		assertEquals("3/3", textOf(pager.getWindow().getDecorView(), R.id.viewpager_textview));
	}
}
