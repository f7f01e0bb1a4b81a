/*
 * Account screen for the logged-in user, showing nick, thumbnail, uploaded-video count,
 * favorite-user count and follower count, plus a logout option. onCreateView binds the views and
 * sends two GET requests keyed by the stored userId, one for profile data and one for the video
 * count. Logout POSTs the device registration token. Every response comes back through
 * OnRestExecute, which dispatches on the RestClient's rest type. A successful logout empties the
 * stored session preferences and asks the hosting UserLoggedActivity to finish.
 */
package com.fendalio.tutv.fragments.user;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBarActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.fendalio.tutv.MainActivity;
import com.fendalio.tutv.R;
import com.fendalio.tutv.UserLoggedActivity;
import com.fendalio.tutv.interfaces.OnExecuteRest;
import com.fendalio.tutv.utils.RestClient;
import com.fendalio.tutv.utils.Utils;
import com.fendalio.tutv.utils.lazyload.ImageLoader;

import java.io.UnsupportedEncodingException;

import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;

public class UserOptionsFragment extends Fragment implements OnExecuteRest {

	private TextView userNick;
	private ImageView userImage;
	private TextView userNumVideos;
	private TextView userNumFavorites;
	private TextView userNumFollowers;

	
	/**
	 * The host must be an ActionBarActivity for the title cast. Both data requests are sent only
	 * after every view they update has been looked up.
	 */
	@Override
    public View onCreateView(
            final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {

		
		((ActionBarActivity)getActivity()).getSupportActionBar().setTitle("Mis datos");
		
		View view = inflater.inflate(R.layout.user_options, container, false);

		userNick = (TextView)view.findViewById(R.id.userNick);
		userImage = (ImageView)view.findViewById(R.id.userImage);
		userNumVideos = (TextView)view.findViewById(R.id.numVideos);
		userNumFavorites = (TextView)view.findViewById(R.id.numFavorites);
		userNumFollowers = (TextView)view.findViewById(R.id.numFollowers);

		TextView logoutOption = (TextView)view.findViewById(R.id.logoutOption);
		logoutOption.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				logoutUser();
			}
		});		

		getUserData();
		getUserUploadedVideosNumber();
		
		return view;
    }
	
	
	/**
	 * Requests the stored user's profile as rest type 13; nothing is sent when the application
	 * context is null.
	 */
	private void getUserData() {
		if (getActivity().getApplicationContext()!=null) {
			String url = "https://api.videoportal.example/rest/json/getUserData/"+Utils.getPreferencesItem(getActivity(), "userId");
			RestClient resty = new RestClient(url,getActivity().getApplicationContext());
			try {
				resty.setRequestMethod(RestClient.RequestMethod.GET);
				resty.setOnExecuteRest(this);
				resty.setRestType(13);
				resty.execute(url);
			} catch (Exception e) {
				e.printStackTrace();
			}	
		}
	}
	
	/**
	 * Requests the stored user's uploaded-video count for the device country as rest type 14.
	 */
	private void getUserUploadedVideosNumber() {
		if (getActivity().getApplicationContext()!=null) {
			String url = "https://api.videoportal.example/rest/json/getUserUploadedVideosNumber/"+Utils.getDeviceCountryIsoCode()+"/"+Utils.getPreferencesItem(getActivity(),"userId")+"/0";
			RestClient resty = new RestClient(url,getActivity().getApplicationContext());
			try {
				resty.setRequestMethod(RestClient.RequestMethod.GET);
				resty.setOnExecuteRest(this);
				resty.setRestType(14);
				resty.execute(url);
			} catch (Exception e) {
				e.printStackTrace();
			}	
		}
	}
	
	/**
	 * The body is a JSON object holding "deviceToken", read from MainActivity's private
	 * preferences under "registration_id" and defaulting to "". If the put fails, an empty object
	 * is sent. If building the entity fails, the request still goes out with no body.
	 */
	private void logoutUser() {
		if (getActivity().getApplicationContext()!=null) {
			String url = "https://api.videoportal.example/rest/json/logout";
			RestClient resty = new RestClient(url,getActivity().getApplicationContext());
		
			try {
				JSONObject json = new JSONObject();
				try {
					json.put("deviceToken",getActivity().getSharedPreferences(MainActivity.class.getSimpleName(), Context.MODE_PRIVATE).getString("registration_id", ""));
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
				StringEntity se = new StringEntity( json.toString(), "UTF-8");
				resty.AddEntity(se);
			} catch (UnsupportedEncodingException e1) {
				e1.printStackTrace();
			}
			
			try {
				// Sent as POST with rest type 15, so the handler can recognise the logout
				// response.
				resty.setRequestMethod(RestClient.RequestMethod.POST);
				resty.setRestType(15);
				resty.setOnExecuteRest(this);
				resty.execute(url);
			} catch (Exception e) {
				e.printStackTrace();
			}	
		}
	}
	
	@Override
	public void OnRestExecute(RestClient resty) {
		// The branches below need the activity for preferences, image loading and the final cast,
		// so responses are dropped once it is detached.
		if (getActivity() == null) {
			return;
		}
		if (resty.getResponseCode()==200) {
			String jsonResponse = resty.getResponse();
			try {
				JSONObject obj = new JSONObject(jsonResponse);
				
				// 13: user data, 14: uploaded videos count, 15: logout
				if (resty.getRestType() == 13 && obj.getInt("RESULT") == 1) {
					JSONObject userInfo = obj.getJSONObject("USER");

					ImageLoader imageLoader=new ImageLoader(getActivity());
					imageLoader.DisplayImage(userInfo.getString("urlThumb"), userImage);

					userNick.setText(userInfo.getString("nick"));
					userNumFavorites.setText(userInfo.getString("favoriteUsers"));
					userNumFollowers.setText(userInfo.getString("followers"));
				}
				else if (resty.getRestType() == 14 && obj.getInt("RESULT") == 1) {
					// TOTALVIDEOS is shown exactly as the server's string.
					userNumVideos.setText(obj.getString("TOTALVIDEOS"));
				}
				else if (resty.getRestType() == 15 && obj.getInt("RESULT") == 1) {
					
					// Session values are overwritten with empty strings rather than removed; this
					// happens only after the server reports RESULT 1.
					Utils.setPreferencesItem(getActivity(),"token","");
				    Utils.setPreferencesItem(getActivity(),"userId","");
					Utils.setPreferencesItem(getActivity(),"userNick","");
				    Utils.setPreferencesItem(getActivity(),"userNotConfirmed","");
			    
				    ((UserLoggedActivity) getActivity()).finishActivity();
				}
			}
			catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
	
}
