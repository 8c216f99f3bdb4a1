/*
 * Robolectric tests that drive the account screens against the shared test server from
 * TestSupport. Each test seeds accounts on the server (register, signIn, direct GET calls), starts
 * a screen, types into its fields and clicks, then checks the next started activity or service,
 * the text of the latest dialog or toast, the stored preferences and what the server recorded.
 * opened takes one started activity per call, so a test that starts several screens checks them in
 * the order they were started.
 */
package com.cydarex;

import static com.cydarex.TestSupport.SERVER;
import static com.cydarex.TestSupport.dialogText;
import static com.cydarex.TestSupport.newEmail;
import static com.cydarex.TestSupport.waitFor;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.widget.EditText;

import com.cydarex.pref.MySharedPreference;
import com.cydarex.services.LocationUpdateService;
import com.cydarex.ui.activities.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Splash, login, add this device, registration, terms, reset password, login choice and twitter login. */
@RunWith(RobolectricTestRunner.class)
public class AccountScreensTest {

	static final String BASE = SERVER.getBaseUrl();
	/**
	 * Seven letters and digits, so it passes the app's 6-to-20 alphanumeric password rule.
	 */
	static final String PW = "secret1";
	/**
	 * The setting path the server is expected to hold for a device once its terms are accepted.
	 */
	static final String SLC = "Advanced/Distance/0/Time/SLC";

	static Context app() {
		return RuntimeEnvironment.getApplication();
	}

