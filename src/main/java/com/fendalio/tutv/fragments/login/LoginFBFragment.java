/*
 * Completes registration for a user who signed in through a social-network session, after they
 * choose a nick. The host hands over the GraphUser through setUser. The button sends a nick lookup
 * (rest type 9), and OnRestExecute handles it: if the nick is free, it starts an IPAddress lookup.
 * OnGetIP then builds the registration JSON and POSTs it (rest type 10). The same OnRestExecute
 * handles that reply by saving the token, id and nick to preferences, then either finishing the
 * activity or opening VerifyEmailFragment. The nick field is read once for the lookup and again
 * for the registration, so an edit between the two steps changes the nick that gets registered.
 */
package com.fendalio.tutv.fragments.login;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.facebook.Session;
import com.facebook.model.GraphUser;
import com.fendalio.tutv.LoginActivity;
import com.fendalio.tutv.R;
import com.fendalio.tutv.interfaces.OnExecuteRest;
import com.fendalio.tutv.interfaces.OnGetIPAddress;
import com.fendalio.tutv.utils.IPAddress;
import com.fendalio.tutv.utils.RestClient;
import com.fendalio.tutv.utils.Utils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Iterator;

import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;

public class LoginFBFragment extends Fragment implements OnExecuteRest, OnGetIPAddress{

	private Button sendButton;
	private EditText nickField;
	private TextView errorText;
	
