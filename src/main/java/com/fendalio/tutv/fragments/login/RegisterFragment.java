/*
 * Collects registration data, looks up the device's IP address and then posts a new-account
 * request. The register button validates the form and starts an IPAddress task with this fragment
 * as listener. OnGetIP then builds the JSON body, including a birthdate derived from the entered
 * age, and sends it through RestClient, and OnRestExecute reads the reply. selectedGender is the
 * state shared between the spinner listener and the request. A successful reply stores the session
 * and either closes the login activity or, for an unconfirmed email, opens VerifyEmailFragment.
 */
package com.fendalio.tutv.fragments.login;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.fendalio.tutv.LoginActivity;
import com.fendalio.tutv.R;
import com.fendalio.tutv.interfaces.OnExecuteRest;
import com.fendalio.tutv.interfaces.OnGetIPAddress;
import com.fendalio.tutv.utils.IPAddress;
import com.fendalio.tutv.utils.RestClient;
import com.fendalio.tutv.utils.Utils;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.List;
import java.util.TimeZone;

import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;

public class RegisterFragment extends Fragment implements OnExecuteRest,OnGetIPAddress {

	private EditText emailField;
	private EditText nickField;
	private EditText passwordField;
	private EditText repeatPasswordField;
	private EditText ageField;
	private Spinner spinnerSexo;
	/**
	 * Gender code sent to the server: -1 while the prompt entry is selected, otherwise the spinner
	 * position minus one, so Mujer is 0 and Hombre is 1.
	 */
	private int selectedGender;
	private Button registerButton;


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.register, container, false );

		emailField = (EditText) rootView.findViewById(R.id.emailRegisterField);
		nickField = (EditText) rootView.findViewById(R.id.nickRegisterField);
		passwordField = (EditText) rootView.findViewById(R.id.passwordRegisterField);
		repeatPasswordField = (EditText) rootView.findViewById(R.id.repeatPasswordRegisterField);
		ageField = (EditText) rootView.findViewById(R.id.ageRegisterField);

		spinnerSexo = (Spinner) rootView.findViewById(R.id.spinnerSexo);
		// Starts unset, so the form fails validation until the listener records a real choice.
		selectedGender = -1;

		// Index 0 is the prompt; the listener below relies on this order to map positions to
		// gender codes.
		List<String> list = new ArrayList<String>();
		list.add("Seleccione un sexo:");
		list.add("Mujer");
		list.add("Hombre");

		ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_item, list);
		dataAdapter.setDropDownViewResource(R.layout.spinner_item);
		spinnerSexo.setAdapter(dataAdapter);
		spinnerSexo.setOnItemSelectedListener( new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {

				// Child 0 of the spinner is the view showing the current selection; it is restyled
				// on each selection and checked for null first.
				TextView selectedText = (TextView) parent.getChildAt(0);
				if (selectedText != null) {
					selectedText.setTextColor(Color.parseColor("#636363"));
					selectedText.setTextSize(14);
				}

				// The first entry is only a prompt
				if (position > 0){
					// Example: position 2 (Hombre) gives 1, while position 0 (the prompt) takes
					// the else branch and gives -1.
					selectedGender = position - 1;
				}
				else {
					selectedGender = -1;
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}});

		registerButton = (Button) rootView.findViewById(R.id.registerSendButton);
		registerButton.setOnClickListener( new View.OnClickListener() {
			public void onClick(View v) {
				registerButtonClicked();
			}
		});


		return rootView;
	}

	public void registerButtonClicked(){
		// Every text field must be non-empty and a gender chosen; otherwise the code -13 message
		// is shown and nothing is sent.
		if ( emailField.getText().toString().equals("") || nickField.getText().toString().equals("") || passwordField.getText().toString().equals("") || repeatPasswordField.getText().toString().equals("") || ageField.getText().toString().equals("") || selectedGender < 0 ){
			Utils.showMessageViewWithMessage((LoginActivity) getActivity(), Utils.getErrorMessage(-13), R.id.login_content_frame);
		}
		else {
			// The password and its repeat must match exactly, including case and whitespace.
			if ( passwordField.getText().toString().equals(repeatPasswordField.getText().toString()) == false ){
				Utils.showMessageViewWithMessage((LoginActivity) getActivity(), "Las claves no coinciden", R.id.login_content_frame);
			}
			else {
				Utils.showActivityViewWithTitle((LoginActivity) getActivity(),"");
				IPAddress ip		= new IPAddress();
				ip.setOnGetIPAddress(this);
				// The request is not sent here; it continues in OnGetIP once the IP lookup reports
				// back, with the progress view still showing.
				ip.execute();		
			}
		}
	}

	@Override
	public void onStart() {
	    super.onStart();

		((LoginActivity) getActivity()).sendViewAnalytics("register");
	}


	@Override
	public void OnRestExecute(RestClient response) {
		Utils.hideActivityView();
		// Progress is hidden first, so it is cleared even when the fragment has been detached and
		// the reply is dropped.
		if ( getActivity() == null ){
			return;
		}
		String jsonResponse 		= response.getResponse(); 
		JSONObject jsonObject;
		try {
			// The body is parsed before the status is checked, so a non-JSON body with any status
			// lands in the catch and shows the generic code 0 message.
			jsonObject = new JSONObject(jsonResponse);
			if ( response.getResponseCode() == 200 ){
				int result					= jsonObject.getInt("RESULT");
				// For result 1, the session is stored and the unconfirmed flag cleared, then the
				// login activity closes.
				if (result == 1){
					Utils.setPreferencesItem(getActivity(), "token", jsonObject.getJSONObject("USER").getString("token"));
					Utils.setPreferencesItem(getActivity(), "userId", jsonObject.getJSONObject("USER").getString("id"));
					Utils.setPreferencesItem(getActivity(), "userNick", jsonObject.getJSONObject("USER").getString("nick"));
					Utils.setPreferencesItem(getActivity(), "userNotConfirmed", "");
					((LoginActivity) getActivity()).finishActivity();
				}
				else if (result == 2){
					// For result 2, the session is stored as unconfirmed, then the verify screen
					// opens with the new user id already set.
					Utils.setPreferencesItem(getActivity(), "userNotConfirmed", "1");
					Utils.setPreferencesItem(getActivity(), "token", jsonObject.getJSONObject("USER").getString("token"));
					Utils.setPreferencesItem(getActivity(), "userId", jsonObject.getJSONObject("USER").getString("id"));
					Utils.setPreferencesItem(getActivity(), "userNick", jsonObject.getJSONObject("USER").getString("nick"));
					

					VerifyEmailFragment verifyEmail = new VerifyEmailFragment();
					verifyEmail.setUserId(jsonObject.getJSONObject("USER").getString("id"));
					FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
					fragmentManager.beginTransaction().replace(R.id.login_content_frame, verifyEmail).addToBackStack("logintutv").commit();
				}
				else if (result == 0){
					// For result 0, error is an object whose values are error codes; each non-null
					// code becomes one line of the message, in the order keys() returns them.
					// Example: two non-null codes give two lines, each ending in a newline.
					JSONObject errorsArray	= jsonObject.getJSONObject("error");
					Iterator<?> keys 			= errorsArray.keys();
					String errorMessage			= "";
					while (keys.hasNext()) {
						String key 	= (String) keys.next();
						// A JSON null value compares equal to null here, so keys mapped to null
						// are skipped and do not reach getInt.
						if (errorsArray.get(key).equals(null) == false){
							errorMessage	+= Utils.getErrorMessage(errorsArray.getInt(key))+"\n";
						}
					}

					Utils.showMessageViewWithMessage((LoginActivity) getActivity(), errorMessage, R.id.login_content_frame);
				}
			}
			else {
				Utils.showMessageViewWithMessage((LoginActivity) getActivity(), Utils.getErrorMessage(0), R.id.login_content_frame);
			}

		} catch (JSONException e) {
			e.printStackTrace();
			Utils.showMessageViewWithMessage((LoginActivity) getActivity(), Utils.getErrorMessage(0), R.id.login_content_frame);
		}
	}

	@Override
	public void OnGetIP(String address) {
		// The result is dropped if the fragment has been detached while the lookup ran.
		if ( getActivity() == null ){
			return;
		}
		// An empty address means the lookup produced nothing, so the progress view is hidden and
		// no request is sent.
		if ( address.equals("") == false ){
			if ( getActivity().getApplicationContext() != null ) {
				String url = "https://api.videosite.example/rest/json/registerUser";
				RestClient client = new RestClient(url, getActivity().getApplicationContext());

				//PARSE DATA
				try {
					JSONObject obj = new JSONObject();
					try {
						Calendar cal = Calendar.getInstance();
						// The birth year is the current GMT year minus the entered age, with the
						// day fixed to 01-01. Example: age 30 in GMT year Y gives (Y-30)-01-01.
						cal.setTimeZone(TimeZone.getTimeZone("GMT"));
						// A non-numeric age throws NumberFormatException here, before any field is
						// put into the body.
						cal.add(Calendar.YEAR, (Integer.parseInt(ageField.getText().toString())*-1));

						obj.put("email", emailField.getText().toString());
						obj.put("nick", nickField.getText().toString());
						obj.put("name", "");
						obj.put("password", passwordField.getText().toString());
						// registerButtonClicked only lets a value of 0 or above through, and the
						// spinner listener only produces 0 or 1.
						obj.put("gender", selectedGender);
						obj.put("birthdate", cal.get(Calendar.YEAR)+"-01-01");
						obj.put("country", Utils.getDeviceCountryIsoCode());
						obj.put("subscription", "0");
						obj.put("ip", address);
						obj.put("socialNetwork", "0");
						obj.put("socialNetworkId", "");
						obj.put("socialNetworkToken", "");

					} catch (JSONException e) {
						e.printStackTrace();
					} catch (NumberFormatException e) {
						// An invalid age shows its own message and returns before the entity is
						// built, so nothing is posted.
						Utils.showMessageViewWithMessage((LoginActivity) getActivity(), "La edad no es válida", R.id.login_content_frame);
						return;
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
					client.execute(new String[]{url});
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		else {
			Utils.hideActivityView();
		}
	}
}
