/*
 * Drives the login screen's Facebook and Google buttons and the share settings toggles against the
 * local API server. A Robolectric shadow replaces Request.executeAsync so the callback runs at
 * once with fbUser as the graph answer. Each social test therefore fixes the remote user first,
 * then calls tap, and reads which fragment the login screen moved to. The share tests seed token
 * preferences, open ShareFragment from the menu, and check both the switches and the "share…"
 * preference keys. signOut clears both sign-ins after each test so no session carries into the
 * next.
 */
package com.fendalio.tutv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import com.facebook.AccessToken;
import com.facebook.Request;
import com.facebook.RequestAsyncTask;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.model.GraphObject;
import com.facebook.model.GraphUser;
import com.fendalio.tutv.fragments.ShareFragment;
import com.fendalio.tutv.fragments.login.LoginFBFragment;
import com.fendalio.tutv.fragments.login.LoginFragment;
import com.fendalio.tutv.fragments.login.LoginGoogleFragment;
import com.fendalio.tutv.fragments.utils.MessageFragment;
import com.fendalio.tutv.utils.Utils;
import com.google.android.gms.plus.Plus;
import com.google.android.gms.plus.model.people.Person;

import standin.ApiStandIn;

import java.lang.reflect.Constructor;
import java.net.HttpURLConnection;
import java.util.Arrays;
import java.util.concurrent.CountDownLatch;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.ReflectionHelpers;

// Facebook's servers can't be reached: its answer to the "me" request is the user the test sets.
@Config(shadows = SocialTest.FacebookAnswer.class)
public class SocialTest extends AppTestBase {
	/**
	 * Static because Robolectric creates the shadow instance and reads it from there; facebook
	 * sets it before each tap.
	 */
	static GraphUser fbUser;
	/**
	 * The LoginActivity that tap builds; loginShown, sendNick, message and assertLoggedIn all read
	 * it, so tap must run first.
	 */
	private LoginActivity login;

	@Implements(Request.class)
	public static class FacebookAnswer {
		@RealObject Request request;

		/**
		 * Builds a Response through its non-public constructor with the request, no connection, an
		 * empty raw body and fbUser, then calls the request's own callback on the calling thread.
		 * Because the callback runs synchronously, the app sees the answer before executeAsync
		 * returns. It returns null, so no task object comes back to the caller.
		 */
		@Implementation
		public RequestAsyncTask executeAsync() throws Exception {
			// The constructor is not public, so it is fetched by its exact parameter types and
			// opened with setAccessible before newInstance can call it.
			Constructor<Response> c = Response.class.getDeclaredConstructor(Request.class, HttpURLConnection.class, String.class, GraphObject.class, boolean.class);
			c.setAccessible(true);
			request.getCallback().onCompleted(c.newInstance(request, null, "", fbUser, false));
			return null;
		}
	}

	@After
	public void signOut() {
		// Without this, a Plus user or Facebook session left by one test would still be signed in
		// when the next test starts.
		Plus.setSignedIn(null, null);
		Session.setActiveSession(null);
	}

	/**
	 * Reads whatever fragment currently fills the login screen's content frame.
	 */
	private Fragment loginShown() {
		return login.getSupportFragmentManager().findFragmentById(R.id.login_content_frame);
	}

	// Opens the login screen from the account item (signed out) and taps a social button
	private Fragment tap(int button) {
		// A second tap in the same test reuses the running app, so preferences written by an
		// earlier login stay in place.
		if (activity == null) startApp();
		// The account item is made to treat the user as signed out before it is clicked.
		Utils.setPreferencesItem(activity, "token", "");
		shadowOf(activity).clickMenuItem(R.id.action_account);
		// Robolectric only records the activity the menu click starts, so LoginActivity is built
		// from that recorded intent.
		login = Robolectric.buildActivity(LoginActivity.class, shadowOf(activity).getNextStartedActivity()).setup().get();
		idle();
		login.findViewById(button).performClick();
		// A known user makes login finish. Otherwise the social result swaps LoginFragment for a
		// nick form or a message, and the returned fragment tells the caller which.
		waitUntil(() -> login.isFinishing() || !(loginShown() instanceof LoginFragment));
		return loginShown();
	}

	/**
	 * Fixes the Facebook user the shadow will return, with the given id and e-mail. It also opens
	 * an active session from a ready access token, so a session already exists when the button is
	 * tapped.
	 */
	private Fragment facebook(String id, String email) {
		fbUser = GraphObject.Factory.create(GraphUser.class);
		fbUser.setId(id);
		fbUser.setName("Nuevo");
		fbUser.setProperty("email", email);
		Session.openActiveSessionWithAccessToken(RuntimeEnvironment.getApplication(), AccessToken.createFromExistingAccessToken("fbtoken", null, null, null, null), null);
		return tap(R.id.fbButton);
	}

	/**
	 * Marks a Google user as signed in with the given e-mail and a Person built from the id.
	 */
	private Fragment google(String id, String email) {
		Plus.setSignedIn(email, new Person(id, "Nuevo", 1, "1990-05-20"));
		return tap(R.id.googleButton);
	}

