/*
 * Drives the publish screen under Robolectric against the stub server, checking that picked
 * pictures or one picked video upload with a post, that each category type runs its own checks
 * before sending, that a send history in shared preferences holds back fast posting, that stored
 * permissions filter the offered categories, and that the face panel inserts and renders names. A
 * Device provider answers the screen's picture and video queries from rows that a test fills after
 * device() and before opening the screen. Tests follow one order: open the screen, with
 * centreFromHome or centre; tap to get a chooser intent and launch it with chooser; pick; then
 * return with back, which delivers the chooser's intent to the same screen. Results are checked by
 * asking the server for the user's own posts.
 */
package com.bellanex.sdc;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TabHost;

import com.bellanex.sdc.fragments.ContentCenterFragment;
import com.bellanex.sdc.fragments.ImageBucketChooseFragment;
import com.bellanex.sdc.fragments.VideoChooseFragment;
import com.bellanex.sdc.model.Category;
import com.bellanex.sdc.model.ResourceMaker;
import com.bellanex.sdc.model.SmilerParse;
import com.bellanex.sdc.model.User;
import com.bellanex.sdc.util.PControler3;
import com.velreren.utils.Const2;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.RandomAccessFile;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowViewGroup;

import sdc.stub.StubServer;

/** Publishing, picking pictures, picking a video, faces and the publish rules. */
public class PublishTest extends SdcTest {
	/** The device's media store: answers MediaStore's picture and video queries from rows. */
	public static class Device extends ContentProvider {
		/**
		 * Each row is {_id, _data, third field}; the third field is returned for any column other
		 * than those two, so one row serves both bucket and title queries.
		 */
		final List<String[]> images = new ArrayList<String[]>(), videos = new ArrayList<String[]>();

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			// Only the two external-content URIs are answered; any other URI gets a null cursor.
			List<String[]> rows = uri.equals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI) ? images
					: uri.equals(MediaStore.Video.Media.EXTERNAL_CONTENT_URI) ? videos : null;
			if (rows == null) {
				return null;
			}
			// The cursor's columns follow the caller's projection, so the order of values in each
			// row must follow it too.
			MatrixCursor cursor = new MatrixCursor(projection);
			for (String[] row : rows) { // {_id, _data, bucket or title}
				Object[] values = new Object[projection.length];
				for (int i = 0; i < projection.length; i++) {
					// Example: projection {"_id", "_data", "x"} with row {"1", "/p/a.png", "相机"}
					// adds {"1", "/p/a.png", "相机"}, and projection {"x", "_id"} adds {"相机", "1"}.
					values[i] = projection[i].equals("_id") ? row[0] : projection[i].equals("_data") ? row[1] : row[2];
				}
				cursor.addRow(values);
			}
			return cursor;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	private static Device device() {
		// Registered under the "media" authority, which MediaStore content URIs use, so the
		// screen's resolver queries reach this provider.
		return Robolectric.buildContentProvider(Device.class).create("media").get();
	}

	private static File picture(String name, int color) throws Exception {
		// A 40 by 30 bitmap of one colour, so pixel (0, 0) of a decoded thumbnail can be compared
		// with the colour given here.
		Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(color);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		return file(name, out.toByteArray());
	}

