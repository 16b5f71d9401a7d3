package com.bellanex.sdc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.bellanex.sdc.fragments.MeUpdateFragment;
import com.bellanex.sdc.fragments.NotLogin_mainFragment;
import com.bellanex.sdc.model.VersionInformation;

import org.junit.Test;
import org.robolectric.Robolectric;

import sdc.stub.StubServer;

/** The splash, the version check and where the start leads. */
public class StartTest extends SdcTest {
	@Test
	public void withNoStoredUserTheSplashOpensTheLoggedOutLanding() {
		MainActivity splash = Robolectric.buildActivity(MainActivity.class).setup().get();
		// waitForStart skips intents for other classes and waits up to 15 s of wall time, so only
		// the start of this class ends the wait.
		Intent next = waitForStart(splash, OldModulesActivity.class);
		assertEquals(NotLogin_mainFragment.class, next.getSerializableExtra(OldModulesActivity.FRAGMENT_CLASS));
		OldModulesActivity landing = launch(OldModulesActivity.class, next);
		assertEquals(text(R.string.lay_login), textOf(landing.getWindow().getDecorView(), R.id.not_loginBt));
	}

	@Test
	public void aStoredUserGoesStraightHome() throws Exception {
		// This must run before the splash is built, so that the stored user already exists when
		// the splash starts.
		loggedIn("start@sdc.test", "password1");
		MainActivity splash = Robolectric.buildActivity(MainActivity.class).setup().get();
		waitForStart(splash, HomeActivity.class);
		// The splash finishes itself once it has started HomeActivity.
		assertTrue(splash.isFinishing());
	}

	@Test
	public void aRequiredUpdateShowsTheUpdateDialog() {
		// The arguments are the latest and the lowest version, 1002 and 1001, and with them the
		// version check reports the update as required.
		StubServer.get().setVersions(1002, 1001);
		MainActivity splash = Robolectric.buildActivity(MainActivity.class).setup().get();
		Intent next = waitForStart(splash, OldModulesActivity.class);
		assertTrue(((VersionInformation) next.getSerializableExtra(OldModulesActivity.FRAGMENT_ITEM)).isRequired());
		OldModulesActivity landing = launch(OldModulesActivity.class, next);
		// The wait ends only once the fragment is added and its Dialog exists, so getView below is
		// filled in.
		MeUpdateFragment update = waitForDialog(landing, MeUpdateFragment.class);
		assertEquals(text(R.string.to_newversion), textOf(update.getView(), R.id.update_content));
	}
}