	/**
	 * Facebook and Google use different nick fields and send buttons, so both ids are passed in.
	 */
	private void sendNick(int field, int button, String nick) {
		((EditText) login.findViewById(field)).setText(nick);
		login.findViewById(button).performClick();
	}

	/**
	 * Checks the nick twice: once in the app's preferences and once on the server. The server
	 * check logs in by network code and social id; these tests use 1 for Facebook and 3 for
	 * Google.
	 */
	private void assertLoggedIn(int network, String id, String nick) throws Exception {
		waitUntil(login::isFinishing);
		assertEquals(nick, Utils.getPreferencesItem(activity, "userNick"));
		String body = new JSONObject().put("socialNetwork", network).put("socialNetworkUserId", id).toString();
		assertEquals(nick, call("login", body, null).getJSONObject("USER").getString("nick"));
	}

	/**
	 * An unknown id and e-mail lead to the Facebook nick form. Sending while the server is down
	 * shows the generic error text. After the restart, a taken nick gets its own error and a free
	 * one registers.
	 */
	@Test
	public void facebookNewEmailChoosesAFreeNickAndRegisters() throws Exception {
		assertTrue(facebook("fb-9", "nuevo@example.com") instanceof LoginFBFragment);
		TextView error = (TextView) login.findViewById(R.id.errorText);
		// With api stopped, the next send fails to connect.
		api.stop();
		sendNick(R.id.nickFBField, R.id.sendFBButton, "nuevo");
		waitUntil(() -> error.getVisibility() == View.VISIBLE);
		assertEquals("Ha ocurrido un error, inténtelo más tarde.", error.getText().toString());
		// The new server may listen on a different port, so the property is set again from its
		// url.
		api = ApiStandIn.start(0);
		System.setProperty("tutv.server", api.url());
		sendNick(R.id.nickFBField, R.id.sendFBButton, "ana");
		// ana already exists on the server, so this nick is rejected inline.
		waitUntil(() -> error.getText().toString().equals("El usuario ya existe"));
		sendNick(R.id.nickFBField, R.id.sendFBButton, "nuevo");
		assertLoggedIn(1, "fb-9", "nuevo");
	}

	@Test
	public void facebookKnownIdLogsInAndKnownEmailIsLinked() throws Exception {
		// fb-1002 is known on the server as luis, so tapping the button logs in directly.
		facebook("fb-1002", "otro@example.com");
		assertLoggedIn(1, "fb-1002", "luis");
		// fb-77 is unknown, but its e-mail belongs to ana, so the account is linked and the login
		// goes in as ana.
		facebook("fb-77", "ana@example.com");
		assertLoggedIn(1, "fb-77", "ana");
		// an answer other than a login (the e-mail waits for its check) is told
		call("changeEmail", "{\"email\":\"luis2@example.com\"}", login("luis", "secreto2"));
		assertTrue(facebook("fb-1002", "otro@example.com") instanceof MessageFragment);
		assertEquals("Ha ocurrido un error, vuelva a intentarlo más tarde", message());
	}

	/**
	 * The MessageFragment shows its text on touchButton, which is also the view tapped to leave
	 * it.
	 */
	private String message() {
		return ((TextView) login.findViewById(R.id.touchButton)).getText().toString();
	}

	@Test
	public void googleNewAccountRegistersAndKnownEmailIsLinked() throws Exception {
		assertTrue(google("g-9", "nueva@example.com") instanceof LoginGoogleFragment);
		// leaving while the address for the registration is looked up (held back till then)
		sendNick(R.id.nickGoogleField, R.id.sendGoogleButton, "nueva");
		callsDone();
		CountDownLatch hold = holdCalls();
		idle();
		// Back is pressed while the answer is held, and then released. The late answer must not
		// move the screen on from LoginFragment.
		login.onBackPressed();
		hold.countDown();
		answered();
		assertTrue(loginShown() instanceof LoginFragment);
		assertTrue(google("g-9", "nueva@example.com") instanceof LoginGoogleFragment);
		sendNick(R.id.nickGoogleField, R.id.sendGoogleButton, "ana");
		// For Google a taken nick is reported on a MessageFragment, not in an error line as with
		// Facebook.
		waitUntil(() -> loginShown() instanceof MessageFragment);
		assertEquals("El usuario ya existe.", message());
		// Tapping the message returns to the Google nick form, so the free nick can be sent from
		// there.
		login.findViewById(R.id.touchButton).performClick();
		idle();
		sendNick(R.id.nickGoogleField, R.id.sendGoogleButton, "nueva");
		assertLoggedIn(3, "g-9", "nueva");
		google("g-77", "ana@example.com");
		assertLoggedIn(3, "g-77", "ana");
	}

	/**
	 * Each toggle layout holds its switch as its first child.
	 */
	private CompoundButton toggle(int layout) {
		return (CompoundButton) ((ViewGroup) activity.findViewById(layout)).getChildAt(0);
	}

