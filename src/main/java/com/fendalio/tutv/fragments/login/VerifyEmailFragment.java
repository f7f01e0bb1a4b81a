/*
 * Drives the email-confirmation screen for an account whose email is not yet confirmed. The
 * creator must call setUserId before the screen is used, because the confirm and resend requests
 * send that id. Confirm, resend-key and logout each post a JSON body through RestClient tagged
 * with rest type 5, 4 or 15. All three report to the same OnRestExecute, which reads the tag back
 * to tell the replies apart. A confirmed account or a successful logout rewrites the session
 * preferences and closes the login activity.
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
import com.fendalio.tutv.fragments.user.UserChangeEmailFragment;
import com.fendalio.tutv.interfaces.OnExecuteRest;
import com.fendalio.tutv.utils.RestClient;
import com.fendalio.tutv.utils.Utils;

import java.io.UnsupportedEncodingException;

import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;

public class VerifyEmailFragment extends Fragment implements OnExecuteRest {

	private Button sendCodeButton;
	private EditText codeField;
	private TextView requestOtherKeyView;
	private TextView logout;
	private TextView changeEmail;
	/**
	 * Server id of the user being confirmed; it is null until setUserId is called and is sent as
	 * idUser in the confirm and resend requests.
	 */
	private String userId; 

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.verify_email, container, false );

		codeField = (EditText) rootView.findViewById(R.id.codeField);
		sendCodeButton = (Button) rootView.findViewById(R.id.sendCodeButton);
		sendCodeButton.setOnClickListener( new View.OnClickListener() {
			public void onClick(View v) {
				codeButtonClicked();
			}
		});

		requestOtherKeyView = (TextView) rootView.findViewById(R.id.requestOtherKey);
		requestOtherKeyView.setOnClickListener( new View.OnClickListener() {
			public void onClick(View v) {
				requestOtherKeyClicked();
			}
		});

		logout = (TextView) rootView.findViewById(R.id.logout);
		logout.setOnClickListener( new View.OnClickListener() {
			public void onClick(View v) {
				logoutClicked();
			}
		});

		changeEmail = (TextView) rootView.findViewById(R.id.changeEmail);
		changeEmail.setOnClickListener( new View.OnClickListener() {
			public void onClick(View v) {
				changeEmailClicked();
			}
		});

		return rootView;
	}

	public void codeButtonClicked(){
		// An empty code shows its own message and sends nothing.
		if ( codeField.getText().toString().equals("") )
			Utils.showMessageViewWithMessage((LoginActivity) getActivity(), "El código de confirmación no puede ser vacío", R.id.login_content_frame);
		else {
			Utils.showActivityViewWithTitle((LoginActivity) getActivity(),"");
			if ( getActivity().getApplicationContext() != null ) {
				String url = "https://api.videosite.example/rest/json/confirmUser";
				RestClient client = new RestClient(url, getActivity().getApplicationContext());

				//PARSE DATA
				try {
					JSONObject obj = new JSONObject();
					try {
						obj.put("idUser", userId);
						obj.put("confirmation", codeField.getText().toString());
					} catch (JSONException e) {
						e.printStackTrace();
					}
					StringEntity postEntity 	= new StringEntity(obj.toString(), "UTF-8");	
					client.AddEntity(postEntity);
				} catch (UnsupportedEncodingException e1) {
					e1.printStackTrace();
				}

				//MAKE REQUEST
				try {
					client.setRequestMethod(RestClient.RequestMethod.POST);
					client.setOnExecuteRest(this);
					// Tag 5 marks this as the confirm request, so OnRestExecute takes the
					// confirmation branch.
					client.setRestType(5);
					client.execute(new String[]{url});
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	public void requestOtherKeyClicked(){
		Utils.showActivityViewWithTitle((LoginActivity) getActivity(),"");
		if ( getActivity().getApplicationContext() != null ) {
			String url = "https://api.videosite.example/rest/json/getConfirmationKey";
			RestClient client = new RestClient(url, getActivity().getApplicationContext());

			//PARSE DATA
			try {
				JSONObject obj = new JSONObject();
				try {
					obj.put("idUser", userId);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				StringEntity postEntity 	= new StringEntity(obj.toString(), "UTF-8");	
				client.AddEntity(postEntity);
			} catch (UnsupportedEncodingException e1) {
				e1.printStackTrace();
			}

			//MAKE REQUEST
			try {
				client.setRequestMethod(RestClient.RequestMethod.POST);
				client.setOnExecuteRest(this);
				// Tag 4 marks the resend-key request; its reply only ever shows a message.
				client.setRestType(4);
				client.execute(new String[]{url});
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public void logoutClicked(){
		// Unlike the other two requests, logout shows no progress view, and its body holds only
		// the device token.
		if ( getActivity().getApplicationContext() != null ) {
			String url = "https://api.videosite.example/rest/json/logout";
			RestClient client = new RestClient(url, getActivity().getApplicationContext());

			//PARSE DATA
			try {
				JSONObject obj = new JSONObject();
				try {
					// The same device token the login request sends, read from the preferences
					// file named after MainActivity; it is empty when none is stored.
					obj.put("deviceToken", getActivity().getSharedPreferences(MainActivity.class.getSimpleName(), Context.MODE_PRIVATE).getString("registration_id", ""));
				} catch (JSONException e) {
					e.printStackTrace();
				}
				StringEntity postEntity 	= new StringEntity(obj.toString(), "UTF-8");	
				client.AddEntity(postEntity);
			} catch (UnsupportedEncodingException e1) {
				e1.printStackTrace();
			}

			//MAKE REQUEST
			try {
				client.setRequestMethod(RestClient.RequestMethod.POST);
				// Tag 15 marks the logout request, so OnRestExecute takes the branch that clears
				// the session.
				client.setRestType(15);
				client.setOnExecuteRest(this);
				client.execute(new String[]{url});
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public void changeEmailClicked(){
		UserChangeEmailFragment changeEmail = new UserChangeEmailFragment();
		FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
		// The entry is named logintutv like the other login screens, so the back button returns
		// here.
		fragmentManager.beginTransaction().replace(R.id.login_content_frame, changeEmail).addToBackStack("logintutv").commit();
	}

	public void setUserId(String idUser){
		userId = idUser;
	}


	@Override
	public void onStart() {
	    super.onStart();

		((LoginActivity) getActivity()).sendViewAnalytics("verifyEmail");
	}


	@Override
	public void OnRestExecute(RestClient response) {
		// If the fragment is detached, the progress view is hidden and the reply is dropped.
		if ( getActivity() == null ){
			Utils.hideActivityView();
			return;
		}
		String jsonResponse 		= response.getResponse(); 
		JSONObject jsonObject;
		try {
			// A body that fails to parse goes straight to the catch, which only logs it; no branch
			// runs.
			jsonObject = new JSONObject(jsonResponse);
			if ( response.getRestType() == 4 ){
				// For a resend reply, progress is hidden on any status, and a non-200 reply shows
				// nothing further.
				Utils.hideActivityView();
				if ( response.getResponseCode() == 200 ){
					int result					= jsonObject.getInt("RESULT");
					// RESULT 1 means the new code was sent by email; other values are shown
					// through their error message.
					if ( result == 1 ){
						Utils.showMessageViewWithMessage((LoginActivity) getActivity(), "Se le ha enviado su nuevo código de verificación por email.\r\nRevise el correo por favor", R.id.login_content_frame);
					}
					else {
						Utils.showMessageViewWithMessage((LoginActivity) getActivity(), Utils.getErrorMessage(result), R.id.login_content_frame);
					}
				}
			}
			else if ( response.getRestType() == 5 ){
				// For a confirm reply, progress is hidden here only on a non-200 status. On a 200,
				// result 1 stores the confirmed session and closes the activity, and any other
				// result shows its error message.
				if ( response.getResponseCode() == 200 ){
					int result					= jsonObject.getInt("RESULT");
					if ( result == 1 ){
						// The USER object's token, id and nick overwrite the values stored at
						// login or registration, and userNotConfirmed is cleared.
						Utils.setPreferencesItem(getActivity(), "token", jsonObject.getJSONObject("USER").getString("token"));
						Utils.setPreferencesItem(getActivity(), "userId", jsonObject.getJSONObject("USER").getString("id"));
						Utils.setPreferencesItem(getActivity(), "userNick", jsonObject.getJSONObject("USER").getString("nick"));
						Utils.setPreferencesItem(getActivity(), "userNotConfirmed", "");
						((LoginActivity) getActivity()).finishActivity();
					}
					else {
						Utils.showMessageViewWithMessage((LoginActivity) getActivity(), Utils.getErrorMessage(result), R.id.login_content_frame);
					}
				}
				else {
					Utils.hideActivityView();
				}
			}
			else if ( response.getRestType() == 15 ){
				// For a logout reply the status code is not checked; only RESULT 1 sets token,
				// userId, userNick and the unconfirmed flag to empty strings and closes the
				// activity.
				int result					= jsonObject.getInt("RESULT");
				if ( result == 1 ){
					Utils.setPreferencesItem(getActivity(), "token", "");
					Utils.setPreferencesItem(getActivity(), "userId", "");
					Utils.setPreferencesItem(getActivity(), "userNick", "");
					Utils.setPreferencesItem(getActivity(), "userNotConfirmed", "");
					((LoginActivity) getActivity()).finishActivity();
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}


}
