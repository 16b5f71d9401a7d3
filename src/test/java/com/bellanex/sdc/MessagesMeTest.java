/*
 * Tests the message and Me tabs: received comments and praises with their per-type, per-user
 * cache, the Me profile and its stored copy, the personal page, the version check, logout, the
 * expired-token dialog and the other dialog fragments. Setup runs through server HTTP calls, so
 * most tests start from a post that a second account commented on and praised. Screens are built
 * as HomeActivity or ModulesActivity and read through their fragments' views. Guarded views are
 * tapped through click, which sleeps real time, and dialogs are checked by the text in
 * update_content.
 */
package com.bellanex.sdc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.webkit.WebView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TabHost;

import com.bellanex.sdc.datahelper.CommentDatabaseHelper;
import com.bellanex.sdc.fragments.ContentMeFragment;
import com.bellanex.sdc.fragments.DeleteTieziFragment;
import com.bellanex.sdc.fragments.MeIconTishiFragment;
import com.bellanex.sdc.fragments.MeLastUpdateFragment;
import com.bellanex.sdc.fragments.MeUpdateFragment;
import com.bellanex.sdc.fragments.Message_comment_detailFr;
import com.bellanex.sdc.fragments.MeexistFragment;
import com.bellanex.sdc.fragments.NotLogin_mainFragment;
import com.bellanex.sdc.fragments.PersonIndexFragment;
import com.bellanex.sdc.fragments.PersonInformaFragment;
import com.bellanex.sdc.fragments.Service_Ab_Fragment;
import com.bellanex.sdc.fragments.TieZi_deatailFragment;
import com.bellanex.sdc.model.Item_comment;
import com.bellanex.sdc.model.ResourceMaker;
import com.bellanex.sdc.model.Urils;
import com.bellanex.sdc.model.User;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;
import org.robolectric.shadows.ShadowToast;

import sdc.stub.StubServer;

/** Received comments and praises, the Me tab, the dialogs. */
public class MessagesMeTest extends SdcTest {
	/** Clicks past the app's double-click guard, which takes 2.2 s of the real clock. */
	private static void click(View view) throws InterruptedException {
		// A real sleep, not idling, because the guard counts real time; 2300 ms leaves 100 ms over
		// the guard's window.
		Thread.sleep(2300);
		view.performClick();
	}

	private static String content(DialogFragment dialog) {
		// The dialogs checked here put their message in update_content.
		return textOf(dialog.getView(), R.id.update_content);
	}

	/** The received comments (type 0) or praises (type 1), as the message tab opens them. */
	private static ModulesActivity received(int type) {
		// Builds the intent the message tab sends: the fragment class, a title chosen by type, and
		// the type itself as FRAGMENT_TITLE_DATA; type 0 yields comments and 1 yields praises, as
		// the tests below check.
		return launch(ModulesActivity.class, new Intent(app(), ModulesActivity.class)
				.putExtra(ModulesActivity.FRAGMENT_CLASS, Message_comment_detailFr.class)
				.putExtra(ModulesActivity.FRAGMENT_TITLE_ID, type == 0 ? R.string.me_have_comment : R.string.me_have_praise)
				.putExtra(ModulesActivity.FRAGMENT_TITLE_DATA, type));
	}

	private static ListView list(ModulesActivity screen) {
		// The fragment is found by its simple class name used as tag; its list id comes from the
		// shared library's R, not the app's.
		View root = screen.getSupportFragmentManager().findFragmentByTag("Message_comment_detailFr").getView();
		return ((PullToRefreshListView) root.findViewById(com.velreren.publicLib.R.id.ptr_list)).getRefreshableView();
	}

	private static ListAdapter rows(ModulesActivity screen) {
		// The list carries header views, so the adapter is a HeaderViewListAdapter; unwrapping it
		// keeps counts and positions free of headers.
		return ((HeaderViewListAdapter) list(screen).getAdapter()).getWrappedAdapter();
	}

	private static View row(ModulesActivity screen, int position) {
		// Builds a fresh view for the position rather than reading an on-screen child, so rows
		// need not be laid out.
		return rows(screen).getView(position, null, list(screen));
	}

	/** An owner's post (id 1) that fan commented and praised; the owner is the stored user. */
	private static User ownerWithCommentAndPraise() throws Exception {
		// The owner publishes first, and the later calls address that post as mid 1. Fan's comment
		// and praise give exactly one received comment and one received praise.
		User owner = loggedIn("owner@sdc.test", "password1");
		call("inter_v1/message/publish.action", "cId", "1", "content", "周末去爬山了", "token", owner.getToken());
		String fan = account("fan@sdc.test", "password2").getString("token");
		call("inter_v1/comment_comment.action", "mid", "1", "content", "风景真好", "token", fan);
		call("inter_v1/praise_praise.action", "mid", "1", "token", fan);
		return owner;
	}

