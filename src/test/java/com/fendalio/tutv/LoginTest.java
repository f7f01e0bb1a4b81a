package com.fendalio.tutv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBarActivity;
import android.widget.Spinner;
import android.widget.TextView;

import com.fendalio.tutv.fragments.login.EmailSentFragment;
import com.fendalio.tutv.fragments.login.LoginFragment;
import com.fendalio.tutv.fragments.login.LoginTuTvFragment;
import com.fendalio.tutv.fragments.login.RegisterFragment;
import com.fendalio.tutv.fragments.login.VerifyEmailFragment;
import com.fendalio.tutv.fragments.user.UserChangeEmailFragment;
import com.fendalio.tutv.fragments.utils.MessageFragment;
import com.fendalio.tutv.utils.Utils;

import java.util.Arrays;
import java.util.HashSet;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

// Login, registration, e-mail check, password recovery and my account against the API stand-in.
public class LoginTest extends AppTestBase {
	/**
	 * Set by open() and used by every helper below; after recreate() it must be reassigned or
	 * later lookups reach the old activity.
	 */
	private ActionBarActivity screen;
	private ActivityController<? extends ActionBarActivity> controller;

	/**
	 * setup() takes the activity through create, start and resume; the controller is kept so a
	 * test can recreate or destroy this same instance. The intent may be null when the login
	 * screen is opened directly.
	 */
	private void open(Class<? extends ActionBarActivity> c, Intent i) { controller = Robolectric.buildActivity(c, i).setup(); screen = controller.get(); idle(); }
	/**
	 * Null until a fragment is attached; instanceof on null is false, so shows() keeps waiting in
	 * that case.
	 */
	private Fragment frag() { return screen.getSupportFragmentManager().findFragmentById(R.id.login_content_frame); }
	private void shows(Class<?> c) { waitUntil(() -> c.isInstance(frag())); }
	private String text(int id) { return ((TextView) screen.findViewById(id)).getText().toString(); }
	private void type(int id, String text) { ((TextView) screen.findViewById(id)).setText(text); }
	private void tap(int id) { screen.findViewById(id).performClick(); idle(); }
	/**
	 * Reads the message before tapping touchButton, so the message is dismissed before the next
	 * step and the text is still returned.
	 */
	private String message() { shows(MessageFragment.class); String m = text(R.id.touchButton); tap(R.id.touchButton); return m; }
	private boolean logged() { return Utils.userIsLogged(RuntimeEnvironment.getApplication()); }
	private boolean confirmed() { return Utils.userLoggedIsConfirmed(RuntimeEnvironment.getApplication()); }

	/**
	 * Clicks the item on the main screen from startApp(), not on the login screen; returns null if
	 * nothing was started.
	 */
	private Intent account() {
		shadowOf(activity).clickMenuItem(R.id.action_account);
		return shadowOf(activity).getNextStartedActivity();
	}

	private void loginTuTv(String nick, String password) {
		type(R.id.nickField, nick);
		type(R.id.passwordField, password);
		tap(R.id.sendButton);
	}

	/**
	 * marta's e-mail is not confirmed, so her login ends on the verify screen instead of
	 * finishing.
	 */
	private void marta() {
		open(LoginActivity.class, null);
		tap(R.id.loginButton);
		loginTuTv("marta", "secreto3");
		shows(VerifyEmailFragment.class);
	}

	/**
	 * v is e-mail, nick, password, repeated password, age, in that order; fewer than five values
	 * throws ArrayIndexOutOfBoundsException. gender is a spinner position, and position 0 counts
	 * as an empty field.
	 */
	private void register(int gender, String... v) {
		int[] ids = {R.id.emailRegisterField, R.id.nickRegisterField, R.id.passwordRegisterField, R.id.repeatPasswordRegisterField, R.id.ageRegisterField};
		for (int i = 0; i < ids.length; i++) type(ids[i], v[i]);
		((Spinner) screen.findViewById(R.id.spinnerSexo)).setSelection(gender);
		// The spinner choice has to be applied before the send is tapped.
		idle();
		tap(R.id.registerSendButton);
	}

