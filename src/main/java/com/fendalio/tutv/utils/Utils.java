/*
 * Keeps small string values in one private preferences file named "tutv" and builds the app's
 * shared helpers on top of it. Login state is read from stored keys, and the history and see-later
 * video lists are stored there as serialized strings. A single static progress dialog is shared by
 * the show and hide methods, and the message view hides it too. Facebook and Twitter sharing post
 * with tokens read from the same preferences.
 */
package com.fendalio.tutv.utils;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.facebook.AccessToken;
import com.facebook.HttpMethod;
import com.facebook.Request;
import com.facebook.Session;
import com.fendalio.tutv.R;
import com.fendalio.tutv.classes.CustomVideoItem;
import com.fendalio.tutv.fragments.utils.MessageFragment;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Locale;

import twitter4j.TwitterException;
import twitter4j.TwitterFactory;
import twitter4j.conf.ConfigurationBuilder;

public class Utils {

	/**
	 * At most one dialog is tracked at a time, and showActivityViewWithTitle dismisses the
	 * previous one before showing a new one.
	 */
	private static ProgressDialog progressDialog;

	public static String getPreferencesItem(Context context, String key) {
		// Gives null when the key has never been set.
		return context.getSharedPreferences("tutv", Context.MODE_PRIVATE).getString(key, null);
	}

	public static void setPreferencesItem(Context context, String key, String value) {
		// commit writes to storage synchronously, so the value is saved when this returns.
		context.getSharedPreferences("tutv", Context.MODE_PRIVATE).edit().putString(key, value).commit();
	}

	public static String getDeviceCountryIsoCode() {
		// Lowercased with English rules, so a country of "ES" gives "es"; a locale with no country
		// gives an empty string.
		return Locale.getDefault().getCountry().toLowerCase(Locale.ENGLISH);
	}

	public static String UrlEncodeString(String text) {
		try {
			// Spaces become "+", so "a b" encodes to "a+b"; every Java platform supports UTF-8, so
			// the fallback is not expected to run.
			return URLEncoder.encode(text, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return text;
		}
	}

	public static String UrlDecodeString(String text) {
		try {
			return URLDecoder.decode(text, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return text;
		}
	}

	public static boolean userIsLogged(Context context) {
		String token = getPreferencesItem(context, "token");
		// A missing token (null) and an empty token both count as logged out.
		return token != null && !token.equals("");
	}

	public static boolean userLoggedIsConfirmed(Context context) {
		// Only a stored "1" marks the user unconfirmed, so a key that was never set counts as
		// confirmed.
		return !"1".equals(getPreferencesItem(context, "userNotConfirmed"));
	}

	/**
	 * Codes -1 to -14 map to Spanish messages, and any other code, including 0 and positive ones,
	 * gets the generic retry message.
	 */
	public static String getErrorMessage(int code) {
		switch (code) {
			case -1: return "Faltan datos obligatorios.";
			case -2: return "Debes iniciar sesión.";
			case -3: return "El vídeo no existe.";
			case -4: return "No tienes permiso para modificar este vídeo.";
			case -5: return "El email no es válido.";
			case -6: return "El email ya está registrado.";
			case -7: return "El usuario ya existe.";
			case -8: return "El código de confirmación no es correcto.";
			case -9: return "La contraseña debe tener al menos 6 caracteres.";
			case -10: return "Usuario o contraseña incorrectos.";
			case -11: return "El usuario no existe.";
			case -12: return "No hay ningún usuario con ese email.";
			case -13: return "Debes rellenar todos los campos.";
			case -14: return "El archivo no es válido.";
			default: return "Ha ocurrido un error, vuelva a intentarlo más tarde";
		}
	}

	public static void showActivityViewWithTitle(Activity activity, String title) {
		hideActivityView();
		// Shown indeterminate, and this overload makes it not cancelable by the user.
		progressDialog = ProgressDialog.show(activity, title, "Cargando...", true);
	}

	public static void hideActivityView() {
		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}
	}

	public static void showMessageViewWithMessage(FragmentActivity activity, String message, int frameId) {
		// The spinner is dismissed before the message replaces the frame's content.
		hideActivityView();
		MessageFragment messageFragment = new MessageFragment();
		messageFragment.setMessage(message);
		// Adding to the back stack means Back pops the message and brings back the fragment it
		// replaced.
		activity.getSupportFragmentManager().beginTransaction().replace(frameId, messageFragment).addToBackStack("message").commit();
	}

	public static void saveUserVisitedVideosHistory(Context context, CustomVideoItem video) throws IOException {
		updateVideoList(context, "historyvideos", video, true);
	}

	public static void updateUserSeeLaterVideosList(Context context, CustomVideoItem video, boolean add) throws IOException {
		updateVideoList(context, "seelatervideos", video, add);
	}

	// The video is kept once, at the end of the list, or taken out of it
	@SuppressWarnings("unchecked")
	private static void updateVideoList(Context context, String key, CustomVideoItem video, boolean add) throws IOException {
		// A null result starts an empty list.
		ArrayList<CustomVideoItem> videoList = (ArrayList<CustomVideoItem>) ObjectSerializer.deserialize(getPreferencesItem(context, key));
		if (videoList == null) {
			videoList = new ArrayList<CustomVideoItem>();
		}
		// All entries with the same id are removed, duplicates included. The iterator's remove
		// avoids a ConcurrentModificationException. Adding b to [a, b, c] gives [a, c, b].
		for (Iterator<CustomVideoItem> it = videoList.iterator(); it.hasNext();) {
			if (it.next().id.equals(video.id)) {
				it.remove();
			}
		}
		if (add) {
			videoList.add(video);
		}
		setPreferencesItem(context, key, ObjectSerializer.serialize(videoList));
	}

	public static void shareContentInFacebook(Activity activity, String message, String link) {
		// Only the stored token is passed, and the other fields are left null.
		AccessToken accessToken = AccessToken.createFromExistingAccessToken(getPreferencesItem(activity, "oauth_token_facebook"), null, null, null, null);
		Session session = Session.openActiveSessionWithAccessToken(activity, accessToken, null);
		Bundle params = new Bundle();
		params.putString("message", message);
		// link must not be null, because equals is called on it; an empty link is left out of the
		// post.
		if (!link.equals("")) {
			params.putString("link", link);
		}
		// The post runs asynchronously, and its result is not checked.
		new Request(session, "me/feed", params, HttpMethod.POST).executeAsync();
	}

	public static void shareContentInTwitter(Activity activity, final String message) {
		final ConfigurationBuilder builder = new ConfigurationBuilder()
			.setOAuthConsumerKey(activity.getString(R.string.twitter_consumer_key))
			.setOAuthConsumerSecret(activity.getString(R.string.twitter_consumer_secret))
			.setOAuthAccessToken(getPreferencesItem(activity, "oauth_token_twitter"))
			.setOAuthAccessTokenSecret(getPreferencesItem(activity, "oauth_token_secret_twitter"));
		// updateStatus does network I/O, so it runs on a new thread. Failures are only printed,
		// and the caller is not told.
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					new TwitterFactory(builder.build()).getInstance().updateStatus(message);
				} catch (TwitterException e) {
					e.printStackTrace();
				}
			}
		}).start();
	}
}
