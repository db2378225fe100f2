/*
 * Tests the account flow from the launched browser: registering, signing in, error toasts, the
 * user page and signing out. It also covers the credential check and AES helpers behind those
 * screens. StubServer starts before each launch, and AccountManager.logout runs after each test,
 * because the signed-in state is read through static AccountManager calls shared by all tests.
 * Screens are opened with WindowLauncher, and results are handed back by hand through
 * Robolectric's activity shadows. TestAccounts.waitFor polls until background sign-in or
 * registration work is done.
 */
package com.mx.garralia.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.mx.garralia.MxBrowserActivity;
import com.mx.garralia.WindowLauncher;
import com.mx.garralia.free.mx200000008316.R;
import com.mx.melberio.AccountManager;
import com.mx.selvarel.AesCrypto;
import com.mx.selvarel.NetUtils;
import com.mx.stubs.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Register, sign in, errors, the user page and sign out, from the launched app. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {
	/**
	 * The browser activity, launched fresh for each test; the account screens are started from it.
	 */
	private MxBrowserActivity main;

	@Before
	public void launch() {
		StubServer.start();
		main = WindowLauncher.launch();
	}

	@After
	public void signOut() {
		// Runs even when a test fails, so a signed-in user never carries into the next test.
		AccountManager.getInstance().logout();
	}

	/** The sign-in screen as the app opens it for a caller (action com.mx.garralia.LOGIN). */
	private AccountActivity openLogin() {
		Intent login = new Intent("com.mx.garralia.LOGIN").setClass(main, AccountActivity.class);
		main.startActivityForResult(login, 18);
		return (AccountActivity) WindowLauncher.follow(main);
	}

	private static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	@Test
	public void registerThroughRegisterScreenThenResultSignsIn() {
		AccountActivity account = openLogin();
		// The register button starts the register screen for a result. peek leaves the intent
		// queued for the next line, which pops it to read request code 100; swapping the two calls
		// would empty the queue first.
		account.findViewById(R.id.account_register_btn).performClick();
		Intent next = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivityForResult().intent;
		assertEquals(100, shadowOf(account).getNextStartedActivityForResult().requestCode);
		// Robolectric does not run a started activity by itself, so the recorded intent is started
		// by hand.
		AccountRegisterActivity register = (AccountRegisterActivity) WindowLauncher.start(next);
		String email = TestAccounts.newEmail("reg");
		type(register, R.id.account_register_username_edit, email);
		type(register, R.id.account_register_password_edit, "register-pw1");
		register.findViewById(R.id.account_register_btn).performClick();
		// Registration completes asynchronously, so the test polls until the screen finishes, then
		// reads result code 101 and the account extra.
		TestAccounts.waitFor(register::isFinishing);
		assertEquals(101, shadowOf(register).getResultCode());
		Intent result = shadowOf(register).getResultIntent();
		assertEquals(email, result.getStringExtra("account"));

		// Hands the register result back to the sign-in screen as onActivityResult would; the next
		// lines show that this signs the new account in.
		shadowOf(account).receiveResult(next, 101, result);
		TestAccounts.waitFor(AccountManager::isLoggedIn);
		assertEquals(email, AccountManager.getCurrentUser().account);
		assertTrue(AccountManager.getCurrentUser().userId.matches("\\d+"));
	}

	@Test
	public void signInWithNameAndPasswordReturnsUserToCaller() throws Exception {
		String email = TestAccounts.newEmail("login");
		TestAccounts.register(email, "login-pw12");
		AccountActivity account = openLogin();
		type(account, R.id.account_login_username_edit, email);
		type(account, R.id.account_login_password_edit, "login-pw12");
		account.findViewById(R.id.account_login_btn).performClick();
		// A successful sign-in finishes the screen with RESULT_OK. It returns uid and MAXAUTH, the
		// same token AccountManager holds, and that token must not be empty.
		TestAccounts.waitFor(account::isFinishing);

		assertTrue(AccountManager.isLoggedIn());
		String uid = AccountManager.getCurrentUser().userId;
		assertTrue(uid.matches("\\d+"));
		assertEquals(Activity.RESULT_OK, shadowOf(account).getResultCode());
		Intent result = shadowOf(account).getResultIntent();
		assertEquals(uid, result.getStringExtra("uid"));
		assertEquals(AccountManager.getMaxauth(), result.getStringExtra("MAXAUTH"));
		assertFalse(result.getStringExtra("MAXAUTH").isEmpty());
	}

	@Test
	public void wrongOrEmptyFieldsShowTheCodesErrors() throws Exception {
		AccountActivity account = openLogin();
		// Both field checks happen without waiting: empty fields give one toast, and a username
		// that is not an email address gives another.
		account.findViewById(R.id.account_login_btn).performClick();
		assertEquals(account.getString(R.string.account_no_username_no_pwd), ShadowToast.getTextOfLatestToast());
		type(account, R.id.account_login_username_edit, "not-an-address");
		type(account, R.id.account_login_password_edit, "whatever1");
		account.findViewById(R.id.account_login_btn).performClick();
		assertEquals(account.getString(R.string.account_no_email_username), ShadowToast.getTextOfLatestToast());

		String email = TestAccounts.newEmail("wrong");
		TestAccounts.register(email, "right-pw12");
		type(account, R.id.account_login_username_edit, email);
		type(account, R.id.account_login_password_edit, "wrong-pw12");
		// A wrong password for a registered account fails asynchronously, so the test waits for
		// the code 103 toast; the user remains anonymous afterwards.
		account.findViewById(R.id.account_login_btn).performClick();
		String failed = account.getString(R.string.account_login_failed_code_103);
		TestAccounts.waitFor(() -> failed.equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(AccountManager.isLoggedIn());
		assertTrue(AccountManager.isAnonymousUser());
	}

	@Test
	public void userPageShowsProfileAndSignOutForgetsUser() throws Exception {
		String email = TestAccounts.signIn("page");
		// Started without the LOGIN action while signed in, the screen shows the user page rather
		// than the sign-in form, so the login button is absent.
		AccountActivity account = (AccountActivity) WindowLauncher.start(new Intent(main, AccountActivity.class));
		String nick = email.substring(0, email.indexOf('@'));
		assertEquals(nick, ((TextView) account.findViewById(R.id.account_user_name)).getText().toString());
		// Points appear as the label followed by the count, which is 0 for a new account.
		assertEquals(account.getString(R.string.account_points) + "0",
				((TextView) account.findViewById(R.id.account_user_points)).getText().toString());
		assertNull(account.findViewById(R.id.account_login_btn));

		// Sign-out asks for confirmation. After OK and an idle main looper, the same screen
		// switches back to the sign-in form.
		account.findViewById(R.id.account_logout_btn).performClick();
		AlertDialog confirm = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		assertNotNull(confirm);
		confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertTrue(AccountManager.isAnonymousUser());
		assertFalse(AccountManager.isLoggedIn());
		assertNotNull(account.findViewById(R.id.account_login_btn));
	}

	@Test
	public void credentialRulesGiveTheCodesTheScreensShow() {
		// The code each case returns: both empty gives 12, an empty username 10, an empty password
		// 11, a name that is not an email 13, and an email with surrounding spaces 14, so input is
		// not trimmed before the check.
		assertEquals(12, NetUtils.checkCredentials("", ""));
		assertEquals(10, NetUtils.checkCredentials("", "pw"));
		assertEquals(11, NetUtils.checkCredentials("a@b.example", ""));
		assertEquals(13, NetUtils.checkCredentials("nobody", "pw"));
		assertEquals(14, NetUtils.checkCredentials(" a@b.example ", "pw"));
	}

	@Test
	public void aesRoundTripNeedsSixteenCharacterKey() throws Exception {
		String text = "{\"account\":\"x@y.example\"}";
		// Ciphertext length is a multiple of the 16-byte AES block. The decrypted text can carry
		// padding, so whitespace and NUL characters are stripped before comparing. A 19-character
		// key on encrypt and a 5-character key on decrypt both give null.
		byte[] sealed = AesCrypto.encrypt(text, "AES_KEY_PLACEHLD");
		assertEquals(0, sealed.length % 16);
		assertEquals(text, AesCrypto.decrypt(sealed, "AES_KEY_PLACEHLD").trim().replace("\0", ""));
		assertNull(AesCrypto.encrypt(text, "AES_KEY_PLACEHOLDER"));
		assertNull(AesCrypto.decrypt(sealed, "short"));
	}
}
