/*
 * Runs the nick-and-password login screen inside the login activity's content frame. The send
 * button checks both fields and shows the activity's progress view. It then posts a JSON body with
 * nick, password and the stored device token through RestClient, with this fragment registered as
 * the callback, and OnRestExecute reads the reply. A RESULT of 1 saves the session and closes the
 * activity, 2 saves it as unconfirmed and pushes VerifyEmailFragment, and any other value shows an
 * error message. The forgot-password link swaps in ForgotPasswordFragment on the back stack.
 */
package com.fendalio.tutv.fragments.login;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.fendalio.tutv.LoginActivity;
import com.fendalio.tutv.MainActivity;
import com.fendalio.tutv.R;
import com.fendalio.tutv.interfaces.OnExecuteRest;
import com.fendalio.tutv.utils.RestClient;
import com.fendalio.tutv.utils.Utils;

import java.io.UnsupportedEncodingException;

import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;

public class LoginTuTvFragment extends Fragment implements OnExecuteRest {

	private EditText nickField;
	private EditText passwordField;
	private Button sendButton;
	private TextView forgotPasswordView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflated with attachToRoot false because the fragment manager adds the returned view to
		// the container itself.
		View rootView = inflater.inflate(R.layout.login_tutv, container, false );

		nickField = (EditText) rootView.findViewById(R.id.nickField);
		passwordField = (EditText) rootView.findViewById(R.id.passwordField);
		sendButton = (Button) rootView.findViewById(R.id.sendButton);
		sendButton.setOnClickListener( new View.OnClickListener() {
			public void onClick(View v) {
				loginButtonClicked();
			}
		});

		forgotPasswordView = (TextView) rootView.findViewById(R.id.forgotTextView);
		forgotPasswordView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				forgotPasswordViewClicked();
			}

		});

		return rootView;
	}

	public void loginButtonClicked() {
		// Both fields must be non-empty, or the message for error code -13 is shown and no request
		// is sent; whitespace-only input still passes this check.
		if ( nickField.getText().toString().equals("") || passwordField.getText().toString().equals("") ){
			Utils.showMessageViewWithMessage((LoginActivity) getActivity(), Utils.getErrorMessage(-13), R.id.login_content_frame);
		}
		else {
			// The progress view is shown before the request, and OnRestExecute hides it as its
			// first step whatever the outcome.
			Utils.showActivityViewWithTitle((LoginActivity) getActivity(),"");
			if ( getActivity().getApplicationContext() != null ) {
				String url = "https://api.videosite.example/rest/json/login";
				RestClient client = new RestClient(url, getActivity().getApplicationContext());

				//PARSE DATA
				try {
					JSONObject obj = new JSONObject();
					try {
						obj.put("nick", nickField.getText().toString());
						obj.put("password", passwordField.getText().toString());
						// The device token comes from the preferences file named after
						// MainActivity's simple class name; when no registration_id is stored, an
						// empty string is sent.
						obj.put("deviceToken", getActivity().getSharedPreferences(MainActivity.class.getSimpleName(), Context.MODE_PRIVATE).getString("registration_id", ""));
					} catch (JSONException e) {
						e.printStackTrace();
					}
					// The body is the JSON text encoded as UTF-8, so non-ASCII characters in nick
					// or password are sent as UTF-8 bytes.
					StringEntity postEntity 	= new StringEntity(obj.toString(), "UTF-8");	

					client.AddEntity(postEntity);
				} catch (UnsupportedEncodingException e1) {
					e1.printStackTrace();
				}

				//MAKE REQUEST
				try {
					client.setRequestMethod(RestClient.RequestMethod.POST);
					client.setOnExecuteRest(this);
					// The reply comes back through OnRestExecute on this fragment, the callback
					// set just above.
					client.execute(new String[]{url});
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	public void forgotPasswordViewClicked(){
		ForgotPasswordFragment forgotPassword = new ForgotPasswordFragment();
		FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
		// Replacing the login view and adding the transaction to the back stack under the name
		// logintutv lets the back button return to this screen.
		fragmentManager.beginTransaction().replace(R.id.login_content_frame, forgotPassword).addToBackStack("logintutv").commit();
	}

	@Override
	public void onStart() {
	    super.onStart();

		((LoginActivity) getActivity()).sendViewAnalytics("login");
	}


	@Override
	public void OnRestExecute(RestClient response) {
		Utils.hideActivityView();
		// The fragment may have been detached while the request ran; without this check the
		// activity casts below would fail.
		if ( getActivity() == null ){
			return;
		}
		// Only an HTTP 200 reply is parsed; any other status shows the generic message for code 0.
		if ( response.getResponseCode() == 200 ){
			String jsonResponse 		= response.getResponse(); 
			try {
				JSONObject jsonObject 			= new JSONObject(jsonResponse);
				int result						= jsonObject.getInt("RESULT");
				if (result == 1){
					// For result 1, the token, id and nick from the USER object are stored and the
					// unconfirmed flag is cleared before the login activity is closed.
					Utils.setPreferencesItem(getActivity(), "token", jsonObject.getJSONObject("USER").getString("token"));
					Utils.setPreferencesItem(getActivity(), "userId", jsonObject.getJSONObject("USER").getString("id"));
					Utils.setPreferencesItem(getActivity(), "userNick", jsonObject.getJSONObject("USER").getString("nick"));
					Utils.setPreferencesItem(getActivity(), "userNotConfirmed", "");
					((LoginActivity) getActivity()).finishActivity();
				}
				else if (result == 2){
					// For result 2, the verify screen gets the user id before it is shown because
					// its requests send that id; the session is stored with userNotConfirmed set
					// to 1.
					VerifyEmailFragment verifyEmail = new VerifyEmailFragment();
					verifyEmail.setUserId(jsonObject.getJSONObject("USER").getString("id"));
					FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
					fragmentManager.beginTransaction().replace(R.id.login_content_frame, verifyEmail).addToBackStack("logintutv").commit();

					Utils.setPreferencesItem(getActivity(), "userNotConfirmed", "1");
					Utils.setPreferencesItem(getActivity(), "token", jsonObject.getJSONObject("USER").getString("token"));
					Utils.setPreferencesItem(getActivity(), "userId", jsonObject.getJSONObject("USER").getString("id"));
					Utils.setPreferencesItem(getActivity(), "userNick", jsonObject.getJSONObject("USER").getString("nick"));
				}
				else {
					// Any other RESULT value is passed to Utils.getErrorMessage as the code of the
					// message to show.
					Utils.showMessageViewWithMessage((LoginActivity) getActivity(), Utils.getErrorMessage(result), R.id.login_content_frame);
				}

			} catch (JSONException e) {
				e.printStackTrace();
				// Malformed JSON or a missing RESULT or USER field falls back to the generic code
				// 0 message.
				Utils.showMessageViewWithMessage((LoginActivity) getActivity(), Utils.getErrorMessage(0), R.id.login_content_frame);
			}
		}
		else {
			Utils.showMessageViewWithMessage((LoginActivity) getActivity(), Utils.getErrorMessage(0), R.id.login_content_frame);
		}
	}
}
