/*
 * Drives the logged-out landing through Robolectric. Each test opens a dialog from a landing
 * button, fills in its fields, clicks, and checks one of these: the toast, the next activity, the
 * stored user and preferences, or the server's JSON answer read through call. The helpers chain
 * together: landing launches the activity, open clicks a button and returns the dialog's view,
 * fill sets its EditTexts, and pressFor clicks and waits for a toast.
 */
package com.bellanex.sdc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;

import com.bellanex.sdc.fragments.AgreementFragment;
import com.bellanex.sdc.fragments.ForgetpasswordFragment;
import com.bellanex.sdc.fragments.LoginFragment;
import com.bellanex.sdc.fragments.MainUpdateFragment;
import com.bellanex.sdc.fragments.NotLogin_mainFragment;
import com.bellanex.sdc.fragments.RegistFragment;
import com.bellanex.sdc.model.Urils;
import com.bellanex.sdc.model.User;
import com.velreren.utils.MD5Util;


import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** Register, the agreement, log in, the forgotten-password page. */
public class AccountTest extends SdcTest {
	/** The logged-out landing, as MainActivity opens it. */
	static OldModulesActivity landing() {
		// The two extras give the fragment class and the title resource of the page.
		return launch(OldModulesActivity.class, new Intent(app(), OldModulesActivity.class)
				.putExtra(OldModulesActivity.FRAGMENT_CLASS, NotLogin_mainFragment.class)
				.putExtra(OldModulesActivity.FRAGMENT_TITLE_ID, R.string.app_name));
	}

	/** The dialog a landing button opens, with its view. */
	private static View open(OldModulesActivity landing, int button, Class<? extends DialogFragment> type) {
		// The click must open a dialog of exactly this type; the view returned is that dialog
		// fragment's root, which holds the form's fields.
		landing.findViewById(button).performClick();
		return waitForDialog(landing, type).getView();
	}

	/**
	 * ids and texts pair up by index, and ids.length sets how many fields are filled, so texts
	 * needs at least that many entries.
	 */
	private static void fill(View form, int[] ids, String... texts) {
		for (int i = 0; i < ids.length; i++) {
			((EditText) form.findViewById(ids[i])).setText(texts[i]);
		}
	}

	/**
	 * fill takes its texts in this order: address, password, then password again.
	 */
	private static final int[] REGIST = { R.id.regist_eamil, R.id.regist_password, R.id.regist_password_again };
	private static final int[] LOGIN = { R.id.login_eamil, R.id.login_password };

	/** Presses an enabled button and waits for the toast of resId. */
	private static void pressFor(View form, int button, int resId) {
		// The toast record is cleared first, so a toast with the same text left by an earlier case
		// cannot end the wait at once.
		ShadowToast.reset();
		assertTrue(form.findViewById(button).isEnabled());
		form.findViewById(button).performClick();
		waitUntil(() -> text(resId).equals(toast()));
	}

	/**
	 * Asks the server directly, with the password hashed by getMD5String, and returns the code
	 * field of the JSON answer.
	 */
	private static int loginCode(String email, String password) throws Exception {
		return new JSONObject(call("inter_v1/user_login.action", "username", email,
				"password", MD5Util.getMD5String(password))).getInt("code");
	}

	/** The URL the WebView of a ModulesActivity page loaded. */
	private static String pageUrl(Intent next, Class<?> fragment) {
		// The code assumes the intent names the fragment, the activity adds it with its simple
		// class name as tag, and its root view is a WebView.
		assertEquals(fragment, next.getSerializableExtra(ModulesActivity.FRAGMENT_CLASS));
		ModulesActivity page = launch(ModulesActivity.class, next);
		WebView web = (WebView) page.getSupportFragmentManager().findFragmentByTag(fragment.getSimpleName()).getView();
		return shadowOf(web).getLastLoadedUrl();
	}

	@Test
	public void registeringCreatesTheAccountAndItsDialogLogsInToHome() throws Exception {
		OldModulesActivity landing = landing();
		View form = open(landing, R.id.not_registBt, RegistFragment.class);
		fill(form, REGIST, "newbie@sdc.test", "password1", "password1");
		// Clicked without pressFor, because success here is shown by the MainUpdateFragment
		// dialog, and the account must then exist on the server.
		form.findViewById(R.id.enGegistBt).performClick();
		MainUpdateFragment done = waitForDialog(landing, MainUpdateFragment.class);
		assertEquals(200, loginCode("newbie@sdc.test", "password1"));

		// Leaving through the dialog's exist button starts HomeActivity with the new user logged
		// in and finishes the landing.
		done.getView().findViewById(R.id.exist).performClick();
		waitForStart(landing, HomeActivity.class);
		assertEquals("newbie@sdc.test", User.getInstance(app()).getEmail());
		assertTrue(User.isLogin(app()));
		assertTrue(landing.isFinishing());
	}