	/** Home's centre tab, once the categories have loaded: the publish screen it starts. */
	private static ActivityController<ContentcenterActivity> centreFromHome() {
		ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class).setup();
		// Home has to have categories before its centre tab is tapped; the picture test then
		// expects the first one to show and to be cached.
		waitUntil(() -> home.get().getCategorylist().size() > 0);
		home.get().findViewById(R.id.tabViewCenter).performClick();
		Intent intent = waitForStart(home.get(), ContentcenterActivity.class);
		home.pause().stop().destroy(); // ends Home's 10 s polling
		return publishScreen(intent);
	}

	/** The publish screen started as Home starts it, with these categories. */
	private static ActivityController<ContentcenterActivity> centre(Category... categories) {
		// The category list travels inside a Bundle that is itself stored under CategoryKey, and
		// the list sits under that same key inside it.
		Intent intent = new Intent(app(), ContentcenterActivity.class);
		Bundle extras = new Bundle();
		ArrayList<Category> list = new ArrayList<Category>();
		for (Category c : categories) {
			list.add(c);
		}
		extras.putSerializable(HomeActivity.CategoryKey, list);
		intent.putExtra(HomeActivity.CategoryKey, extras);
		return publishScreen(intent);
	}

	private static ActivityController<ContentcenterActivity> publishScreen(Intent intent) {
		ActivityController<ContentcenterActivity> centre = Robolectric.buildActivity(ContentcenterActivity.class, intent).setup();
		// Every action helper here ends with idle(0), so callers read views only after it has run.
		idle(0);
		return centre;
	}

	/** The category popup's offered names; picks name when it is not null. */
	private static List<String> categories(ContentcenterActivity centre, String name) {
		// Tapping the category field opens a popup, read back as the application's latest popup
		// window.
		centre.findViewById(R.id.certer_category).performClick();
		ListView list = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.center_popu_listview);
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			names.add(((Category) list.getAdapter().getItem(i)).getName());
			// Matching rows are clicked but the loop goes on, so the returned list always holds
			// every offered name; a null name never matches.
			if (names.get(i).equals(name)) {
				list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
			}
		}
		idle(0);
		return names;
	}

	private static GridView grid(ContentcenterActivity centre) {
		return (GridView) centre.findViewById(R.id.gridview);
	}

	private static void click(AdapterView<?> view, int position) {
		// A fresh item view is built for the click, and the position doubles as the row id.
		view.performItemClick(view.getAdapter().getView(position, null, view), position, position);
		idle(0);
	}

	/** The chooser that the publish screen started, launched. */
	private static ModulesActivity chooser(ContentcenterActivity centre, Class<?> fragment, int count) {
		Intent intent = waitForStart(centre, ModulesActivity.class);
		assertEquals(fragment, intent.getSerializableExtra(ModulesActivity.FRAGMENT_CLASS));
		// A negative count skips the check on the count passed to the chooser; the video chooser
		// is opened with -1.
		if (count >= 0) {
			assertEquals(count, intent.getIntExtra(ModulesActivity.FRAGMENT_TITLE_DATA, -1));
		}
		return launch(ModulesActivity.class, intent);
	}

	/** The singleTask publish screen brought back with the chooser's intent. */
	private static void back(ActivityController<ContentcenterActivity> centre, ModulesActivity from) {
		Intent intent = waitForStart(from, ContentcenterActivity.class);
		// The publish screen is singleTask, so it is paused, handed the chooser's intent as a new
		// intent, then resumed, rather than started again.
		centre.pause().newIntent(intent).resume();
		idle(0);
	}

	private static void type(ContentcenterActivity centre, String text) {
		((EditText) centre.findViewById(R.id.center_edite)).setText(text);
	}

	private static void send(ContentcenterActivity centre) {
		centre.findViewById(R.id.center_finish).performClick();
		idle(0);
	}

	private static JSONArray ownPosts(User user) throws Exception {
		// lastId "0" asks for the list from the start; tests only compare its length and first
		// entries.
		return new JSONObject(call("inter_v1/user_findList.action", "token", user.getToken(), "lastId", "0"))
				.getJSONArray("messages");
	}

	private static byte[] fetch(String url) throws Exception {
		return StubServer.readAll(new URL(url).openStream());
	}

	@Test
	public void picturesPickedFromAnAlbumUploadWithThePostAndHomeOpensOnItsCategory() throws Exception {
		User user = loggedIn("pics@sdc.test", "password1");
		Device device = device();
		// Files 0 and 2 share the album 相机 and file 1 is alone in 截图, so the first album holds two
		// pictures and picking both must upload files 0 and 2 in that order.
		File[] files = { picture("a.png", Color.RED), picture("b.png", Color.GREEN), picture("c.png", Color.BLUE) };
		device.images.add(new String[] { "1", files[0].getPath(), "相机" });
		device.images.add(new String[] { "2", files[1].getPath(), "截图" });
		device.images.add(new String[] { "3", files[2].getPath(), "相机" });

		ActivityController<ContentcenterActivity> centre = centreFromHome();
		assertEquals("图论区", textOf(centre.get().getWindow().getDecorView(), R.id.certer_category));
		assertEquals("图论区", PControler3.getCategorydata(centre.get()).get(0).getName()); // as Home cached it
		// With nothing picked the grid holds only the add cell.
		assertEquals(1, grid(centre.get()).getCount());
		click(grid(centre.get()), 0);
		// 9 is the number of pictures that may still be picked while none are held.
		ModulesActivity chooser = chooser(centre.get(), ImageBucketChooseFragment.class, 9);
		View screen = chooser.getWindow().getDecorView();
		ListView albums = (ListView) screen.findViewById(R.id.bucket_list);
		assertEquals(2, albums.getAdapter().getCount());
		View album = albums.getAdapter().getView(0, null, albums);
		assertEquals("相机", textOf(album, R.id.bucket_name));
		assertEquals(app().getString(R.string.bucket_count, 2), textOf(album, R.id.bucket_count));
		click(albums, 0);
		GridView pictures = (GridView) screen.findViewById(R.id.bucket_grid);
		assertEquals(2, pictures.getAdapter().getCount());
		click(pictures, 0);
		click(pictures, 1);
		assertEquals(app().getString(R.string.bucket_done, 2, 9), textOf(screen, R.id.bucket_done));
		screen.findViewById(R.id.bucket_done).performClick();
		assertTrue(chooser.isFinishing());
		back(centre, chooser);

		// Two pictures plus the add cell make three cells.
		assertEquals(3, grid(centre.get()).getCount());
		ImageView first = (ImageView) grid(centre.get()).getAdapter().getView(0, null, grid(centre.get()))
				.findViewById(R.id.item_grid_image);
		// Thumbnails load off the main thread, so the test waits for a bitmap before reading its
		// first pixel, which must be red from file 0.
		waitUntil(() -> first.getDrawable() instanceof BitmapDrawable);
		assertEquals(Color.RED, ((BitmapDrawable) first.getDrawable()).getBitmap().getPixel(0, 0));
		type(centre.get(), "今天拍的两张照片");
		((EditText) centre.get().findViewById(R.id.center_edite)).append("\u2764");
		((EditText) centre.get().findViewById(R.id.center_edite)).getText().insert(0, "\u2764");
		centre.get().findViewById(R.id.center_finish).performClick();
		assertTrue(ShadowDialog.getLatestDialog().isShowing()); // covers the send button while the post uploads
		Intent home = waitForStart(centre.get(), HomeActivity.class);
		// Home is reopened with "1", the cId of 图论区, the category the post went to.
		assertEquals("1", home.getStringExtra("CID"));
		assertEquals(text(R.string.upload_success), toast());
		JSONArray posts = ownPosts(user);
		assertEquals(1, posts.length());
		assertEquals(1, posts.getJSONObject(0).getInt("cId"));
		assertEquals("今天拍的两张照片", posts.getJSONObject(0).getString("content"));
		JSONArray images = posts.getJSONObject(0).getJSONArray("images");
		assertEquals(2, images.length());
		assertArrayEquals(Files.readAllBytes(files[0].toPath()), fetch(images.getJSONObject(0).getString("url")));
		assertArrayEquals(Files.readAllBytes(files[2].toPath()), fetch(images.getJSONObject(1).getString("url")));
	}

	@Test
	public void oneMp4PickedFromTheDeviceUploadsWithAVideoCategoryPost() throws Exception {
		User user = loggedIn("video@sdc.test", "password1");
		// 图论区 left out: the first category offered is DIY视频区, video and text
		app().getSharedPreferences("permissions", Context.MODE_PRIVATE).edit().putString("permissions",
				"[{\"cId\":1,\"permission\":16},{\"cId\":3,\"permission\":23},{\"cId\":5,\"permission\":23},"
						+ "{\"cId\":4,\"permission\":23}]").commit();
		// A sparse file of 51 × 1024 × 1024 = 53,477,376 bytes; its length is set without writing
		// data, so a size check sees a large file at no cost.
		File big = file("big.mp4", new byte[0]);
		RandomAccessFile sparse = new RandomAccessFile(big, "rw");
		sparse.setLength(51L * 1024 * 1024);
		sparse.close();
		File avi = file("clip.avi", "avi".getBytes("UTF-8"));
		File mp4 = file("clip.mp4", "a small mp4 clip".getBytes("UTF-8"));
		Device device = device();
		device.videos.add(new String[] { "1", big.getPath(), "big" });
		device.videos.add(new String[] { "2", avi.getPath(), "clip" });
		device.videos.add(new String[] { "3", mp4.getPath(), "clip" });

		ActivityController<ContentcenterActivity> centre = centreFromHome();
		// With 图论区 absent from the stored permissions, the first category shown is DIY视频区, which
		// shows the video box and text field but no picture grid.
		assertEquals("DIY视频区", textOf(centre.get().getWindow().getDecorView(), R.id.certer_category));
		assertEquals(View.VISIBLE, centre.get().findViewById(R.id.center_video).getVisibility());
		assertEquals(View.VISIBLE, centre.get().findViewById(R.id.center_edite).getVisibility());
		assertEquals(View.GONE, grid(centre.get()).getVisibility());
		centre.get().findViewById(R.id.videoimag).performClick();
		ModulesActivity chooser = chooser(centre.get(), VideoChooseFragment.class, -1);
		RecyclerView videos = (RecyclerView) chooser.findViewById(R.id.card_recycler_view);
		assertEquals(3, videos.getAdapter().getItemCount());
		View next = chooser.findViewById(R.id.next);
		// Taps, in order: the large file, expecting the too-big toast; the .avi, expecting
		// videoiscorrect; the mp4, which enables next; then the .avi again, expecting hasonevideo
		// because a video is already held.
		int[] picks = { 0, 1, 2, 1 };
		int[] toasts = { R.string.videoistooBig, R.string.videoiscorrect, 0, R.string.hasonevideo };
		for (int i = 0; i < picks.length; i++) {
			videos.findViewHolderForAdapterPosition(picks[i]).itemView.performClick();
			idle(0);
			if (toasts[i] != 0) {
				assertEquals(text(toasts[i]), toast());
			} else {
				assertTrue(next.isEnabled());
			}
		}
		// A fresh holder bound to position 2 must still show the check box, so the choice comes
		// from adapter state and not from the tapped view.
		RecyclerView.ViewHolder cell = videos.getAdapter().createViewHolder(videos, 0);
		videos.getAdapter().bindViewHolder(cell, 2); // a recycled cell shows the picked video
		assertEquals(R.drawable.check_box,
				shadowOf(((ImageView) cell.itemView.findViewById(R.id.imag_choose)).getDrawable()).getCreatedFromResId());
		assertTrue(next.isEnabled());
		next.performClick();
		// Once next is pressed it is disabled.
		assertFalse(next.isEnabled());
		back(centre, chooser);

		// The picked video shows its delete mark on the publish screen.
		assertEquals(View.VISIBLE, centre.get().findViewById(R.id.center_video).findViewById(R.id.imag_dele).getVisibility());
		send(centre.get());
		// "3" is the cId of DIY视频区, passed to Home after sending.
		assertEquals("3", waitForStart(centre.get(), HomeActivity.class).getStringExtra("CID"));
		JSONArray posts = ownPosts(user);
		assertEquals(1, posts.length());
		assertEquals(3, posts.getJSONObject(0).getInt("cId"));
		JSONArray uploaded = posts.getJSONObject(0).getJSONArray("videos");
		assertEquals(1, uploaded.length());
		assertArrayEquals(Files.readAllBytes(mp4.toPath()), fetch(uploaded.getJSONObject(0).getString("url")));
	}

	@Test
	public void eachCategoryTypeHasItsOwnChecksBeforeSending() throws Exception {
		User user = loggedIn("rules@sdc.test", "password1");
		// The screen opens on 资讯区, the first category given, which hides the picture grid.
		ContentcenterActivity centre = centre(new Category(4, "资讯区", 2), new Category(1, "图论区", 3),
				new Category(3, "DIY视频区", 6)).get();
		assertEquals(View.GONE, grid(centre).getVisibility());
		// Empty text, seven characters and 1001 'x' characters hit, in turn, the empty,
		// under-eight and over-1000 checks; the last string is built by turning 1001 NUL chars
		// into 'x'.
		String[] texts = { "", "七个字的内容啊", new String(new char[1001]).replace('\0', 'x') };
		int[] toasts = { R.string.input_isnot_null, R.string.less_input_8, R.string.length_more1000 };
		for (int i = 0; i < texts.length; i++) {
			type(centre, texts[i]);
			send(centre);
			assertEquals(text(toasts[i]), toast());
		}
		// A picture category with no picture held refuses with no_imag; a video category with no
		// video, with hasnevideo.
		categories(centre, "图论区");
		send(centre);
		assertEquals(text(R.string.no_imag), toast());
		categories(centre, "DIY视频区");
		send(centre);
		assertEquals(text(R.string.hasnevideo), toast());
		// Gives any upload a second to reach the server; none of the refused sends may have
		// posted.
		idle(1000);
		assertEquals(0, ownPosts(user).length());
	}

	@Test
	public void aFourthPostWithinTwoMinutesOfTheFirstIsHeldBack() throws Exception {
		User user = loggedIn("fast@sdc.test", "password1");
		long now = System.currentTimeMillis();
		Category text = new Category(4, "资讯区", 2);
		ContentcenterActivity centre = centre(text).get();
		// Three earlier sends at 60, 30 and 10 seconds before now, all within two minutes, so this
		// fourth send is refused with a toast.
		number(now - 60000, now - 30000, now - 10000);
		type(centre, "八个字的一条内容");
		send(centre);
		assertEquals("你的手速太快了次元酱反应不过来惹", toast());

		// Now the oldest is 150 seconds old, past two minutes: the send goes ahead.
		number(now - 150000, now - 30000, now - 10000);
		send(centre);
		waitForStart(centre, HomeActivity.class);
		String[] sent = number().split(",");
		assertEquals(3, sent.length);
		// The oldest entry is dropped and the new time appended, so the list keeps three entries,
		// the first two being the 30- and 10-second-old sends.
		assertEquals((now - 30000) + "," + (now - 10000), sent[0] + "," + sent[1]);
		assertEquals(1, ownPosts(user).length());

		// three posts, the last one over two minutes ago: the history is cleared and the post goes
		number(now - 200000, now - 190000, now - 130000);
		centre = centre(text).get();
		type(centre, "又过了好一会儿再发");
		send(centre);
		waitForStart(centre, HomeActivity.class);
		// The cleared history holds only this send's time.
		assertEquals(1, number().split(",").length);
		assertEquals(2, ownPosts(user).length());
	}

	@Test
	public void leavingTheScreenWhileThePostUploadsEndsQuietly() throws Exception {
		User user = loggedIn("leave@sdc.test", "password1");
		ActivityController<ContentcenterActivity> centre = centre(new Category(4, "资讯区", 2));
		type(centre.get(), "走之前发的一条内容");
		centre.get().findViewById(R.id.center_finish).performClick();
		// Polls for up to 1500 × 10 ms = 15 seconds, until the server has the post and the upload
		// executor has no running task; the cast is needed to read getActiveCount.
		for (int i = 0; i < 1500 && (ownPosts(user).length() == 0
				|| ((ThreadPoolExecutor) Const2.LIMITED_TASK_EXECUTOR2).getActiveCount() > 0); i++) {
			Thread.sleep(10); // uploaded and answered, the answer not yet handled
		}
		// The screen is torn down before the upload's answer is handled; idle(1000) then lets that
		// handling run on a destroyed screen.
		centre.pause().stop().destroy();
		idle(1000);
		assertEquals(1, ownPosts(user).length());
	}

	@Test
	public void withNoPermissionsStoredNoCategoryIsOffered() throws Exception {
		// With no login and no stored permissions, tapping the category field opens no popup and
		// the text field stays hidden.
		ContentcenterActivity centre = centre(new Category(4, "资讯区", 2), new Category(3, "DIY视频区", 6)).get();
		centre.findViewById(R.id.certer_category).performClick();
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow());
		assertEquals(View.GONE, centre.findViewById(R.id.center_edite).getVisibility());
		// Asked for "3", getPermissionUid gives back "3" here, and no category data is cached.
		assertEquals("3", PControler3.getPermissionUid(centre, "3"));
		assertEquals(0, PControler3.getCategorydata(centre).size());
	}

	/**
	 * Stores the times comma-joined under "number" in the "number" preferences; number(5, 7)
	 * stores "5,7" and no argument stores "".
	 */
	private static void number(long... times) {
		StringBuilder list = new StringBuilder();
		for (long t : times) {
			list.append(list.length() > 0 ? "," : "").append(t);
		}
		app().getSharedPreferences("number", Context.MODE_PRIVATE).edit().putString("number", list.toString()).commit();
	}

	private static String number() {
		// An absent history reads as the empty string.
		return app().getSharedPreferences("number", Context.MODE_PRIVATE).getString("number", "");
	}

	@Test
	public void onlyCategoriesWithAPermittedTypeBitAreOffered() throws Exception {
		loggedIn("perm@sdc.test", "password1");
		// praise only for 3, video only for 5, picture only for 4
		app().getSharedPreferences("permissions", Context.MODE_PRIVATE).edit().putString("permissions",
				"[{\"cId\":1,\"permission\":23},{\"cId\":3,\"permission\":16},{\"cId\":5,\"permission\":4},"
						+ "{\"cId\":4,\"permission\":1}]").commit();
		// Categories come from the server's own list, so only the permissions decide which are
		// offered.
		ArrayList<Category> served = ResourceMaker.jsonCategory(new JSONObject(call("inter_v1/category_findAll.action",
				"token", User.getInstance(app()).getToken())).getJSONArray("categories"));
		ContentcenterActivity centre = centre(served.toArray(new Category[0])).get();
		// Only three names come back in order, and 游戏视频区 is picked, which shows the video box
		// alone.
		assertEquals(java.util.Arrays.asList("图论区", "游戏视频区", "资讯区"), categories(centre, "游戏视频区"));
		assertEquals(View.VISIBLE, centre.findViewById(R.id.center_video).getVisibility());
		assertEquals(View.GONE, centre.findViewById(R.id.center_edite).getVisibility());
		assertEquals(View.GONE, grid(centre).getVisibility());
		categories(centre, "资讯区");
		assertEquals(View.GONE, centre.findViewById(R.id.center_video).getVisibility());
		assertEquals(View.GONE, centre.findViewById(R.id.center_edite).getVisibility());
		assertEquals(View.VISIBLE, grid(centre).getVisibility());

		// newToBinaryString pads to six binary digits: 5 gives "000101", 63 gives "111111", and
		// 64, needing seven digits, gives null.
		assertEquals("000101", PControler3.newToBinaryString(5));
		assertEquals("111111", PControler3.newToBinaryString(63));
		assertNull(PControler3.newToBinaryString(64));
		// toThreebyte pads a binary string to three digits, keeps a three-digit one, and gives
		// null for four digits.
		assertEquals("001", PControler3.toThreebyte("1"));
		assertEquals("110", PControler3.toThreebyte("110"));
		assertNull(PControler3.toThreebyte("1000"));
	}

	@Test
	public void atNinePicturesTheAddCellGoesAndTheChooserStopsAtTheCountLeft() throws Exception {
		loggedIn("nine@sdc.test", "password1");
		Device device = device();
		// Ten grey pictures, all in the album 相机, so one album of ten.
		for (int i = 1; i <= 10; i++) {
			device.images.add(new String[] { "" + i, picture("p" + i + ".png", Color.GRAY).getPath(), "相机" });
		}
		ActivityController<ContentcenterActivity> centre = centre(new Category(1, "图论区", 3));
		for (int round = 0; round < 2; round++) {
			int left = round == 0 ? 9 : 1;
			// Round 0 taps the add cell at 0 with 9 places left and picks 8; round 1 taps the add
			// cell, now at 8, with 1 left and tries to pick pictures 8 and 9.
			click(grid(centre.get()), round == 0 ? 0 : 8);
			ModulesActivity chooser = chooser(centre.get(), ImageBucketChooseFragment.class, left);
			click((ListView) chooser.findViewById(R.id.bucket_list), 0);
			GridView pictures = (GridView) chooser.findViewById(R.id.bucket_grid);
			for (int i = 0; i < (round == 0 ? 8 : 2); i++) {
				click(pictures, round * 8 + i);
			}
			if (round == 1) {
				// The second pick of round 1 goes over the one place left and is refused with
				// bucket_max.
				assertEquals(app().getString(R.string.bucket_max, 1), toast());
			}
			chooser.findViewById(R.id.bucket_done).performClick();
			back(centre, chooser);
			// After round 0, eight pictures plus the add cell; after round 1, nine pictures and no
			// add cell.
			assertEquals(9, grid(centre.get()).getCount());
		}
		// the ninth cell is now a picture, not the add cell: tapping it opens no chooser
		View last = grid(centre.get()).getAdapter().getView(8, null, grid(centre.get()));
		// The ninth cell shows a delete mark, as picture cells do.
		assertEquals(View.VISIBLE, last.findViewById(R.id.imag_dele).getVisibility());
		click(grid(centre.get()), 8);
		assertNull(shadowOf(centre.get()).getNextStartedActivity());
	}

	@Test
	public void theFacePanelInsertsNamesThatShowAsTheirIcons() throws Exception {
		loggedIn("face@sdc.test", "password1");
		ContentcenterActivity centre = centre(new Category(4, "资讯区", 2)).get();
		centre.findViewById(R.id.center_face).performClick();
		idle(0);
		ViewPager pager = (ViewPager) centre.findViewById(R.id.viewpager);
		assertEquals(View.VISIBLE, pager.getVisibility());
		GridView faces = (GridView) pager.getChildAt(0);
		// Cells 8 and 23 insert face names and cell 27 removes text before the cursor; the result
		// after three taps is "/哈哈//doge".
		click(faces, 8);
		click(faces, 23);
		click(faces, 27);
		EditText edit = (EditText) centre.findViewById(R.id.center_edite);
		assertEquals("/哈哈//doge", edit.getText().toString());
		// With the cursor after index 2, cell 27 removes the 哈 at index 2, giving "/哈//doge".
		edit.setSelection(3);
		click(faces, 27);
		assertEquals("/哈//doge", edit.getText().toString());

		// The face name at index 8, placed between 看 and 了, becomes one ImageSpan from offset 1 to
		// 5.
		CharSequence shown = PControler3.replayUrlandface(centre, "看" + SmilerParse.expressionImgNames[8] + "了");
		ImageSpan[] spans = ((Spanned) shown).getSpans(0, shown.length(), ImageSpan.class);
		assertEquals(1, spans.length);
		assertEquals(1, ((Spanned) shown).getSpanStart(spans[0]));
		assertEquals(5, ((Spanned) shown).getSpanEnd(spans[0]));
		// Every face name renders with the icon at its own index in sIconIds.
		for (int i = 0; i < SmilerParse.expressionImgNames.length; i++) {
			Spanned face = (Spanned) PControler3.replayUrlandface(centre, SmilerParse.expressionImgNames[i]);
			ImageSpan span = face.getSpans(0, face.length(), ImageSpan.class)[0];
			assertEquals(ContentCenterFragment.sIconIds[i], shadowOf(span.getDrawable()).getCreatedFromResId());
		}
	}
}