	@Test
	public void theMessageTabListsReceivedCommentsWhoseRowsOpenThePostOrSayItIsGone() throws Exception {
		User owner = ownerWithCommentAndPraise();
		HomeActivity home = home("tab_message");
		// click rather than performClick, because this entry sits behind the double-click guard.
		click(home.findViewById(R.id.content_message_comment_linear));
		Intent next = waitForStart(home, ModulesActivity.class);
		assertEquals(Message_comment_detailFr.class, next.getSerializableExtra(ModulesActivity.FRAGMENT_CLASS));
		ModulesActivity comments = launch(ModulesActivity.class, next);
		waitUntil(() -> rows(comments).getCount() == 1);
		View row = row(comments, 0);
		// The name column joins the commenter's nickname with the fixed comment_my_tiezi suffix.
		assertEquals("fan" + text(R.string.comment_my_tiezi), textOf(row, R.id.message_name));
		assertEquals("风景真好", textOf(row, R.id.message_com_detail));
		JSONArray page = new JSONObject(call("inter_v1/push_commentPull.action", "token", owner.getToken(),
				"lastId", "0")).getJSONArray("pushNews"); // a page near the 300 cap is read 5 at most
		// jsonMessComment parses the raw push page with a limit of 5, and the one push must yield
		// one item.
		assertEquals(1, ResourceMaker.jsonMessComment(page, 5).size());

		// A row whose post still exists opens the post detail, and the comment item it carries
		// holds the post's id.
		click(row);
		Intent post = waitForStart(comments, ModulesActivity.class);
		assertEquals(TieZi_deatailFragment.class, post.getSerializableExtra(ModulesActivity.FRAGMENT_CLASS));
		assertEquals(1, ((Item_comment) post.getSerializableExtra(ModulesActivity.FRAGMENT_ITEM)).getmId());

		// Once the post is deleted on the server, the same row opens the gone dialog instead of
		// the detail.
		call("inter_v1/message_deleteById.action", "id", "1", "token", owner.getToken());
		click(row);
		MeLastUpdateFragment gone = waitForDialog(comments, MeLastUpdateFragment.class);
		assertEquals(text(R.string.hasdeletetiezio), content(gone));
		// The exist button dismisses the dialog, leaving the fragment without one.
		gone.getView().findViewById(R.id.exist).performClick();
		idle(0);
		assertNull(gone.getDialog());
	}

	@Test
	public void withoutAnAnswerTheListsComeFromTheCacheOfTheirTypeAndUser() throws Exception {
		ownerWithCommentAndPraise();
		// Both lists load online first so that each type is written to the cache; cached(type)
		// counts rows by the comment_praise column.
		ModulesActivity online = received(0);
		waitUntil(() -> rows(online).getCount() == 1);
		ModulesActivity praisesOnline = received(1);
		waitUntil(() -> rows(praisesOnline).getCount() == 1);
		assertEquals("fan" + text(R.string.praise_my_tiezi), textOf(row(praisesOnline, 0), R.id.message_name));
		waitUntil(() -> cached(0) == 1 && cached(1) == 1);

		// With both pull addresses failing, each list shows net_error and then only its own type's
		// cache: the comment row shows the comment text, the praise row shows the post's content.
		offline("COMMENTPULL", "PRAISEPULL");
		ModulesActivity offline = receivedOffline(0);
		assertEquals(1, rows(offline).getCount());
		assertEquals("风景真好", textOf(row(offline, 0), R.id.message_com_detail));
		ModulesActivity praisesOffline = receivedOffline(1);
		assertEquals(1, rows(praisesOffline).getCount());
		assertEquals("周末去爬山了", textOf(row(praisesOffline, 0), R.id.message_com_detail));

		// The cache is kept per user, so another login shows no rows.
		loggedIn("other@sdc.test", "password3");
		assertEquals(0, rows(receivedOffline(0)).getCount());
	}

	@Test
	public void aListLeftRightAfterItsPageCameIsStillCached() throws Exception {
		ownerWithCommentAndPraise();
		// No FRAGMENT_TITLE_DATA is passed, and the later cached(0) check shows the list loaded as
		// comments. The screen is destroyed inside the lock, so the write can only finish after
		// teardown.
		synchronized (CommentDatabaseHelper.getInstance(app())) { // the cache write waits until the screen is gone
			ActivityController<ModulesActivity> left = Robolectric.buildActivity(ModulesActivity.class, new Intent(app(),
					ModulesActivity.class).putExtra(ModulesActivity.FRAGMENT_CLASS, Message_comment_detailFr.class)).setup();
			waitUntil(() -> rows(left.get()).getCount() == 1);
			left.pause().stop().destroy();
		}
		waitUntil(() -> cached(0) == 1);
	}

