/*
 * Hosts the login screens in one content frame, starting with a LoginFragment that receives the
 * launching intent's extras as its arguments.
 */
package com.fendalio.tutv;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;

import com.fendalio.tutv.fragments.login.LoginFragment;

public class LoginActivity extends ActionBarActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);

		// Only on a fresh start: after recreation the fragment manager restores the fragment
		// already in the frame, and adding another would stack a duplicate.
		if (savedInstanceState == null) {
			LoginFragment loginFragment = new LoginFragment();
			loginFragment.setArguments(getIntent().getExtras());
			getSupportFragmentManager().beginTransaction().replace(R.id.login_content_frame, loginFragment).commit();
		}
	}

	public void finishActivity() {
		finish();
	}

	public void sendViewAnalytics(String screenName) {
		Log.i("TUTV", "Pantalla: " + screenName);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// super already routes requests started by a fragment, which carry a non-zero upper 16
		// bits, so the check below keeps them from being delivered twice.
		super.onActivityResult(requestCode, resultCode, data);
		// requests started by the activity itself (Google's resolution) go to the fragment shown
		if ((requestCode >> 16) == 0) {
			Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.login_content_frame);
			if (fragment != null) {
				fragment.onActivityResult(requestCode, resultCode, data);
			}
		}
	}
}