	@Test
	public void choiceScreenLeadsToLoginAndRegisterAndSeeVideosClosesIt() {
		startApp();
		Intent i = account();
		assertEquals(LoginActivity.class.getName(), i.getComponent().getClassName());
		open(LoginActivity.class, i);
		assertTrue(frag() instanceof LoginFragment);
		tap(R.id.loginButton);
		assertTrue(frag() instanceof LoginTuTvFragment);
		// Back returns to the choice screen, so the next button can be found.
		screen.onBackPressed();
		tap(R.id.registerButton);
		assertTrue(frag() instanceof RegisterFragment);
		screen.onBackPressed();
		tap(R.id.showVideosButton);
		assertTrue(screen.isFinishing());
	}

	@Test
	public void loginWithNickAndPassword() throws Exception {
		open(LoginActivity.class, null);
		tap(R.id.loginButton);
		loginTuTv("ana", "");
		// the message is still there when the screen is built again (a turn of the device)
		screen = controller.recreate().get();
		assertEquals("Debes rellenar todos los campos.", message());
		loginTuTv("ana", "mala");
		assertEquals("Usuario o contraseña incorrectos.", message());
		assertFalse(logged());
		loginTuTv("marta", "secreto3");
		shows(VerifyEmailFragment.class);
		assertFalse(confirmed());
		// Back to the nick and password form, whose fields are typed into again below.
		screen.onBackPressed();
		// leaving before the answer arrives
		type(R.id.nickField, "ana");
		type(R.id.passwordField, "secreto1");
		// No idle() here: the answer must still be on its way when back is pressed.
		screen.findViewById(R.id.sendButton).performClick();
		screen.onBackPressed();
		// Once the late answer has come, the choice screen must still be showing.
		answered();
		assertTrue(frag() instanceof LoginFragment);
		tap(R.id.loginButton);
		loginTuTv("ana", "secreto1");
		waitUntil(() -> screen.isFinishing());
		assertTrue(logged() && confirmed());
		assertEquals("ana", Utils.getPreferencesItem(screen, "userNick"));
	}

	@Test
	public void registerThenTheMailedCodeConfirmsAndLogsIn() throws Exception {
		open(LoginActivity.class, null);
		tap(R.id.registerButton);
		register(2, "eva@example.com", "eva", "secreto5", "secreto5", "30");
		shows(VerifyEmailFragment.class);
		assertFalse(confirmed());
		type(R.id.codeField, api.lastCode("eva@example.com"));
		tap(R.id.sendCodeButton);
		waitUntil(() -> screen.isFinishing());
		assertTrue(logged() && confirmed());
		assertEquals("eva", Utils.getPreferencesItem(screen, "userNick"));
		// The server side agrees: a login with the registered password answers RESULT 1.
		assertEquals(1, call("login", "{\"nick\":\"eva\",\"password\":\"secreto5\"}", null).getInt("RESULT"));
	}

	@Test
	public void anotherCodeIsMailedAndTheOldOneIsRefused() {
		marta();
		tap(R.id.requestOtherKey);
		assertEquals("Se le ha enviado su nuevo código de verificación por email.\r\nRevise el correo por favor", message());
		// The old code must differ from the new one, or typing it would be accepted and the
		// refusal below would prove nothing.
		assertNotEquals("482913", api.lastCode("marta@example.com"));
		type(R.id.codeField, "482913");
		tap(R.id.sendCodeButton);
		assertEquals("El código de confirmación no es correcto.", message());
		assertFalse(confirmed());
	}