	/**
	 * Must be set before OnGetIP runs, because that method dereferences it without a null check.
	 */
	private GraphUser fbUser;
	
	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.login_fb, container, false);
        
        nickField = (EditText) view.findViewById(R.id.nickFBField);
        errorText = (TextView) view.findViewById(R.id.errorText);
        sendButton = (Button) view.findViewById(R.id.sendFBButton);
        
        sendButton.setOnClickListener( new View.OnClickListener(){
	         @Override
	         public void onClick(View v) {
	        	 loginFBButtonClicked();
	         }
	      });
        
        return view;
    }
	
	public void setUser(GraphUser user){
		fbUser = user;
	}
	
	public void loginFBButtonClicked(){
		// Only an exactly empty nick is rejected here; the progress view shown in the else branch
		// stays up until one of the response branches hides it.
		if(nickField.getText().toString().equals("")){			
			Utils.showMessageViewWithMessage((LoginActivity)getActivity(), Utils.getErrorMessage(-13), R.id.login_content_frame);
		}else{
			Utils.showActivityViewWithTitle((LoginActivity)getActivity(), "");
			if(getActivity().getApplicationContext() != null){
				String url = "https://api.videoportal.example/rest/json/getUserDataByNick/" + URLEncoder.encode(nickField.getText().toString());
				
				RestClient client = new RestClient(url, getActivity().getApplicationContext());
				
				try {
					client.setRequestMethod(RestClient.RequestMethod.GET);
					client.setOnExecuteRest(this);
					// 9: nick availability check
					client.setRestType(9);

					client.execute(url);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			
			
		}
	}
	
	@Override
	public void onStart(){
		super.onStart();
		((LoginActivity) getActivity()).sendViewAnalytics("loginFB");
	}
	
	@Override
	public void OnRestExecute(RestClient client) {
		// A detached fragment has no activity to update, so the progress view is hidden and the
		// response dropped.
		if(getActivity() == null){
			Utils.hideActivityView();
			return;
		}
		
		// Both requests share this callback, so the rest type set on each client picks the branch;
		// any other type is ignored.
		if(client.getRestType() == 9){
			if(client.getResponseCode() == 200){
				String jsonResponse = client.getResponse(); 
				JSONObject json;
				
				try {
					json = new JSONObject(jsonResponse);
					int result = json.getInt("RESULT");
					
					// -11: nick not taken, so registration can proceed
					if(result == -11){
						// The progress view is deliberately left shown while the IP lookup and the
						// registration POST run, and the type-10 branch hides it.
						errorText.setVisibility(View.GONE);
						IPAddress ipAddress = new IPAddress();
						ipAddress.setOnGetIPAddress(this);
						ipAddress.execute();
					}else{
						Utils.hideActivityView();
						// Any RESULT other than the free-nick code, including other error codes,
						// is reported as an existing user.
						errorText.setText("El usuario ya existe");
						errorText.setVisibility(View.VISIBLE);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					Utils.hideActivityView();
					errorText.setText("Ha ocurrido un error, inténtelo más tarde.");
					errorText.setVisibility(View.VISIBLE);
				}
			}else{
				Utils.hideActivityView();
				errorText.setText("Ha ocurrido un error, inténtelo más tarde.");
				errorText.setVisibility(View.VISIBLE);
			}
		}else if(client.getRestType() == 10){
			// Hiding the progress view first means every outcome below leaves it hidden, including
			// unhandled RESULT values.
			Utils.hideActivityView();
			String jsonResponse = client.getResponse(); 
			JSONObject json;
			
			try {
				// The body is parsed before the response code is checked, so a non-JSON body on a
				// failed request lands in the catch with the same generic message.
				json = new JSONObject(jsonResponse);
				
				if(client.getResponseCode() == 200){
					int result = json.getInt("RESULT");
					
					if(result == 1){
						Utils.setPreferencesItem(getActivity(), "token", json.getJSONObject("USER").getString("token"));
						Utils.setPreferencesItem(getActivity(), "userId", json.getJSONObject("USER").getString("id"));
						Utils.setPreferencesItem(getActivity(), "userNick", json.getJSONObject("USER").getString("nick"));
						// An empty "userNotConfirmed" marks the account as confirmed, and a stored
						// "1" in the branch below marks it unconfirmed.
						Utils.setPreferencesItem(getActivity(), "userNotConfirmed", "");
						((LoginActivity)getActivity()).finishActivity();
					}else if(result == 2){
						Utils.setPreferencesItem(getActivity(), "token", json.getJSONObject("USER").getString("token"));
						Utils.setPreferencesItem(getActivity(), "userId", json.getJSONObject("USER").getString("id"));
						Utils.setPreferencesItem(getActivity(), "userNick", json.getJSONObject("USER").getString("nick"));
						Utils.setPreferencesItem(getActivity(), "userNotConfirmed", "1");
						
						VerifyEmailFragment verifyEmailFragment = new VerifyEmailFragment();
						verifyEmailFragment.setUserId(json.getJSONObject("USER").getString("id"));
						FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
						fragmentManager.beginTransaction()
						.replace(R.id.login_content_frame, verifyEmailFragment)
						.addToBackStack("logintutv").commit();
					}else if(result == 0){
						// The error object maps field names to error codes, and each code becomes
						// one message line. org.json stores JSON null as JSONObject.NULL, whose
						// equals(null) is true, so null entries are skipped. For example,
						// {"nick":5,"email":null} yields just getErrorMessage(5) followed by a
						// newline, and key order follows the iterator.
						JSONObject errorArray = json.getJSONObject("error");
						Iterator<?> keys = errorArray.keys();
						String errorMessage = "";
						
						while(keys.hasNext()){
							String key = (String)keys.next();
							if(!errorArray.get(key).equals(null)){
								errorMessage += Utils.getErrorMessage(errorArray.getInt(key)) + "\n"; 
								
							}
						}
						
						Utils.showMessageViewWithMessage((LoginActivity)getActivity(), errorMessage, R.id.login_content_frame);
					}
				}else{
					errorText.setText("Ha ocurrido un error, inténtelo más tarde.");
					errorText.setVisibility(View.VISIBLE);
				}
			} catch (JSONException e) {
				e.printStackTrace();
				errorText.setText("Ha ocurrido un error, inténtelo más tarde.");
				errorText.setVisibility(View.VISIBLE);
			}
		}
	}
	
	@Override
	public void OnGetIP(String ipAddress) {
		// The IP lookup can finish after the fragment is detached; in that case registration is
		// abandoned and the progress view cleared.
		if(getActivity() == null){
			Utils.hideActivityView();
			return;
		}
		String url = "https://api.videoportal.example/rest/json/registerUser";
		RestClient client = new RestClient(url, getActivity().getApplicationContext());
		
		try {
			JSONObject obj = new JSONObject();
			
			try{
				String birthDate = "";
				
				if(fbUser.getBirthday() != null){
					// MM/dd/yyyy -> yyyy-MM-dd
					String[] birthArray = fbUser.getBirthday().toString().split("/");
					
					// For example "07/21/1990" splits into three parts and becomes "1990-07-21"; a
					// missing birthday or one that does not split into exactly three parts falls
					// back to the fixed default date.
					if(birthArray.length == 3)
						birthDate = birthArray[2] + "-" + birthArray[0] + "-" + birthArray[1];
					else
						birthDate = "1975-01-01";
				}else{
					birthDate = "1975-01-01";
				}
				
				// org.json's put removes the key when the value is null, so a user without an
				// email property is sent with no email field.
				obj.put("email", fbUser.getProperty("email"));
				obj.put("nick", nickField.getText().toString());
				obj.put("name", fbUser.getName());
				// Social-network accounts register with an empty password, a fixed gender of 1,
				// subscription "0" and socialNetwork 1, identified instead by the user id and the
				// active session's access token.
				obj.put("password", "");
				obj.put("gender", 1);
				obj.put("birthdate", birthDate);
				obj.put("country", Utils.getDeviceCountryIsoCode());
				obj.put("subscription", "0");
				obj.put("ip", ipAddress);
				obj.put("socialNetwork", 1);
				obj.put("socialNetworkId", fbUser.getId());
				obj.put("socialNetworkToken", Session.getActiveSession().getAccessToken());
				
			}catch(JSONException e){
				// A JSONException here is only printed, and whatever fields were already added are
				// still sent.
				e.printStackTrace();
			}
			
			 StringEntity se;
			 
			 // Encoding the body as UTF-8 keeps accented names intact; if the encoding is
			 // rejected, no entity is attached but the POST below is still issued.
			 se = new StringEntity(obj.toString(), "UTF-8");
			 
			 client.AddEntity(se);			 
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		
		try {
			client.setRequestMethod(RestClient.RequestMethod.POST);
			// 10: user registration
			client.setRestType(10);
			client.setOnExecuteRest(this);

			client.execute(url);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