	/**
	 * Counts cached rows of one type through the query builder; a SQLException becomes an
	 * AssertionError so the poll fails at once.
	 */
	private static long cached(int type) {
		try {
			return CommentDatabaseHelper.getInstance(app()).getMessageDao()
					.queryBuilder().where().eq("comment_praise", type).countOf();
		} catch (java.sql.SQLException e) {
			throw new AssertionError(e);
		}
	}

	private static ModulesActivity receivedOffline(int type) {
		// Toasts are reset first so that a net_error left by an earlier screen cannot satisfy the
		// wait below.
		ShadowToast.reset();
		ModulesActivity screen = received(type);
		waitUntil(() -> text(R.string.net_error).equals(toast()));
		return screen;
	}

	@Test
	public void theMeTabShowsTheProfileFromTheServerAndTheHeadIconTip() throws Exception {
		loggedIn("profile@sdc.test", "password1");
		HomeActivity home = home("tab_me");
		waitUntil(() -> "profile".equals(textOf(home.getWindow().getDecorView(), R.id.me_nicename)));
		// The profile is also stored in shared preferences under ContentMeFragment.KEY, used as
		// both file name and key, and the stored text holds the email.
		assertTrue(app().getSharedPreferences(ContentMeFragment.KEY, Context.MODE_PRIVATE)
				.getString(ContentMeFragment.KEY, "").contains("profile@sdc.test"));

		home.findViewById(R.id.me_heardImage).performClick();
		MeIconTishiFragment tip = waitForDialog(home, MeIconTishiFragment.class);
		assertEquals(text(R.string.me_icon_not_change), content(tip));
		// The tip closes itself after about 2 s, so 2100 ms of idling must leave it without a
		// dialog.
		idle(2100);
		assertNull(tip.getDialog());

		home.findViewById(R.id.me_heardImage).performClick();
		// A second tip is left open while the activity saves state, and its timed dismissal must
		// then pass without an exception.
		home.onSaveInstanceState(new android.os.Bundle()); // to the background within the tip's 2 s
		idle(2100);
	}

	@Test
	public void thePersonalPageOpensWithAUserCentreTokenAndBackReloadsTheProfile() throws Exception {
		loggedIn("page@sdc.test", "password1");
		HomeActivity home = home("tab_me");
		waitUntil(() -> "page".equals(textOf(home.getWindow().getDecorView(), R.id.me_nicename)));
		home.findViewById(R.id.me_pesonInfor).performClick();
		Intent next = waitForStart(home, ModulesActivity.class);
		assertEquals(PersonIndexFragment.class, next.getSerializableExtra(ModulesActivity.FRAGMENT_CLASS));
		ModulesActivity page = launch(ModulesActivity.class, next);
		View web = page.getSupportFragmentManager().findFragmentByTag("PersonIndexFragment").getView();
		String url = shadowOf((WebView) web).getLastLoadedUrl();
		// The page loads the user-centre index with the token as a query parameter; 7 is the
		// length of "?token=", so the substring is the bare token.
		assertTrue(url, url.startsWith(Urils.TOUCENTER_INDEX + "?token="));
		String token = url.substring(url.indexOf("?token=") + 7);
		// The server must resolve the extracted token to this account.
		assertTrue(call("interface/user_toIndex.action", "token", token).contains("page@sdc.test"));

		// Back sets RESULT_OK. The stored profile is then cleared, and feeding that result to home
		// must store the profile again, which shows the result triggers a reload.
		page.onBackPressed();
		assertEquals(Activity.RESULT_OK, shadowOf(page).getResultCode());
		app().getSharedPreferences(ContentMeFragment.KEY, Context.MODE_PRIVATE).edit().clear().commit();
		shadowOf(home).receiveResult(next, Activity.RESULT_OK, null);
		waitUntil(() -> app().getSharedPreferences(ContentMeFragment.KEY, Context.MODE_PRIVATE)
				.getString(ContentMeFragment.KEY, "").contains("page@sdc.test"));
	}