	@Test
	public void theRegisterFormChecksEachRuleAndATakenAccount() throws Exception {
		View form = open(landing(), R.id.not_registBt, RegistFragment.class);
		// 51 characters (36 letters and digits, then abcdef, then @sdc.test), one more than the 50
		// of emailIsmore50.
		String long51 = "abcdefghijklmnopqrstuvwxyz0123456789abcdef@sdc.test";
		Object[][] cases = { { "a@b.cn", "password1", "password1", R.string.emailisless8 },
				{ "abcdefgh@test", "password1", "password1", R.string.email_formatIsnotcorrect },
				{ long51, "password1", "password1", R.string.emailIsmore50 },
				{ "user@sdc.test", "password1", "password2", R.string.passwordIsNotSame },
				{ "user@sdc.test", "pass1", "pass1", R.string.passwordIsSimple },
				{ "user@sdc.test", "password1234567890abcd1", "password1234567890abcd1", R.string.passwordIsSimple } };
		for (Object[] c : cases) {
			fill(form, REGIST, (String) c[0], (String) c[1], (String) c[2]);
			pressFor(form, R.id.enGegistBt, (Integer) c[3]);
		}
		// None of the refused forms may have created the account, so its login code must be 103,
		// where a created account gives 200 in the registering test.
		assertEquals(103, loginCode("user@sdc.test", "password1"));

		// Registering an address that already has an account must end with the regist_2 toast.
		account("taken@sdc.test", "password1");
		fill(form, REGIST, "taken@sdc.test", "password1", "password1");
		pressFor(form, R.id.enGegistBt, R.string.regist_2);
	}

	@Test
	public void theAgreementLinkShowsTheAgreementPage() {
		OldModulesActivity landing = landing();
		open(landing, R.id.not_registBt, RegistFragment.class).findViewById(R.id.read_regist).performClick();
		// The agreement link starts a ModulesActivity whose AgreementFragment loads
		// Urils.READ_AGREEMENT.
		assertEquals(Urils.READ_AGREEMENT, pageUrl(waitForStart(landing, ModulesActivity.class), AgreementFragment.class));
	}

	@Test
	public void loggingInStoresUserPermissionsAndAccountAndOpensHome() throws Exception {
		account("member@sdc.test", "password1");
		OldModulesActivity landing = landing();
		View form = open(landing, R.id.not_loginBt, LoginFragment.class);
		fill(form, LOGIN, "member@sdc.test", "password1");
		pressFor(form, R.id.loginBt, R.string.login_success);
		waitForStart(landing, HomeActivity.class);

		User user = User.getInstance(app());
		assertEquals("member@sdc.test", user.getEmail());
		// The stored token must work on the server: the user it finds has the stored uId.
		JSONObject info = new JSONObject(call("inter_v1/user_findInfo.action", "token", user.getToken()));
		assertEquals(user.getuId(), info.getJSONObject("user").getInt("uId"));
		String permissions = app().getSharedPreferences("permissions", Context.MODE_PRIVATE).getString("permissions", "");
		// The permissions saved at login are a JSON array, which has four entries for this
		// account.
		assertEquals(4, new JSONArray(permissions).length());
		SharedPreferences account = app().getSharedPreferences(LoginFragment.KEY, Context.MODE_PRIVATE);
		assertEquals("member@sdc.test", account.getString("accountName", null));
		// getMD5String already gives lowercase hex, so the stored password must be the 32-digit
		// hash of the typed one.
		assertEquals(MD5Util.getMD5String("password1").toLowerCase(), account.getString("password", null));
	}

	@Test
	public void theLoginFormChecksItsFieldsAndShowsRefusalsAndNetworkFailure() throws Exception {
		account("member@sdc.test", "password1");
		View form = open(landing(), R.id.not_loginBt, LoginFragment.class);
		View button = form.findViewById(R.id.loginBt);
		// With a field empty the button is disabled, yet performClick still runs its listener, so
		// the toast naming the missing field is checked at once, with no wait.
		fill(form, LOGIN, "", "password1");
		assertFalse(button.isEnabled());
		button.performClick();
		assertEquals(text(R.string.emailIsnotEmpty), toast());
		fill(form, LOGIN, "member@sdc.test", "");
		assertFalse(button.isEnabled());
		button.performClick();
		assertEquals(text(R.string.passwordNumIsEmpty), toast());

		// A wrong password must give login_2, and an unknown address regist_4.
		fill(form, LOGIN, "member@sdc.test", "password2");
		pressFor(form, R.id.loginBt, R.string.login_2);
		fill(form, LOGIN, "nobody@sdc.test", "password1");
		pressFor(form, R.id.loginBt, R.string.regist_4);

		// With LOGIN_URILS taken offline, a valid login shows net_error and leaves no user logged
		// in.
		offline("LOGIN_URILS");
		fill(form, LOGIN, "member@sdc.test", "password1");
		pressFor(form, R.id.loginBt, R.string.net_error);
		assertFalse(User.isLogin(app()));
	}

	@Test
	public void theForgottenPasswordButtonShowsItsPage() {
		OldModulesActivity landing = landing();
		open(landing, R.id.not_loginBt, LoginFragment.class).findViewById(R.id.forget_password).performClick();
		assertEquals(Urils.FORGETPASSWORD, pageUrl(waitForStart(landing, ModulesActivity.class), ForgetpasswordFragment.class));
	}
}