	/** Waits for the next started activity, checks its class and returns its intent. */
	static Intent opened(Class<?> screen) {
		Intent[] n = new Intent[1];
		// The condition stores each polled intent in the one-slot array as a side effect, so the
		// non-null value that ends the wait is the one returned.
		waitFor(() -> (n[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
		assertEquals(screen.getName(), n[0].getComponent().getClassName());
		return n[0];
	}

	static void serviceStarted() {
		assertEquals(LocationUpdateService.class.getName(),
				shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService().getComponent().getClassName());
	}

	static String pref(String key) {
		// A missing key reads as null here and as false in flag, which the tests use to show that
		// a value was never written.
		return MySharedPreference.getString(key, null, app());
	}

	static boolean flag(String key) {
		return MySharedPreference.getBoolean(key, false, app());
	}

	/** Text of the showing error dialog, or null (TestSupport.dialogText() fails on a spinner). */
	static String dialog() {
		waitFor(() -> dialogText() != null);
		return dialogText();
	}

	static void press(int button) {
		// Clicks a button inside the latest dialog, so the dialog must already be showing; tests
		// call dialog() first.
		ShadowDialog.getLatestDialog().findViewById(button).performClick();
	}

	/** Starts the screen, types the texts into the fields in order and clicks the button. */
	static <A extends Activity> A submit(Class<A> screen, int button, int[] fields, String... texts) {
		A a = Robolectric.buildActivity(screen).setup().get();
		// Texts are matched to fields by index and extra texts are ignored: register(c) passes
		// five strings, the fifth being the expected message.
		for (int i = 0; i < fields.length; i++)
			((EditText) a.findViewById(fields[i])).setText(texts[i]);
		a.findViewById(button).performClick();
		return a;
	}

	static LoginActivity login(String email, String password) {
		return submit(LoginActivity.class, R.id.loginLoginBtn, new int[] { R.id.loginEmailEdtTxt, R.id.loginPasswordEdtTxt },
				email, password);
	}

	static RegistrationActivity register(String... emailConfirmPasswordConfirm) {
		return submit(RegistrationActivity.class, R.id.registrationSubmitBtn, new int[] { R.id.registrationEmailEdtTxt,
				R.id.registrationConfirmEmailEdtTxt, R.id.registrationPasswordEdtTxt, R.id.registrationConfirmPassswordEdtTxt },
				emailConfirmPasswordConfirm);
	}

	static ResetPasswordActivity reset(String email) {
		return submit(ResetPasswordActivity.class, R.id.btnReset, new int[] { R.id.edtUserName }, email);
	}

	/** A registered account whose device limit a purchase lifted; returns its first device's key. */
	static String unlimited(String email) throws Exception {
		String tk = TestSupport.register(email, PW);
		// Calls the server's in-app upgrade route directly; %7C is the encoded "|" between email
		// and password, and the purchase fields carry fixed values.
		TestSupport.get("Android/Call/upgradedeviceinapp/User/" + email + "%7C" + PW + "/Token/" + TestSupport.token(email, PW)
				+ "/Id/" + tk + "/order_id/1/package_name/p/product_id/s/purchase_time/1/purchase_state/0/purchase_token/t/");
		return tk;
	}

	/** Prefs of a device registered here whose terms are not accepted yet. */
	static void signedUp(String email, String tk) throws Exception {
		TestSupport.signIn(email, PW, tk, false);
		// signIn stores the device's prefs, and these two flags are then reset, leaving a device
		// that is registered but has neither accepted the terms nor logged in.
		MySharedPreference.putBoolean("terms_and_conditions_accepted", false, app());
		MySharedPreference.putBoolean("login", false, app());
	}

	@Test
	public void splashShowsThreeSecondsThenLoginOrHome() throws Exception {
		long start = SystemClock.uptimeMillis();
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		opened(LoginActivity.class);
		// The splash must not move on before 3000 ms of uptime have passed.
		assertTrue(SystemClock.uptimeMillis() - start >= 3000);
		assertTrue(splash.isFinishing());

		// Once a login is stored, the same splash opens Home instead.
		TestSupport.signIn(newEmail(), PW, "key", true);
		Robolectric.buildActivity(SplashActivity.class).setup();
		opened(HomeActivity.class);
	}

	@Test
	public void loginOkGoesThroughTermsToHome() throws Exception {
		String email = newEmail();
		String tk = unlimited(email);
		signedUp(email, tk);
		MySharedPreference.putString("terms_and_conditions_text", "<p>T</p>", app());
		LoginActivity login = login(email, PW);
		Intent termsIntent = opened(TermsAndConditionsActivity.class);
		assertEquals("<p>T</p>", termsIntent.getStringExtra("terms_and_conditions"));
		// The terms screen learns which screen sent it through this extra.
		assertEquals("LoginActivity", termsIntent.getStringExtra("previousActivity"));

		TermsAndConditionsActivity terms = Robolectric.buildActivity(TermsAndConditionsActivity.class, termsIntent).setup().get();
		terms.findViewById(R.id.acceptBtn).performClick();
		waitFor(terms::isFinishing);
		assertEquals(SLC, SERVER.getSetting(tk));
		// The terms screen reports RESULT_OK, and receiveResult below hands that result to the
		// login screen as if the terms screen had returned to it.
		assertEquals(Activity.RESULT_OK, shadowOf(terms).getResultCode());
		serviceStarted();
		shadowOf(login).receiveResult(termsIntent, Activity.RESULT_OK, null);
		opened(HomeActivity.class);
		assertTrue(login.isFinishing());
		assertTrue(flag("login"));
	}

	@Test
	public void loginStatusesTwoToFourShowTheirDialogs() throws Exception {
		String none = newEmail();
		login(none, PW);
		assertTrue(dialog().startsWith("There is no account registered"));
		press(R.id.login_error_register_btn);
		// For an unknown email the dialog's register button opens registration with the typed
		// address in the userName extra.
		assertEquals(none, opened(RegistrationActivity.class).getStringExtra("userName"));

		String email = newEmail();
		String tk = TestSupport.register(email, PW);
		login(email, "other1");
		assertTrue(dialog().startsWith("Either your email or password are incorrect"));
		// With a wrong password the same button id leads to password reset instead, again carrying
		// the email.
		press(R.id.login_error_register_btn);
		assertEquals(email, opened(ResetPasswordActivity.class).getStringExtra("userName"));

		// 4 on another device: Register, without the email; on the account's own device: Home
		login(email, PW);
		// "reched" is the screen's own spelling and must match as it stands.
		assertTrue(dialog().startsWith("Device limit is reched"));
		press(R.id.login_error_register_btn);
		assertFalse(opened(RegistrationActivity.class).hasExtra("userName"));
		// signIn stores this account's tracking key on the device, after which the same login
		// leads straight to Home.
		TestSupport.signIn(email, PW, tk, true);
		login(email, PW);
		opened(HomeActivity.class);
	}

	@Test
	public void loginFieldChecks() {
		// The request count taken before the cases must be unchanged after them, which shows that
		// the field errors stop the login before any server call.
		int before = SERVER.getRequests().size();
		// Each row holds the email, the password and the expected message; "bob@" fails the email
		// pattern.
		String[][] cases = { { "", PW, "Please enter email-Id." }, { "bob@", PW, "Please enter valid email-id. " },
				{ newEmail(), "", "Please enter password." } };
		for (String[] c : cases) {
			login(c[0], c[1]);
			assertEquals(c[2], dialog());
			press(R.id.login_error_ok_btn);
		}
		assertEquals(before, SERVER.getRequests().size());
	}

	@Test
	public void addThisDeviceRegistersItAndOpensHome() throws Exception {
		String email = newEmail();
		String first = unlimited(email);
		login(email, PW);
		// The account already has a device and this one has no stored key, so login offers to add
		// it.
		assertTrue(dialog().startsWith("We can see you re-installed the app"));
		press(R.id.login_error_register_btn);
		opened(HomeActivity.class);
		String tk = pref("tracking_key");
		assertNotEquals(first, tk);
		// The new device's key differs from the first one, and the server now counts two devices.
		assertEquals(2, SERVER.deviceCount(email));
		assertEquals(email + PW, pref("email_id") + pref("user_password"));
		assertTrue(flag("terms_and_conditions_accepted") && flag("app_location_posting_allowed") && flag("login"));
		serviceStarted();
		// The setting reaches the server after Home opens, so the test polls for it instead of
		// asserting once.
		waitFor(() -> SLC.equals(SERVER.getSetting(tk)));
	}

	@Test
	public void registrationStoresPrefsAndShowsTerms() throws Exception {
		String email = newEmail();
		RegistrationActivity a = register(email, email, PW, PW);
		Intent terms = opened(TermsAndConditionsActivity.class);
		assertTrue(terms.getStringExtra("terms_and_conditions").contains("Terms of use"));
		assertEquals("RegistrationActivity", terms.getStringExtra("previousActivity"));
		assertEquals(terms.getStringExtra("terms_and_conditions"), pref("terms_and_conditions_text"));
		assertTrue(a.isFinishing());
		assertNotNull(SERVER.getSetting(pref("tracking_key")));
		// Compared as one concatenation, so a single assertion covers email, password and token.
		assertEquals(email + PW + TestSupport.token(email, PW), pref("email_id") + pref("user_password") + pref("app_token"));
		assertFalse(flag("terms_and_conditions_accepted") || flag("app_location_posting_allowed"));
		// the stored credentials stay out of backups
		assertEquals(0, app().getApplicationInfo().flags & ApplicationInfo.FLAG_ALLOW_BACKUP);
	}

	@Test
	public void registrationFieldChecksAndServerError() throws Exception {
		String email = newEmail();
		// Rows are email, confirm email, password, confirm password and expected message, each
		// failing one check; "abc" is too short for the password rule.
		String[][] cases = { { "", email, PW, PW, "All fields are manadatory." },
				{ "bob@", "bob@", PW, PW, "Please enter a valid email." },
				{ email, newEmail(), PW, PW, "Please enter same email in both fields." },
				{ email, email, "abc", "abc", app().getString(R.string.invalid_passowrd_error_msg) },
				{ email, email, PW, "secret2", "Please enter same password in both fields." } };
		for (String[] c : cases) {
			register(c);
			assertEquals(c[4], dialog());
			press(R.id.login_error_ok_btn);
		}
		// No case reached the server, so the account still has no device.
		assertEquals(0, SERVER.deviceCount(email));

		TestSupport.register(email, PW);
		register(email, email, "other1", "other1");
		// A server refusal shows the server's message and stores no tracking key.
		assertEquals("An account with this email already exists.", dialog());
		assertNull(pref("tracking_key"));
		assertEquals(1, SERVER.deviceCount(email));
	}

	@Test
	public void termsAcceptAppliesSettingAndRejectCloses() throws Exception {
		String email = newEmail();
		String tk = TestSupport.register(email, PW);
		signedUp(email, tk);
		// Built by hand with the extras the registration flow sends.
		Intent intent = new Intent(app(), TermsAndConditionsActivity.class).putExtra("terms_and_conditions", "<p>T</p>")
				.putExtra("previousActivity", "RegistrationActivity");
		TermsAndConditionsActivity reject = Robolectric.buildActivity(TermsAndConditionsActivity.class, intent).setup().get();
		reject.findViewById(R.id.rejectBtn).performClick();
		// Reject closes the screen at once and leaves acceptance unset.
		assertTrue(reject.isFinishing());
		assertFalse(flag("terms_and_conditions_accepted"));

		TermsAndConditionsActivity accept = Robolectric.buildActivity(TermsAndConditionsActivity.class, intent).setup().get();
		// no connection, then a setting the server refuses: nothing saved, the screen says so and stays
		ConnectivityManager cm = app().getSystemService(ConnectivityManager.class);
		NetworkInfo network = cm.getActiveNetworkInfo();
		shadowOf(cm).setActiveNetworkInfo(null);
		accept.findViewById(R.id.acceptBtn).performClick();
		// Without a connection the screen shows the network toast straight away.
		assertEquals(app().getString(R.string.network_error_msg), ShadowToast.getTextOfLatestToast());
		shadowOf(cm).setActiveNetworkInfo(network);
		// A tracking key the server does not know makes it refuse the setting.
		MySharedPreference.putString("tracking_key", "unknown", app());
		accept.findViewById(R.id.acceptBtn).performClick();
		waitFor(() -> app().getString(R.string.server_response_error_msg).equals(ShadowToast.getTextOfLatestToast()));
		// After the refusal the spinner is gone and the screen stays open for another try.
		assertFalse(accept.isFinishing() || ShadowDialog.getLatestDialog().isShowing());
		assertFalse(flag("terms_and_conditions_accepted") || flag("app_location_posting_allowed"));
		MySharedPreference.putString("tracking_key", tk, app());
		accept.findViewById(R.id.acceptBtn).performClick();
		waitFor(accept::isFinishing);
		assertEquals(SLC, SERVER.getSetting(tk));
		assertTrue(flag("terms_and_conditions_accepted") && flag("app_location_posting_allowed"));
	}

	@Test
	public void resetPasswordShowsServerMessage() throws Exception {
		String email = newEmail();
		TestSupport.register(email, PW);
		// a message after one closed with Back is shown in a dialog built anew
		ResetPasswordActivity a = reset("bob@");
		dialog();
		ShadowDialog.getLatestDialog().cancel();
		// Idling the main looper lets the cancellation finish before the second request is made.
		shadowOf(Looper.getMainLooper()).idle();
		((EditText) a.findViewById(R.id.edtUserName)).setText(email);
		a.findViewById(R.id.btnReset).performClick();
		assertEquals("A new password has been sent to " + email + ".", dialog());
		press(R.id.login_error_ok_btn);
		// Closing the success dialog with OK also finishes the screen.
		assertTrue(a.isFinishing());
	}

	@Test
	public void resetPasswordChecksEmailAndUnknownAccount() {
		// Rows hold the email and the expected message; a well-formed but unregistered address
		// gets the server's message, and the screen stays open in each case.
		String[][] cases = { { "", "Please enter email-Id." }, { "bob@", "Please enter valid email-id. " },
				{ newEmail(), "Please check the UserName(EMail ID)." } };
		for (String[] c : cases) {
			ResetPasswordActivity a = reset(c[0]);
			assertEquals(c[1], dialog());
			press(R.id.login_error_ok_btn);
			assertFalse(a.isFinishing());
		}
	}

	@Test
	public void loginChoiceRoutesAndTwitterChecks() {
		LoginChoice choice = Robolectric.buildActivity(LoginChoice.class).setup().get();
		choice.findViewById(R.id.btnTMDID).performClick();
		opened(LoginActivity.class);
		choice.findViewById(R.id.btnTwitterID).performClick();
		TwitterLogin t = Robolectric.buildActivity(TwitterLogin.class, opened(TwitterLogin.class)).setup().get();
		EditText email = t.findViewById(R.id.loginEmailEdtTxt);
		// The Twitter screen prefills a sample address and hides the register and check-in
		// controls.
		assertEquals("acb@twitter.com", email.getText().toString());
		assertEquals(View.INVISIBLE, t.findViewById(R.id.lytR_Register).getVisibility());
		assertEquals(View.INVISIBLE, t.findViewById(R.id.loginCheckInBtn).getVisibility());
		email.requestFocus();
		email.setText("bob");
		t.findViewById(R.id.loginPasswordEdtTxt).requestFocus();
		// Losing focus completes a bare name with "@twitter.com" and shows the valid toast, while
		// an address on another domain is refused in a dialog.
		assertEquals("bob@twitter.com", email.getText().toString());
		assertEquals("Valid Email ID", ShadowToast.getTextOfLatestToast());
		email.requestFocus();
		email.setText("bob@gmail.com");
		t.findViewById(R.id.loginPasswordEdtTxt).requestFocus();
		assertEquals("Invalid Twitter Login", dialog());
	}
}
