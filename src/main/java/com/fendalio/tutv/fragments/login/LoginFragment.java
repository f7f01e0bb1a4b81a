/*
 * Offers the login entry screen with Facebook, Google+, native login, registration and skip
 * buttons, and turns a social sign-in into a session with the portal's REST API. Both social paths
 * end in loginUserBySocialNetwork, which posts the provider user id to the login endpoint as rest
 * type 6. OnRestExecute then routes each reply by its rest type. A login result of -10 triggers an
 * email-existence check (type 7), which either opens a provider-specific fragment for an unknown
 * email or links the social account to the existing one (type 8). fbUser, plusUser and plusEmail
 * are shared state: each provider callback clears the other provider's fields before the request
 * is built.
 */
package com.fendalio.tutv.fragments.login;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.model.GraphUser;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.SignInButton;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.plus.Plus;
import com.google.android.gms.plus.model.people.Person;
import com.fendalio.tutv.LoginActivity;
import com.fendalio.tutv.MainActivity;
import com.fendalio.tutv.R;
import com.fendalio.tutv.interfaces.OnExecuteRest;
import com.fendalio.tutv.utils.RestClient;
import com.fendalio.tutv.utils.Utils;

import java.io.UnsupportedEncodingException;
import java.util.Arrays;

import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;

public class LoginFragment extends Fragment implements OnExecuteRest, GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener
{

	private ProgressDialog mConnectionProgressDialog;
	private ConnectionResult mConnectionResult;
	
	private GoogleApiClient mPlusClient;
	private Person plusUser;
	private String plusEmail;
	/**
	 * Request code passed to startResolutionForResult; onActivityResult matches it to retry the
	 * Google connection.
	 */
	private static final int REQUEST_CODE_RESOLVE_ERR = 9000;
	/**
	 * Request code for the Facebook read-permission request; onActivityResult forwards it, like
	 * every code other than REQUEST_CODE_RESOLVE_ERR, to the active Facebook session.
	 */
	private static final int REQUEST_CODE_LOGIN_FB = 2000;
	private SignInButton googleButton;
	private Button fbButton;
	private Button loginButton;
	private Button registerButton;
	private Button showVideosButton;
		
	private GraphUser fbUser;
	
