/*
 * Runs Twitter's OAuth sign-in inside a WebView in three steps. A background task gets a request
 * token and loads its authorization page, then the WebView catches the redirect to the callback
 * URL, and a second task trades the verifier for an access token. The token and its secret are
 * saved in preferences and the result is set to RESULT_OK. A failure, or a redirect without a
 * verifier, just finishes the activity with the default canceled result.
 */
package com.fendalio.tutv;

import android.app.Activity;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.fendalio.tutv.utils.Utils;

import twitter4j.Twitter;
import twitter4j.TwitterException;
import twitter4j.TwitterFactory;
import twitter4j.auth.AccessToken;
import twitter4j.auth.RequestToken;

/*
 * Signs in to Twitter (OAuth in a WebView) and keeps the token for the posts
 */
public class TwitterActivity extends Activity {

	/**
	 * Must match the callback sent with the request token; every navigation that starts with it is
	 * caught here instead of loaded.
	 */
	private static final String CALLBACK_URL = "tutv://twitter";
	private Twitter twitter;
	/**
	 * Set before the authorization page is loaded, and the verifier only arrives from that page,
	 * so AccessTokenTask finds it in place.
	 */
	private RequestToken requestToken;
	private WebView webView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_twitter);

		webView = (WebView) findViewById(R.id.twitterWebView);
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				if (url.startsWith(CALLBACK_URL)) {
					String verifier = Uri.parse(url).getQueryParameter("oauth_verifier");
					if (verifier != null) {
						new AccessTokenTask().execute(verifier);
					} else {
						finish();
					}
					// Returning true keeps the WebView from trying to load the custom scheme
					// itself.
					return true;
				}
				return false;
			}
		});

		twitter = new TwitterFactory().getInstance();
		twitter.setOAuthConsumer(getString(R.string.twitter_consumer_key), getString(R.string.twitter_consumer_secret));
		new RequestTokenTask().execute();
	}

	private class RequestTokenTask extends AsyncTask<Void, Void, RequestToken> {
		@Override
		protected RequestToken doInBackground(Void... params) {
			try {
				return twitter.getOAuthRequestToken(CALLBACK_URL);
			} catch (TwitterException e) {
				e.printStackTrace();
				return null;
			}
		}

		@Override
		protected void onPostExecute(RequestToken token) {
			if (token == null) {
				finish();
			} else {
				requestToken = token;
				webView.loadUrl(token.getAuthorizationURL());
			}
		}
	}

	private class AccessTokenTask extends AsyncTask<String, Void, AccessToken> {
		@Override
		protected AccessToken doInBackground(String... verifier) {
			try {
				return twitter.getOAuthAccessToken(requestToken, verifier[0]);
			} catch (TwitterException e) {
				e.printStackTrace();
				return null;
			}
		}

		@Override
		protected void onPostExecute(AccessToken token) {
			if (token != null) {
				Utils.setPreferencesItem(TwitterActivity.this, "oauth_token_twitter", token.getToken());
				Utils.setPreferencesItem(TwitterActivity.this, "oauth_token_secret_twitter", token.getTokenSecret());
				setResult(RESULT_OK);
			}
			finish();
		}
	}
}