	@Test
	public void theVersionCheckSaysLatestOrOffersTheNewVersion() throws Exception {
		loggedIn("version@sdc.test", "password1");
		HomeActivity home = home("tab_me");
		View check = home.findViewById(R.id.me_versionInfor);
		// With the server's default versions the check reports the latest version, and the dialog
		// removes itself after about 2 s.
		check.performClick();
		MeUpdateFragment latest = waitForDialog(home, MeUpdateFragment.class);
		assertEquals(text(R.string.last_newversion), content(latest));
		idle(2100);
		assertFalse(latest.isAdded());

		// With these versions set on the server, the check offers an update and shows the extra
		// me_linear row.
		StubServer.get().setVersions(1001, 1000);
		check.performClick();
		MeUpdateFragment offer = waitForDialog(home, MeUpdateFragment.class);
		assertEquals(text(R.string.to_newversion), content(offer));
		assertEquals(View.VISIBLE, offer.getView().findViewById(R.id.me_linear).getVisibility());
	}

	@Test
	public void loggingOutAsksThenOpensTheLandingLoggedOut() throws Exception {
		loggedIn("leaving@sdc.test", "password1");
		HomeActivity home = home("tab_me");
		// Confirming logout clears the login, finishes home and opens the logged-out landing in
		// OldModulesActivity.
		home.findViewById(R.id.me_exsist).performClick();
		MeexistFragment ask = waitForDialog(home, MeexistFragment.class);
		assertEquals(text(R.string.en_exist), content(ask));
		ask.getView().findViewById(R.id.dialog_positive).performClick();
		Intent next = waitForStart(home, OldModulesActivity.class);
		assertEquals(NotLogin_mainFragment.class, next.getSerializableExtra(OldModulesActivity.FRAGMENT_CLASS));
		assertFalse(User.isLogin(app()));
		assertTrue(home.isFinishing());
	}

	@Test
	public void anUnknownTokenShowsTheExpiredDialogWhoseButtonLogsOut() throws Exception {
		loggedIn("stale@sdc.test", "password1");
		// Resetting the server leaves the stored token unknown, so home's first request brings up
		// the expired dialog, whose button logs out the same way.
		StubServer.get().reset();
		HomeActivity home = home();
		MeLastUpdateFragment expired = waitForDialog(home, MeLastUpdateFragment.class);
		assertEquals(text(R.string.tokenIsnotEn), content(expired));
		expired.getView().findViewById(R.id.exist).performClick();
		Intent next = waitForStart(home, OldModulesActivity.class);
		assertEquals(NotLogin_mainFragment.class, next.getSerializableExtra(OldModulesActivity.FRAGMENT_CLASS));
		assertFalse(User.isLogin(app()));
	}

	/**
	 * Shows a dialog fragment directly on host, tagged by its simple class name. A non-null
	 * service is passed as the "service" argument, which for MeLastUpdateFragment with "403"
	 * changes the title, as the test checks.
	 */
	private static <T extends DialogFragment> T show(FragmentActivity host, T dialog, String service) {
		if (service != null) {
			android.os.Bundle args = new android.os.Bundle();
			args.putString("service", service);
			dialog.setArguments(args);
		}
		dialog.show(host.getSupportFragmentManager(), dialog.getClass().getSimpleName());
		idle(0);
		return dialog;
	}

	@Test
	public void theOtherDialogsOpenAndDeletePostsConfirmLogsOut() throws Exception {
		loggedIn("dialogs@sdc.test", "password1");
		// AccountTest.landing supplies an OldModulesActivity to host dialogs that need no home
		// screen.
		OldModulesActivity host = AccountTest.landing();
		MeLastUpdateFragment forbidden = show(host, new MeLastUpdateFragment(), "403");
		assertEquals(text(R.string.weiciyuan_to_newversion), textOf(forbidden.getView(), R.id.update_title));
		assertEquals(text(R.string.last_newversion), content(forbidden));
		assertEquals(text(R.string.Server_maintenance), content(show(host, new Service_Ab_Fragment(), null)));
		assertEquals(text(R.string.me_icon_not_change), content(show(host, new PersonInformaFragment(), null)));

		// DeleteTieziFragment asks the en_exist question, and its positive button logs out, opens
		// the logged-out landing in a ModulesActivity and finishes the host.
		DeleteTieziFragment confirm = show(host, new DeleteTieziFragment(), null);
		assertEquals(text(R.string.en_exist), content(confirm));
		confirm.getView().findViewById(R.id.dialog_positive).performClick();
		Intent next = waitForStart(host, ModulesActivity.class);
		assertEquals(NotLogin_mainFragment.class, next.getSerializableExtra(ModulesActivity.FRAGMENT_CLASS));
		assertFalse(User.isLogin(app()));
		assertTrue(host.isFinishing());
	}
}