	/**
	 * One callback instance is shared so that onStop removes the same object that onClickFBLogin
	 * registered.
	 */
	private Session.StatusCallback statusCallback = new SessionStatusCallback();
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState)
	{
		View v = inflater.inflate(R.layout.login, container, false);

		// Both providers' identities are reset each time the view is created, so
		// loginUserBySocialNetwork only sees a user obtained after this point.
		this.fbUser = null;
		this.fbButton = (Button)v.findViewById(R.id.fbButton);
		this.fbButton.setOnClickListener(new View.OnClickListener()
		{
            @Override
            public void onClick(View view)
            {
                onClickFBLogin();
            }
        });
		
		this.plusUser = null;
		this.plusEmail = "";
		// The client is built here but is only connected when the Google button is tapped; this
		// fragment receives the outcome through onConnected or onConnectionFailed.
		this.mPlusClient = new GoogleApiClient.Builder(getActivity(), this, this)
        .addApi(Plus.API)
        .addScope(Plus.SCOPE_PLUS_LOGIN)
        .addScope(Plus.SCOPE_PLUS_PROFILE)
        .build();

        mConnectionProgressDialog = new ProgressDialog(getActivity());
        mConnectionProgressDialog.setMessage("Signing in...");
		
		// Find the Google+ sign in button.
        this.googleButton = (SignInButton)v.findViewById(R.id.googleButton);
        this.googleButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // Connecting starts the Google+ sign-in: success lands in onConnected, and a
                // resolvable failure lands in onConnectionFailed.
                mPlusClient.connect();    
            }
        });
		
        this.loginButton = (Button)v.findViewById(R.id.loginButton);
        this.loginButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                LoginTuTvFragment loginTuTvFragment = new LoginTuTvFragment();
                // Insert the fragment by replacing any existing fragment
                FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
                // The back-stack entry lets Back return to this screen from the native login form.
                fragmentManager.beginTransaction()
                .replace(R.id.login_content_frame, loginTuTvFragment)
                .addToBackStack("logintutv").commit();  
            }
        });
        
        this.registerButton = (Button)v.findViewById(R.id.registerButton);
        this.registerButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                RegisterFragment registerFragment = new RegisterFragment();
                // Insert the fragment by replacing any existing fragment
                FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
                fragmentManager.beginTransaction()
                .replace(R.id.login_content_frame, registerFragment)
                .addToBackStack("logintutv").commit();  
            }
        });
        
        showVideosButton = (Button)v.findViewById(R.id.showVideosButton);
        // A true share argument hides the skip button; a missing or false one keeps it and wires
        // it to finish the hosting LoginActivity.
        if (getArguments() != null && getArguments().getBoolean("share"))
        {
        	showVideosButton.setVisibility(View.GONE);
        }
        else
        {
        	showVideosButton.setOnClickListener(new View.OnClickListener()
        	{
        		@Override
        		public void onClick(View view)
        		{
        			((LoginActivity)getActivity()).finishActivity();
        		}
        	});
        }
        
		return v;
	}

	@Override
	public void onResume()
	{
		super.onResume();
	}
	
	/**
	 * Reports a view of the main login screen each time the fragment starts.
	 */
	@Override
	public void onStart()
	{
		super.onStart();
		
		((LoginActivity)getActivity()).sendViewAnalytics("loginMain");
	}
	
	@Override
	public void onStop()
	{
		super.onStop();
		
		// Removing the shared callback keeps Facebook session changes from reaching this fragment
		// while it is stopped; the Google client is also disconnected, so a later tap has to
		// connect again.
		if (Session.getActiveSession() != null)
		{
			Session.getActiveSession().removeCallback(statusCallback);
		}
		mPlusClient.disconnect();
	}
	
	@Override
    public void onActivityResult(int requestCode, int responseCode, Intent intent)
	{
        super.onActivityResult(requestCode, responseCode, intent);
        // Only the Google resolution code retries the connection; every other code goes to the
        // Facebook session, which completes an openForRead started with REQUEST_CODE_LOGIN_FB.
        if (requestCode == REQUEST_CODE_RESOLVE_ERR)
        {
        	mPlusClient.connect();
        }
        else
        {
	        Session.getActiveSession().onActivityResult(this.getActivity(), requestCode, responseCode, intent);
        }
    }

	@Override
	public void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
		// Stores the active Facebook session in the saved state so it can be restored with the
		// fragment.
		Session session = Session.getActiveSession();
		Session.saveSession(session, outState);
	}


	/**
	 * Reacts to every Facebook session state change; only an opened session triggers a Graph "me"
	 * request, whose user becomes the active identity before the portal login is sent.
	 */
	private class SessionStatusCallback implements Session.StatusCallback
	{
		@Override
		public void call(Session session, SessionState state, Exception exception)
		{
			if (session.isOpened())
			{
				Request.newMeRequest(session, new Request.GraphUserCallback()
				{
                    @Override
                    public void onCompleted(GraphUser user, Response response)
                    {
                        // A null user is ignored, leaving the screen unchanged.
                        if (user != null)
                        {
                            fbUser = user;
                            plusUser = null;
                            plusEmail = "";
                            loginUserBySocialNetwork();
                        }
                    }
                }).executeAsync();
			}			
		}		
	}	
	
	/* Handle click event of Facebook login button */
    private void onClickFBLogin()
    {
        // Reuses the active session if there is one and creates one otherwise; in both cases
        // statusCallback is registered on it.
        Session session = Session.getActiveSession();
        if (session == null)
        {
            session = new Session(getActivity());
        }
        Session.setActiveSession(session);
        session.addCallback(statusCallback);
        
        // An already opened or closed session is reopened through openActiveSession with the login
        // UI allowed. A fresh session asks for basic_info and email read permissions, and its
        // result comes back through REQUEST_CODE_LOGIN_FB.
        if (session.isOpened() || session.isClosed())
        {
            Session.openActiveSession(getActivity(), this, true, statusCallback);
        } 
        else
        {
            session.openForRead(new Session.OpenRequest(this)
            .setPermissions(Arrays.asList("basic_info", "email"))
            .setCallback(statusCallback)
            .setRequestCode(REQUEST_CODE_LOGIN_FB));
        }
    }
    
    /**
     * Builds a JSON body with socialNetwork, socialNetworkUserId, socialNetworkToken and
     * deviceToken, and posts it to the login endpoint; fbUser takes precedence when both users are
     * set. OnRestExecute hides the activity view shown at the start.
     */
    private void loginUserBySocialNetwork()
    {    	
    	Utils.showActivityViewWithTitle((LoginActivity)getActivity(), "");
    	if (getActivity().getApplicationContext() != null)
        {
    		if (fbUser != null || plusUser != null)
        	{
        		String url = "https://api.videoportal.example/rest/json/login";
    			RestClient restClient = new RestClient(url, getActivity().getApplicationContext());
    			
    			try
    			{
    				JSONObject json = new JSONObject();
    				try
    				{
    					if (fbUser != null)
    					{
    						// Facebook branch: sends socialNetwork 1 with the Graph user id and
    						// the session's access token.
    						json.put("socialNetwork", 1);
    						json.put("socialNetworkUserId", fbUser.getId());
    						json.put("socialNetworkToken", Session.getActiveSession().getAccessToken());
    					}
    					else if (plusUser != null)
    					{
    						// Google+ branch: sends socialNetwork 3, with the person id used as
    						// both user id and token.
    						json.put("socialNetwork", 3);
    						json.put("socialNetworkUserId", plusUser.getId());
    						json.put("socialNetworkToken", plusUser.getId());
    					}
    					// The device token is read from the MainActivity preferences file; an
    					// empty string is sent when registration_id was never stored.
    					json.put("deviceToken", getActivity().getSharedPreferences(MainActivity.class.getSimpleName(), Context.MODE_PRIVATE).getString("registration_id", ""));
    				}
    				catch (JSONException e)
    				{
    					// A JSON failure is only logged, so the body may be sent without some
    					// fields.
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
    				// Rest type 6 tags this request so OnRestExecute can tell its reply apart from
    				// the email check (7) and the account link (8).
    				restClient.setRestType(6);
    				restClient.setOnExecuteRest(this);
    				restClient.execute(url);
    			}
    			catch (Exception e)
    			{
    				e.printStackTrace();
    			}    		
	        }
        }
    }
	
	/**
	 * A single callback handles all three requests this fragment starts, dispatched on rest type.
	 * With no activity attached, the reply is dropped after hiding the activity view, since every
	 * branch needs the LoginActivity.
	 */
	@Override
	public void OnRestExecute(RestClient restClient)
	{
		if (getActivity() == null)
		{
			Utils.hideActivityView();
			return;
		}
		if (restClient.getRestType() == 6)
		{
    		if (restClient.getResponseCode() == 200)
    		{
    			String responseAsString = restClient.getResponse();
    			
    			try
    			{
    				JSONObject jsonObject = new JSONObject(responseAsString);
    				
    				int result = jsonObject.getInt("RESULT");
    				// Result 1 stores token, userId and userNick from USER, clears
    				// userNotConfirmed, and finishes the login activity.
    				if (result == 1)
    				{
    					Utils.hideActivityView();
    					
    					Utils.setPreferencesItem(getActivity(), "token",
    							jsonObject.getJSONObject("USER").getString("token"));
    					Utils.setPreferencesItem(getActivity(), "userId",
    							jsonObject.getJSONObject("USER").getString("id"));
    					Utils.setPreferencesItem(getActivity(), "userNick",
    							jsonObject.getJSONObject("USER").getString("nick"));
    					Utils.setPreferencesItem(getActivity(), "userNotConfirmed", "");
    					
    					((LoginActivity)getActivity()).finishActivity();
    				}
    				else if (result == -10)
    				{
        				// Result -10 with a usable email (the Facebook user's email property, or
        				// the Google account name) asks the server whether that email exists;
        				// without one, the message for -10 is shown.
        				if (getActivity().getApplicationContext() != null && (fbUser != null || !plusEmail.equals("")))
        	            {
        					String url = "";
        					if (fbUser != null)
        						url = "https://api.videoportal.example/rest/json/checkEmailExists/" + fbUser.getProperty("email");
        					else
        						url = "https://api.videoportal.example/rest/json/checkEmailExists/" + plusEmail;
        					
        	    			RestClient restClientEmail = new RestClient(url, getActivity().getApplicationContext());
        	    			try
        	    			{
        	    				restClientEmail.setRequestMethod(RestClient.RequestMethod.GET);
        	    				// Rest type 7 routes the reply to the existence branch below.
        	    				restClientEmail.setRestType(7);
        	    				restClientEmail.setOnExecuteRest(this);
        	    				restClientEmail.execute(url);
        	    			}
        	    			catch (Exception e)
        	    			{
        	    				e.printStackTrace();
        	    			}
        	    		}
        				else
        				{
        					Utils.showMessageViewWithMessage((LoginActivity)getActivity(), Utils.getErrorMessage(result), R.id.login_content_frame);
        				}
    				} 
    				else
    				{
    					// Any other result is mapped to its text by Utils.getErrorMessage and
    					// shown over the login frame.
    					Utils.showMessageViewWithMessage((LoginActivity)getActivity(), Utils.getErrorMessage(result), R.id.login_content_frame);
    				}
    			}
    			catch (JSONException e)
    			{
    				e.printStackTrace();
    				// Unparseable JSON, or JSON missing a key, shows the message for code 0.
    				Utils.showMessageViewWithMessage((LoginActivity)getActivity(), Utils.getErrorMessage(0), R.id.login_content_frame);
    			}
    		}
    		else
    		{
    			// A non-200 status only hides the activity view.
    			Utils.hideActivityView();
    		}
		
		}
		else if (restClient.getRestType() == 7)
		{
			if (restClient.getResponseCode() == 200)
    		{
    			String responseAsString = restClient.getResponse();
    			try
    			{
    				JSONObject jsonObject = new JSONObject(responseAsString);
    				int result = jsonObject.getInt("RESULT");
    				if (result == 1)
    				{
    					// EXISTS other than 1 means the email is unknown, so the user continues in
    					// a provider-specific fragment seeded with the social identity. EXISTS
    					// equal to 1 links the social account to the existing one.
    					if (jsonObject.getInt("EXISTS") != 1)
	                    {
	                        Utils.hideActivityView();
	                        if (fbUser != null)
	                        {
		                        LoginFBFragment loginFBFragment = new LoginFBFragment();
		                        loginFBFragment.setUser(fbUser);
		                        // Insert the fragment by replacing any existing fragment
		                        FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
		                        fragmentManager.beginTransaction()
		                        .replace(R.id.login_content_frame, loginFBFragment)
		                        .addToBackStack("logintutv").commit();
	                        }
	                        else
	                        {
	                        	LoginGoogleFragment loginGoogleFragment = new LoginGoogleFragment();
	                        	loginGoogleFragment.setUserEmail(plusUser, plusEmail);
	                        	// Insert the fragment by replacing any existing fragment
		                        FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
		                        fragmentManager.beginTransaction()
		                        .replace(R.id.login_content_frame, loginGoogleFragment)
		                        .addToBackStack("logintutv").commit();
	                        }
	                    }
	                    else
	                    {
	                        // The link request carries network code, user id, token and email as
	                        // path segments, the same values the login body uses; rest type 8
	                        // routes its reply.
	                        if (getActivity() != null && getActivity().getApplicationContext() != null && (fbUser != null || plusUser != null))
	                        {
	                        	String url = "";
	                        	if (fbUser != null)
	                        		url = "https://api.videoportal.example/rest/json/linkSocialNetwork/1/" + fbUser.getId() + "/" + Session.getActiveSession().getAccessToken() + "/" + fbUser.getProperty("email");
	                        	else if (plusUser != null)
	                        		url = "https://api.videoportal.example/rest/json/linkSocialNetwork/3/" + plusUser.getId() + "/" + plusUser.getId() + "/" + plusEmail;
	                        	RestClient restClientEmail = new RestClient(url, getActivity().getApplicationContext());
	                			try
	                			{
	                				restClientEmail.setRequestMethod(RestClient.RequestMethod.GET);
	                				restClientEmail.setRestType(8);
	                				restClientEmail.setOnExecuteRest(this);
	                				restClientEmail.execute(url);
	                			}
	                			catch (Exception e)
	                			{
	                				e.printStackTrace();
	                			}
	                        }
	                    }
					}
    				else
    				{
    					// A result other than 1 only hides the activity view.
    					Utils.hideActivityView();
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
			}
		}
		else if (restClient.getRestType() == 8)
		{
			// The activity view is hidden first for every type 8 reply; only result 1 stores the
			// session and finishes the activity.
			Utils.hideActivityView();
			if (restClient.getResponseCode() == 200)
    		{
    			String responseAsString = restClient.getResponse();
    			try
    			{
    				JSONObject jsonObject = new JSONObject(responseAsString);
    				int result = jsonObject.getInt("RESULT");
    				if (result == 1)
    				{
    					Utils.setPreferencesItem(getActivity(), "token", jsonObject.getJSONObject("USER").getString("token"));
    					Utils.setPreferencesItem(getActivity(), "userId", jsonObject.getJSONObject("USER").getString("id"));
    					Utils.setPreferencesItem(getActivity(), "userNick", jsonObject.getJSONObject("USER").getString("nick"));
                        Utils.setPreferencesItem(getActivity(), "userNotConfirmed", "");
                        
    					((LoginActivity)getActivity()).finishActivity();
    				}
				}
				catch (JSONException e)
				{
					e.printStackTrace();
				}
    		}			
		}
	}

	@Override
	public void onConnectionFailed(ConnectionResult result)
	{
		// A resolvable failure launches the resolution UI, whose outcome reaches onActivityResult
		// with REQUEST_CODE_RESOLVE_ERR and reconnects; if the intent cannot be sent, connect is
		// retried directly.
		if (result.hasResolution())
		{
	        try
	        {
	        	result.startResolutionForResult(getActivity(), REQUEST_CODE_RESOLVE_ERR);
	        }
	        catch (IntentSender.SendIntentException e)
	        {
	        	mPlusClient.connect();
	        }
		}
		mConnectionResult = result;
	}


	@Override
	public void onConnected(Bundle arg0)
	{
		// Sign-in proceeds only when the account name is non-empty and a current Person is
		// returned; the account name becomes plusEmail for the later email check.
		String email = Plus.AccountApi.getAccountName(mPlusClient);
		if (!email.equals(""))
		{
			Person user = Plus.PeopleApi.getCurrentPerson(mPlusClient);
			if (user != null)
			{
				fbUser = null;
				plusEmail = email;
				plusUser = user;
				loginUserBySocialNetwork();
			}
		}
		
	}


	@Override
	public void onConnectionSuspended(int code)
	{
	}
}
