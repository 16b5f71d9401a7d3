package com.bellanex.sdc;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.TabHost;
import android.widget.TextView;

import com.bellanex.sdc.fragments.LoginFragment;
import com.bellanex.sdc.model.ResourceMaker;
import com.bellanex.sdc.model.Urils;
import com.bellanex.sdc.model.User;
import com.velreren.data.tools.HttpTools;
import com.velreren.utils.MD5Util;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;
import org.robolectric.shadows.ShadowToast;

import sdc.stub.StubServer;

/**
 * The app against the stand-in server on 127.0.0.1: helpers to wait for its network tasks and to
 * act as another client of the server.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = { SdcTest.RealTabHost.class, SdcTest.RealTabSpec.class })
public abstract class SdcTest {
	static {
		StubServer.pointAppAtStub();
	}

	/**
	 * Robolectric's TabHost shadow adds the tab indicators to the TabHost, not to its TabWidget,
	 * where HomeActivity reads them back: this shadow keeps the real TabHost.
	 */
	@Implements(TabHost.class)
	public static class RealTabHost extends ShadowViewGroup {
	}

	/** Keeps the real TabSpec too, whose indicator the real TabHost reads. */
	@Implements(TabHost.TabSpec.class)
	public static class RealTabSpec {
	}

	private final List<ActivityController<HomeActivity>> homes = new ArrayList<ActivityController<HomeActivity>>();

	@Before
	public void resetServer() {
		StubServer.get().reset();
	}

	/** HomeActivity polls every 10 s on a timer thread: stop it before the next test. */
	@After
	public void closeHomes() {
		for (ActivityController<HomeActivity> home : homes) {
			home.pause().stop().destroy();
		}
	}

	private final Map<Field, Object> addresses = new HashMap<Field, Object>();

	@After
	public void reconnect() throws Exception {
		for (Map.Entry<Field, Object> address : addresses.entrySet()) {
			address.getKey().set(null, address.getValue());
		}
	}

	/** Points the Urils addresses of those names at a closed port, for this test: the network fails. */
	protected void offline(String... names) throws Exception {
		ServerSocket closed = new ServerSocket(0);
		closed.close();
		for (String name : names) {
			Field field = Urils.class.getField(name);
			if (!addresses.containsKey(field)) {
				addresses.put(field, field.get(null));
			}
			field.set(null, "http://127.0.0.1:" + closed.getLocalPort() + "/");
		}
	}

	/** Starts HomeActivity, to be closed after the test. */
	protected HomeActivity home() {
		ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class).setup();
		homes.add(controller);
		idle(0);
		return controller.get();
	}

	/** HomeActivity with the tab of that name (R.array.tab_entry_names) tapped. */
	protected HomeActivity home(String tab) {
		HomeActivity home = home();
		TabHost tabs = (TabHost) home.findViewById(android.R.id.tabhost);
		tabs.getTabWidget().getChildTabViewAt(Arrays.asList(
				home.getResources().getStringArray(R.array.tab_entry_names)).indexOf(tab)).performClick();
		idle(0);
		assertEquals(tab, tabs.getCurrentTabTag());
		return home;
	}

	protected static Context app() {
		return RuntimeEnvironment.getApplication();
	}

	/** Runs the main looper (and its clock) until done holds; network tasks run on real threads. */
	protected static void waitUntil(BooleanSupplier done) {
		long end = System.currentTimeMillis() + 15000;
		while (!done.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out; last toast: " + ShadowToast.getTextOfLatestToast());
			}
			idle(50);
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
		idle(0);
	}

	protected static void idle(long millis) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	protected static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	protected static String text(int resId) {
		return app().getString(resId);
	}

	/** Waits until activity has started another activity of that class, and returns the intent. */
	protected static Intent waitForStart(Activity activity, Class<?> started) {
		final Intent[] next = new Intent[1];
		waitUntil(() -> {
			Intent intent = shadowOf(activity).getNextStartedActivity();
			if (intent != null && intent.getComponent().getClassName().equals(started.getName())) {
				next[0] = intent;
			}
			return next[0] != null;
		});
		return next[0];
	}

	protected static <T extends Activity> T launch(Class<T> activity, Intent intent) {
		T started = Robolectric.buildActivity(activity, intent).setup().get();
		idle(0);
		return started;
	}

	/** The shown dialog fragment of that class, after waiting for it. */
	protected static <T extends DialogFragment> T waitForDialog(FragmentActivity activity, Class<T> type) {
		final Object[] found = new Object[1];
		waitUntil(() -> {
			for (android.support.v4.app.Fragment f : activity.getSupportFragmentManager().getFragments()) {
				if (type.isInstance(f) && f.isAdded() && ((DialogFragment) f).getDialog() != null) {
					found[0] = f;
				}
			}
			return found[0] != null;
		});
		return type.cast(found[0]);
	}

	protected static String textOf(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	/** Calls the stand-in server as another client would; returns the body. */
	protected static String call(String path, String... namesAndValues) throws Exception {
		ArrayList<BasicNameValuePair> pairs = new ArrayList<BasicNameValuePair>();
		for (int i = 0; i + 1 < namesAndValues.length; i += 2) {
			pairs.add(new BasicNameValuePair(namesAndValues[i], namesAndValues[i + 1]));
		}
		return HttpTools.toString(StubServer.get().baseUrl() + path, pairs, HttpTools.POST);
	}

	/** Registers an account at the stand-in and returns its login answer. */
	protected static JSONObject account(String email, String password) throws Exception {
		String md5 = MD5Util.getMD5String(password);
		call("client/user_register.action", "platformId", "3", "username", email, "password", md5);
		return new JSONObject(call("inter_v1/user_login.action", "username", email, "password", md5));
	}

	/** Registers an account and stores it as the app's logged-in user, as the login dialog does. */
	protected static User loggedIn(String email, String password) throws Exception {
		JSONObject login = account(email, password);
		app().getSharedPreferences("permissions", Context.MODE_PRIVATE).edit()
				.putString("permissions", login.getJSONArray("permissions").toString()).commit();
		app().getSharedPreferences(LoginFragment.KEY, Context.MODE_PRIVATE).edit()
				.putString("accountName", email)
				.putString("password", MD5Util.getMD5String(password)).commit();
		User user = ResourceMaker.jsonUser(login.getString("token"), login.getJSONObject("user"));
		User.setInstance(app(), user);
		return user;
	}

	/** A small file in the app's cache folder, e.g. a picture to upload. */
	protected static File file(String name, byte[] data) throws Exception {
		File file = new File(app().getCacheDir(), name);
		FileOutputStream out = new FileOutputStream(file);
		out.write(data);
		out.close();
		return file;
	}
}