	@Test
	public void changeEmailMailsACodeToTheNewAddress() throws Exception {
		marta();
		tap(R.id.changeEmail);
		shows(UserChangeEmailFragment.class);
		type(R.id.newEmail, "ana@example.com");
		tap(R.id.sendEmailButton);
		assertEquals("El email ya está registrado.", message());
		type(R.id.newEmail, "marta2@example.com");
		tap(R.id.sendEmailButton);
		assertEquals("Se le ha enviado un nuevo código de verificación a su nuevo email.\r\nRevise el correo por favor", message());
		// EXISTS 1 shows the new address was recorded on the server.
		assertEquals(1, call("checkEmailExists/marta2@example.com", null, null).getInt("EXISTS"));
		assertTrue(api.lastCode("marta2@example.com") != null);
	}

	@Test
	public void forgotPasswordReachesEmailSentWhoseButtonCloses() {
		open(LoginActivity.class, null);
		tap(R.id.loginButton);
		tap(R.id.forgotTextView);
		type(R.id.nickForgotField, "nadie");
		tap(R.id.sendForgotButton);
		assertEquals("El usuario no existe.", message());
		type(R.id.nickForgotField, "ana");
		tap(R.id.sendForgotButton);
		shows(EmailSentFragment.class);
		tap(R.id.showVideosButton);
		assertTrue(screen.isFinishing());
	}

	@Test
	public void myAccountShowsTheNumbersAndLogOutEndsTheSession() throws Exception {
		String token = login("pablo", "secreto4");
		// With userNotConfirmed set to "1", the account item opens the login screen even with a
		// token; with it cleared, it opens the account screen.
		Utils.setPreferencesItem(RuntimeEnvironment.getApplication(), "userNotConfirmed", "1");
		startApp();
		assertEquals(LoginActivity.class.getName(), account().getComponent().getClassName());
		Utils.setPreferencesItem(RuntimeEnvironment.getApplication(), "userNotConfirmed", "");
		Intent i = account();
		assertEquals(UserLoggedActivity.class.getName(), i.getComponent().getClassName());
		open(UserLoggedActivity.class, i);
		// Both values arrive asynchronously, so the wait covers both before any assert.
		waitUntil(() -> text(R.id.userNick).length() > 0 && text(R.id.numVideos).length() > 0);
		assertEquals("pablo", text(R.id.userNick));
		assertEquals("3", text(R.id.numVideos));
		assertEquals("2", text(R.id.numFavorites));
		assertEquals("0", text(R.id.numFollowers));
		tap(R.id.logoutOption);
		waitUntil(() -> screen.isFinishing());
		assertFalse(logged());
		assertEquals(-2, call("logout", "{}", token).getInt("RESULT"));
		// leaving while the logout is on its way
		login("pablo", "secreto4");
		open(UserLoggedActivity.class, null);
		screen.findViewById(R.id.logoutOption).performClick();
		// The activity is destroyed before the answer comes; the test passes if that late answer
		// throws nothing.
		controller.pause().stop().destroy();
		answered();
	}

	@Test
	public void registerFormChecks() {
		open(LoginActivity.class, null);
		tap(R.id.registerButton);
		register(0, "eva@example.com", "eva", "secreto5", "secreto5", "30");
		assertEquals("Debes rellenar todos los campos.", message());
		register(1, "eva@example.com", "", "secreto5", "secreto5", "30");
		assertEquals("Debes rellenar todos los campos.", message());
		register(1, "eva@example.com", "eva", "secreto5", "secreto6", "30");
		assertEquals("Las claves no coinciden", message());
		// 99999999999 is above Integer.MAX_VALUE (2147483647).
		register(1, "eva@example.com", "eva", "secreto5", "secreto5", "99999999999");
		assertEquals("La edad no es válida", message());
		register(1, "ana@example.com", "eva", "corta", "corta", "30");
		// Both errors come in one message, one per line; comparing them as sets ignores their
		// order.
		assertEquals(new HashSet<>(Arrays.asList("El email ya está registrado.", "La contraseña debe tener al menos 6 caracteres.")),
				new HashSet<>(Arrays.asList(message().split("\n"))));
		assertFalse(logged());
	}
}
