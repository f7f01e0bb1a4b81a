/*
 * Shows the signed-in user's options by placing a UserOptionsFragment in its content frame;
 * finishActivity lets fragments close it.
 */
package com.fendalio.tutv;

import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;

import com.fendalio.tutv.fragments.user.UserOptionsFragment;

public class UserLoggedActivity extends ActionBarActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_logged);

		// Skipped on recreation, where the restored fragment is already in the frame.
		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction().replace(R.id.user_content_frame, new UserOptionsFragment()).commit();
		}
	}

	public void finishActivity() {
		finish();
	}
}
