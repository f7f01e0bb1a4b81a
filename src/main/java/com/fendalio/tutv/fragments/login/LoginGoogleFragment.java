/*
 * Completes a Google+ sign-in for an email the portal does not know by asking for a nick and
 * registering a new account. setUserEmail has to be called before the fragment is shown, because
 * the registration body reads the person and email it stores. A tap first looks up the nick with a
 * GET (rest type 9); only a -11 result continues, fetching the device IP through IPAddress, whose
 * OnGetIP callback posts the registration (rest type 10). OnRestExecute handles both replies: it
 * stores the session, moves to email verification, or lists the server's field errors.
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

import com.google.android.gms.plus.model.people.Person;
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

public class LoginGoogleFragment extends Fragment implements OnExecuteRest, OnGetIPAddress
{
	private Button sendButton;
	private Person plusPerson;
	private String plusEmail;
	
	private EditText nickField;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState)
	{
		View v = inflater.inflate(R.layout.login_google, container, false);

		this.nickField = (EditText)v.findViewById(R.id.nickGoogleField);
		
		// Find the button that sends the chosen nick.
        this.sendButton = (Button)v.findViewById(R.id.sendGoogleButton);
        this.sendButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                loginGoogleButtonClicked();    
            }
        });
		
		return v;
	}

	/**
	 * plusPerson must be non-null by the time OnGetIP runs, since that method reads it without a
	 * check.
	 */
	public void setUserEmail(Person user, String email)
	{
		this.plusPerson = user;
		this.plusEmail = email;
	}

	public void loginGoogleButtonClicked()
	{
		// An empty nick is rejected locally with the message for -13, and no request is made.
		if (this.nickField.getText().toString().equals(""))
        {
            Utils.showMessageViewWithMessage((LoginActivity)getActivity(), Utils.getErrorMessage(-13), R.id.login_content_frame);
        }
        else
        {
        	Utils.showActivityViewWithTitle((LoginActivity)getActivity(), "");
        	if (getActivity().getApplicationContext() != null)
            {
        		// The nick is URL-encoded into the path; the one-argument URLEncoder.encode uses
        		// the platform default charset.
        		String url = "https://api.videoportal.example/rest/json/getUserDataByNick/" + URLEncoder.encode(this.nickField.getText().toString());
    			RestClient restClient = new RestClient(url, getActivity().getApplicationContext());
    			try
    			{
    				restClient.setRequestMethod(RestClient.RequestMethod.GET);
    				restClient.setOnExecuteRest(this);
    				restClient.setRestType(9);
    				restClient.execute(url);
    			}
    			catch (Exception e)
    			{
    				e.printStackTrace();
    			}      		
	        }
	    }		
	}

	@Override
	public void onStart()
	{
		super.onStart();
		((LoginActivity)getActivity()).sendViewAnalytics("loginGoogle");
	}
	
	@Override
	public void OnRestExecute(RestClient restClient)
	{
		// With no activity attached, the activity view is hidden and the reply is ignored.
		if (getActivity() == null)
		{
			Utils.hideActivityView();
			return;
		}
		if (restClient.getRestType() == 9)
		{
			if (restClient.getResponseCode() == 200)
    		{
    			String responseAsString = restClient.getResponse();
    			try
    			{
    				JSONObject jsonObject = new JSONObject(responseAsString);
    				int result = jsonObject.getInt("RESULT");
    				// Only -11 from the nick lookup leads on to registration; any other result
    				// shows the message for -7.
    				if (result == -11)
    				{
	                    IPAddress ipAddress = new IPAddress();
	                    ipAddress.setOnGetIPAddress(this);
	                    // The IP lookup runs asynchronously, and registration resumes in OnGetIP
	                    // with its result.
	                    ipAddress.execute(new String[0]);
    				}
    				else
    				{
    					Utils.hideActivityView();
    					Utils.showMessageViewWithMessage((LoginActivity)getActivity(), Utils.getErrorMessage(-7), R.id.login_content_frame);
    				}
				}
				catch (JSONException e)
				{
					e.printStackTrace();
					Utils.showMessageViewWithMessage((LoginActivity)getActivity(), Utils.getErrorMessage(0), R.id.login_content_frame);
				}
    		}
			else
			{
				Utils.hideActivityView();
				Utils.showMessageViewWithMessage((LoginActivity)getActivity(), Utils.getErrorMessage(0), R.id.login_content_frame);
			}
		}
		else if (restClient.getRestType() == 10)
		{
			// The activity view is hidden for every type 10 reply before the body is parsed.
			Utils.hideActivityView();
			String responseAsString = restClient.getResponse();
			try
			{
    			// The body is parsed before the status check, so a non-JSON error body reaches the
    			// catch and shows the code 0 message.
    			JSONObject jsonObject = new JSONObject(responseAsString);
				if (restClient.getResponseCode() == 200)
	    		{
	    			int result = jsonObject.getInt("RESULT");
	    			// Result 1 stores the session and finishes the activity. Result 2 stores it
	    			// with userNotConfirmed set to "1" and opens VerifyEmailFragment for the new
	    			// user id.
	    			if (result == 1)
	    			{
	    				Utils.setPreferencesItem(getActivity(), "token", jsonObject.getJSONObject("USER").getString("token"));
	    				Utils.setPreferencesItem(getActivity(), "userId", jsonObject.getJSONObject("USER").getString("id"));
	    				Utils.setPreferencesItem(getActivity(), "userNick", jsonObject.getJSONObject("USER").getString("nick"));
	                    Utils.setPreferencesItem(getActivity(), "userNotConfirmed", "");	                    
	                    
	                    ((LoginActivity)getActivity()).finishActivity();
	    			}
	    			else if (result == 2)
	    			{
	    				Utils.setPreferencesItem(getActivity(), "token", jsonObject.getJSONObject("USER").getString("token"));
	    				Utils.setPreferencesItem(getActivity(), "userId", jsonObject.getJSONObject("USER").getString("id"));
	    				Utils.setPreferencesItem(getActivity(), "userNick", jsonObject.getJSONObject("USER").getString("nick"));
	                    Utils.setPreferencesItem(getActivity(), "userNotConfirmed", "1");
	                    
	                    VerifyEmailFragment verifyEmailFragment = new VerifyEmailFragment();
	                    verifyEmailFragment.setUserId(jsonObject.getJSONObject("USER").getString("id"));
	                    // Insert the fragment by replacing any existing fragment
	                    FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
	                    fragmentManager.beginTransaction()
	                    .replace(R.id.login_content_frame, verifyEmailFragment)
	                    .addToBackStack("logintutv").commit();  
	    			}
	    			else if (result == 0)
	                {
	                    // Result 0 carries an error object mapping field names to error codes.
	                    // Each code becomes one line, so two fields with codes a and b give
	                    // "text(a)\ntext(b)\n".
	                    JSONObject errorArray = jsonObject.getJSONObject("error");
	                    
	                    Iterator keysIterator = errorArray.keys();
	                    
	                    String messageToShow = "";
	                    
	                    while(keysIterator.hasNext())
	                    {
	                        String key = (String)keysIterator.next();
	                        // Entries holding JSON null are skipped, since
	                        // JSONObject.NULL.equals(null) is true.
	                        if (!errorArray.get(key).equals(null))
	                        {
	                            messageToShow += (Utils.getErrorMessage(errorArray.getInt(key))) + "\n";
	                        }
	                    }
	                    
	                    Utils.showMessageViewWithMessage((LoginActivity)getActivity(), messageToShow, R.id.login_content_frame);
	                }

	    		}
				else
				{
					Utils.showMessageViewWithMessage((LoginActivity)getActivity(), Utils.getErrorMessage(0), R.id.login_content_frame);
				}
			}
			catch (JSONException e)
			{
				e.printStackTrace();
				Utils.showMessageViewWithMessage((LoginActivity)getActivity(), Utils.getErrorMessage(0), R.id.login_content_frame);
			}
		}
	}

	@Override
	public void OnGetIP(String ip)
	{
		// The IP arrives asynchronously, so the fragment may already be detached; in that case the
		// activity view is hidden and registration is skipped.
		if (getActivity() == null)
		{
			Utils.hideActivityView();
			return;
		}
		String url = "https://api.videoportal.example/rest/json/registerUser";
        RestClient restClient = new RestClient (url, getActivity().getApplicationContext());
        try
        {
            JSONObject json = new JSONObject();
            try
            {
            	String birthday = "";
            	// The birthday is not always shared by the user
            	if (this.plusPerson.getBirthday() != null)
            	{
            		String [] tmpBirthday = this.plusPerson.getBirthday().split("-");
            		// A birthday splitting into exactly three dash-separated parts is rejoined
            		// unchanged; any other shape, such as two parts, sends an empty birthdate.
            		if (tmpBirthday.length == 3)
            		{
            			birthday = tmpBirthday[0] + "-" + tmpBirthday[1] + "-" + tmpBirthday[2];
            		}
            	}
                json.put("email", this.plusEmail);
                json.put("nick", this.nickField.getText().toString());
                json.put("name", this.plusPerson.getDisplayName());
                // The password is empty; the account is tied to Google through socialNetwork 3 and
                // the person id, which is also sent as the token.
                json.put("password", "");
                json.put("gender", this.plusPerson.getGender());
                json.put("birthdate", birthday);
                json.put("country", Utils.getDeviceCountryIsoCode());
                json.put("subscription", "0");
                json.put("ip", ip);
                json.put("socialNetwork", 3);
                json.put("socialNetworkId", this.plusPerson.getId());
                json.put("socialNetworkToken", this.plusPerson.getId());
            }
            catch (JSONException e)
            {
                e.printStackTrace();
            }
            StringEntity se;
            se = new StringEntity( json.toString(), "UTF-8");
            restClient.AddEntity(se);
        }
        catch (UnsupportedEncodingException e)
        {
            e.printStackTrace();
        }
        try
        {
            restClient.setRequestMethod(RestClient.RequestMethod.POST);
            // Rest type 10 routes the reply to the registration branch of OnRestExecute.
            restClient.setRestType(10);
            restClient.setOnExecuteRest(this);
            restClient.execute(url);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
	}	
}