	/**
	 * Each token given is stored as "t"; calling it with no tokens leaves the networks unlinked.
	 */
	private void openShare(String... tokens) {
		startApp();
		for (String token : tokens) Utils.setPreferencesItem(activity, token, "t");
		shadowOf(activity).clickMenuItem(R.id.action_share_settings);
		idle();
		assertTrue(shown() instanceof ShareFragment);
		assertEquals("Compartir", activity.getSupportActionBar().getTitle());
	}

	/**
	 * Checks that the network's main key and its four post keys ("share" + network + post) all
	 * hold value. Also checks that the upload-video switch is on exactly when value is "1".
	 */
	private void assertPosts(String network, String value, int upload) {
		for (String post : new String[] {"", "uploadvideo", "videoview", "addfavoriteuser", "addfavoritevideo"})
			assertEquals(value, Utils.getPreferencesItem(activity, "share" + network + post));
		assertEquals(value.equals("1"), toggle(upload).isChecked());
	}

	@Test
	public void withTokensEachToggleSwitchesItsFourPostsOnAndOff() {
		openShare("oauth_token_facebook", "oauth_token_twitter", "oauth_token_secret_twitter");
		// One tap on a network's main toggle sets all five keys to "1"; a second tap sets them
		// back to "0".
		toggle(R.id.layoutToggleFacebook).performClick();
		assertPosts("fb", "1", R.id.layoutToggleFacebookUploadVideo);
		toggle(R.id.layoutToggleFacebook).performClick();
		assertPosts("fb", "0", R.id.layoutToggleFacebookUploadVideo);
		toggle(R.id.layoutToggleTwitter).performClick();
		assertPosts("twitter", "1", R.id.layoutToggleTwitterUploadVideo);
		toggle(R.id.layoutToggleTwitter).performClick();
		assertPosts("twitter", "0", R.id.layoutToggleTwitterUploadVideo);
	}

	@Test
	public void theStoredChoicesShowAgainAfterANewStart() throws Exception {
		openShare("oauth_token_facebook", "oauth_token_twitter", "oauth_token_secret_twitter");
		toggle(R.id.layoutToggleFacebook).performClick();
		toggle(R.id.layoutToggleTwitter).performClick();
		// a post turned off stays off
		toggle(R.id.layoutToggleFacebookUploadVideo).performClick();
		toggle(R.id.layoutToggleTwitterUploadVideo).performClick();
		// a new start of the app reads the preferences back from their file
		ReflectionHelpers.setStaticField(Class.forName("android.app.ContextImpl"), "sSharedPrefsCache", null);
		// No tokens are seeded this time; the ones written before are still in the file.
		openShare();
		assertTrue(toggle(R.id.layoutToggleFacebook).isChecked() && toggle(R.id.layoutToggleTwitter).isChecked());
		assertFalse(toggle(R.id.layoutToggleFacebookUploadVideo).isChecked() || toggle(R.id.layoutToggleTwitterUploadVideo).isChecked());
		// Only upload-video was switched off, so the other posts keep "1".
		for (String network : new String[] {"fb", "twitter"}) {
			assertEquals("0", Utils.getPreferencesItem(activity, "share" + network + "uploadvideo"));
			assertEquals("1", Utils.getPreferencesItem(activity, "share" + network + "videoview"));
		}
	}

	// Without a token the toggle opens the sign-in screen; its result switches the posts on
	private void signIn(int layout, Class<?> screen, String network, int upload, String... tokens) {
		toggle(layout).performClick();
		// Robolectric records the startActivityForResult call. Its intent names the sign-in screen
		// and is later used to return the result.
		Intent intent = shadowOf(activity).getNextStartedActivityForResult().intent;
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		// The switch stays off until a result comes back.
		assertFalse(toggle(layout).isChecked());
		int result = Activity.RESULT_OK;
		// Twitter's tokens are written directly to act as a finished sign-in. Facebook gets no
		// tokens, so the real FacebookActivity is built, and the result code it sets is used.
		for (String token : tokens) Utils.setPreferencesItem(activity, token, "t");
		if (tokens.length == 0) {
			Activity signIn = Robolectric.buildActivity(FacebookActivity.class, intent).setup().get();
			idle();
			assertTrue(signIn.isFinishing());
			result = shadowOf(signIn).getResultCode();
		}
		// Delivers the result to the main activity the way onActivityResult would on a device.
		shadowOf(activity).receiveResult(intent, result, null);
		assertPosts(network, "1", upload);
		assertTrue(toggle(layout).isChecked());
	}

	@Test
	public void withoutTokensTheToggleSignsInAndTheResultSwitchesThePostsOn() {
		openShare();
		// the SDK reopens a cached session that may publish without showing its login screen
		Session.openActiveSessionWithAccessToken(activity, AccessToken.createFromExistingAccessToken("fbtoken", null, null, null, Arrays.asList("publish_actions")), null);
		signIn(R.id.layoutToggleFacebook, FacebookActivity.class, "fb", R.id.layoutToggleFacebookUploadVideo);
		signIn(R.id.layoutToggleTwitter, TwitterActivity.class, "twitter", R.id.layoutToggleTwitterUploadVideo, "oauth_token_twitter", "oauth_token_secret_twitter");
	}
}
