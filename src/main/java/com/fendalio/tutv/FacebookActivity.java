/*
 * Opens a new Facebook session that asks for publish permission as soon as the activity starts,
 * and lets the session's status callback end the activity. When the session opens, the access
 * token is kept in preferences and the result is RESULT_OK. When it closes, the activity finishes
 * with the default canceled result.
 */
package com.fendalio.tutv;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.facebook.Session;
import com.facebook.SessionState;
import com.fendalio.tutv.utils.Utils;

import java.util.Arrays;

/*
 * Signs in to Facebook with publish permission and keeps the token for the posts
 */
public class FacebookActivity extends Activity {

	private Session.StatusCallback statusCallback = new Session.StatusCallback() {
		@Override
		public void call(Session session, SessionState state, Exception exception) {
			if (session.isOpened()) {
				Utils.setPreferencesItem(FacebookActivity.this, "oauth_token_facebook", session.getAccessToken());
				setResult(RESULT_OK);
				finish();
			} else if (state.isClosed()) {
				finish();
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Session session = new Session(this);
		Session.setActiveSession(session);
		session.openForPublish(new Session.OpenRequest(this)
			.setPermissions(Arrays.asList("publish_actions"))
			.setCallback(statusCallback));
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Hands the login dialog's result to the active session so it can move to opened or
		// closed; without it the status callback would never see the outcome.
		Session.getActiveSession().onActivityResult(this, requestCode, resultCode, data);
	}
}
