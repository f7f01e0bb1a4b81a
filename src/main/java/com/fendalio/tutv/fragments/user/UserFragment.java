/*
 * Profile screen for the user named by the "userId" and "nick" arguments: a header with thumbnail,
 * video and follower counts, follow and unfollow buttons, and a paged list of that user's uploaded
 * videos. Each request tags its RestClient with a rest type, and OnRestExecute, the shared
 * listener, dispatches on that tag. onCreateView sends the user-data and first-page requests and
 * then binds the views. Video pages are ten long and tracked by listOffset, totalUserVideos and
 * isLoading. Follow buttons are wired only when the profile is not the logged-in user's, and the
 * handler touches them only under that condition or after a follow or unfollow request.
 */
package com.fendalio.tutv.fragments.user;

import android.content.pm.ActivityInfo;
import android.graphics.Typeface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.fendalio.tutv.MainActivity;
import com.fendalio.tutv.R;
import com.fendalio.tutv.classes.CustomVideoItem;
import com.fendalio.tutv.classes.VideoListAdapter;
import com.fendalio.tutv.fragments.VideoDetailFragment;
import com.fendalio.tutv.interfaces.OnExecuteRest;
import com.fendalio.tutv.utils.RateThisApp;
import com.fendalio.tutv.utils.RestClient;
import com.fendalio.tutv.utils.Utils;
import com.fendalio.tutv.utils.lazyload.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserFragment extends Fragment implements OnExecuteRest{

	/**
	 * Taken from the inflated layout; its adapter and listeners are attached on the first
	 * video-page response.
	 */
	private ListView userList;
	private String userId;
	private String nickUser;
	private VideoListAdapter userVideoAdapter;
	/**
	 * Backing list shared with userVideoAdapter; pages are appended in place.
	 */
	List<CustomVideoItem> userVideoList = new ArrayList<CustomVideoItem>();
	private ImageView userImage;
	private TextView userVideosTitle;
	private TextView userNumVideos;
	private TextView userFollowersTitle;
	private TextView userNumFollowers;
	/**
	 * Both buttons stay null on the logged-in user's own profile, because they are only looked up
	 * when the ids differ.
	 */
	private ImageView followButton;
	private ImageView unfollowButton;
	/**
	 * True while a page request started by scrolling is pending; cleared when a rest type 16
	 * response arrives, whatever its status.
	 */
	private boolean isLoading;
	private boolean isFirstTime;
	/**
	 * Number of videos added so far, used as the offset of the next page request.
	 */
	private int listOffset;
	/**
	 * Server total from TOTALVIDEOS; it is shown in the header and limits scroll paging.
	 */
	private int totalUserVideos;

	
	
	/**
	 * Needs arguments holding "userId", since userId.equals is called below. Orientation is locked
	 * to portrait and paging state is reset, because userVideoList is a field that survives view
	 * recreation.
	 */
	@Override
    public View onCreateView(
            final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {

		getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

		Bundle bundle = this.getArguments();
		userId = bundle.getString("userId");
		nickUser = bundle.getString("nick");
        
		View view = inflater.inflate(R.layout.user_detail, container, false);
		isLoading = false;
    	isFirstTime = true;
    	listOffset = 0;
    	totalUserVideos = 0;
    	userVideoList.clear();
    	
		// Both requests are sent before the views are looked up. This works because OnRestExecute
		// returns early while getView() is null, and getView() is only set once this method
		// returns the bound view.
		getUserData();
		getUserVideos();
		
		userList = (ListView)view.findViewById(R.id.userVideos);
		
		// Both typefaces are loaded from assets each time the view is created.
		Typeface tfLight = Typeface.createFromAsset(getActivity().getAssets(),"fonts/HelveticaNeueLTSLight.otf");
	    Typeface tfMedium = Typeface.createFromAsset(getActivity().getAssets(),"fonts/HelveticaNeueLTSMedium.otf");
		
		userImage = (ImageView)view.findViewById(R.id.userImage);
		userVideosTitle = (TextView)view.findViewById(R.id.numVideosTitle);
		userVideosTitle.setTypeface(tfMedium);
		userNumVideos = (TextView)view.findViewById(R.id.userNumVideos);
		userNumVideos.setTypeface(tfLight);
		userFollowersTitle = (TextView)view.findViewById(R.id.numFollowersTitle);
		userFollowersTitle.setTypeface(tfMedium);
		userNumFollowers = (TextView)view.findViewById(R.id.userNumFollowers);
		userNumFollowers.setTypeface(tfLight);

		// On the logged-in user's own profile these buttons get no listeners and keep whatever
		// visibility the layout gives them.
		if (!userId.equals(Utils.getPreferencesItem(getActivity(),"userId"))) {
			followButton = (ImageView)view.findViewById(R.id.followUserButton);
			followButton.setOnClickListener(new View.OnClickListener() {
				public void onClick(View view) {
					followUserButtonClicked();
				}
			});
			
			unfollowButton = (ImageView)view.findViewById(R.id.unfollowUserButton);
			unfollowButton.setOnClickListener(new View.OnClickListener() {
				public void onClick(View view) {
					unfollowUserButtonClicked();
				}
			});
		}
		
		((MainActivity)getActivity()).setActionBarTitle(nickUser);
		((MainActivity)getActivity()).refreshAdView();
		
		// Rate this app
		RateThisApp.onStart(getActivity());

		return view;
    }
	
	/**
	 * Reports the "user" screen to analytics each time the fragment starts, not only when the view
	 * is created.
	 */
	@Override
	public void onStart() {
		super.onStart();
		((MainActivity)getActivity()).sendViewAnalytics("user");
	}
	
	@Override
	public void OnRestExecute(RestClient resty) {
		// Responses that arrive after the view is destroyed are dropped.
		if (getView() == null) {
			return;
		}
		if (resty.getResponseCode()==200) {
			String jsonResponse = resty.getResponse();
			try {
				JSONObject obj = new JSONObject(jsonResponse);
				
				// 16: uploaded videos, 13: user data, 23: follow user, 24: unfollow user
				if (resty.getRestType() == 16) {
					// Cleared before parsing, so a malformed page still lets scrolling request
					// again.
					isLoading = false;
				    totalUserVideos = obj.getInt("TOTALVIDEOS");
				    // The header count is the server total, not the number of rows loaded.
				    userNumVideos.setText(""+totalUserVideos);
				    JSONArray mUserVideos = obj.getJSONArray("VIDEOS");
				    
					for (int i=0;i < mUserVideos.length();i++) {
					    CustomVideoItem videoItem = new CustomVideoItem(mUserVideos.getJSONObject(i).getString("id"),
					    		mUserVideos.getJSONObject(i).getString("title"),
					    		mUserVideos.getJSONObject(i).getString("urlTitle"),
					    		mUserVideos.getJSONObject(i).getString("length"),
					    		mUserVideos.getJSONObject(i).getString("views"),
					    		Integer.parseInt(mUserVideos.getJSONObject(i).getString("private")),
					    		Integer.parseInt(mUserVideos.getJSONObject(i).getString("idUser")),
					    		Integer.parseInt(mUserVideos.getJSONObject(i).getString("uploadDate")),
					    		mUserVideos.getJSONObject(i).getString("nick"),
					    		mUserVideos.getJSONObject(i).getString("userImageThumb"),
					    		mUserVideos.getJSONObject(i).getString("urlThumb"),
					    		mUserVideos.getJSONObject(i).getString("urlImage"),
					    		Integer.parseInt(mUserVideos.getJSONObject(i).getString("idCategory")),
					    		mUserVideos.getJSONObject(i).getString("description"),
					    		Integer.parseInt(mUserVideos.getJSONObject(i).getString("censored")),
					    		"",
					    		0);
					    
						userVideoList.add(videoItem);
						// Advancing by the items actually received keeps the next offset aligned
						// with a short final page.
						listOffset++;
					}
					
					if (isFirstTime) {
						// If setup throws a NullPointerException, isFirstTime stays true, so the
						// next page response repeats the setup.
						try {
							userVideoAdapter = new VideoListAdapter(getActivity(),R.layout.video_item_row,userVideoList);
							userList.setAdapter(userVideoAdapter);
							
							userList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					            @Override
					            public void onItemClick(AdapterView<?> arg0, View view, int position, long id) {

					                Fragment videoFragment = new VideoDetailFragment();
					                // The row's id is parsed to an int and passed as "idVideo";
					                // the back-stack entry lets Back return to this profile.
					                CustomVideoItem videoItem = userVideoAdapter.getItem(position);
									
									Bundle args = new Bundle();
									args.putInt("idVideo",Integer.valueOf(videoItem.id)); 
									videoFragment.setArguments(args);
					                FragmentManager frgManager = getActivity().getSupportFragmentManager();
					                frgManager.beginTransaction().replace(R.id.content_frame, videoFragment, "videoDetail").addToBackStack("tutv").commit();
					            }
							});
							
							userList.setOnScrollListener(new AbsListView.OnScrollListener() {
					            @Override
					            public void onScrollStateChanged(AbsListView view, int scrollState) { }
					            
					            @Override
					            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

					            	// Example: totalUserVideos 15 with 10 rows loaded and rows 5
					            	// to 9 visible gives 5 + 5 = 10; with no request pending,
					            	// offset 10 is fetched.
					            	if( (firstVisibleItem+visibleItemCount) == totalItemCount && totalItemCount!=0 && totalItemCount < totalUserVideos && !isLoading)
						            {
						                isLoading = true;
										getUserVideos();
						            }
					            }
							});
							isFirstTime = false;
							userList.setDivider(new ColorDrawable(Color.WHITE));
							userList.setDividerHeight(10);
						}
						catch(NullPointerException e) {
							e.printStackTrace();
						}
					}
					else {
						// Later pages only need a redraw, since they were appended to the
						// adapter's list.
						userVideoAdapter.notifyDataSetChanged();
					}
				}
				else if (resty.getRestType() == 13 && obj.getInt("RESULT") == 1) {
				   JSONObject userInfo = obj.getJSONObject("USER");
				   
				   ImageLoader imageLoader=new ImageLoader(getActivity());
				   imageLoader.DisplayImage(userInfo.getString("urlThumb"), userImage);

				   userNumFollowers.setText(userInfo.getString("followers"));		
				   
				   // The same id check as in onCreateView, so the buttons used here are non-null.
				   if (!userId.equals(Utils.getPreferencesItem(getActivity(),"userId"))) {
					   // An isFavorite value of 1 shows unfollow and hides follow; any other value
					   // does the reverse.
					   if (Integer.valueOf(userInfo.getString("isFavorite")).equals(1)) {
						   unfollowButton.setVisibility(View.VISIBLE);
						   followButton.setVisibility(View.INVISIBLE);
					   }
					   else {
						   unfollowButton.setVisibility(View.INVISIBLE);
						   followButton.setVisibility(View.VISIBLE);
					   }
				   }
				}
				else if (resty.getRestType() == 23 && obj.getInt("RESULT") == 1) {
					followButton.setVisibility(View.INVISIBLE);
					unfollowButton.setVisibility(View.VISIBLE);
					shareContentInSocialNetworks();
				}
				else if (resty.getRestType() == 24 && obj.getInt("RESULT") == 1) {
					unfollowButton.setVisibility(View.INVISIBLE);
					followButton.setVisibility(View.VISIBLE);
				}
			}
			catch (JSONException e) {
				e.printStackTrace();
			}
		}
		else if (resty.getRestType() == 16) {
			isLoading = false;
		}
	}
	
	/**
	 * Fetches the profile header for userId as rest type 13.
	 */
	private void getUserData() {
		String url = "https://api.videoportal.example/rest/json/getUserData/"+userId;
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
	
	/**
	 * Fetches ten videos starting at listOffset for the device country and userId as rest type 16.
	 */
	private void getUserVideos() {
		String url = "https://api.videoportal.example/rest/json/getUserUploadedVideos/"+Utils.getDeviceCountryIsoCode()+"/"+userId+"/"+listOffset+"/10";
		RestClient resty = new RestClient(url,getActivity().getApplicationContext());
		try {
			resty.setRequestMethod(RestClient.RequestMethod.GET);
			resty.setOnExecuteRest(this);
			resty.setRestType(16);
			resty.execute(url);
		} catch (Exception e) {
			e.printStackTrace();
		}	
	}
	
	/**
	 * The buttons do not change here; they are swapped only when a type 23 response reports RESULT
	 * 1.
	 */
	private void followUserButtonClicked() {
		String url = "https://api.videoportal.example/rest/json/addFavoriteUser/"+userId;
		RestClient resty = new RestClient(url,getActivity().getApplicationContext());
		try {
			resty.setRequestMethod(RestClient.RequestMethod.GET);
			resty.setOnExecuteRest(this);
			resty.setRestType(23);
			resty.execute(url);
		} catch (Exception e) {
			e.printStackTrace();
		}	
	}
	
	/**
	 * As with follow, the visible button changes only after a type 24 response reports RESULT 1.
	 */
	private void unfollowUserButtonClicked() {
		String url = "https://api.videoportal.example/rest/json/deleteFavoriteUser/"+userId;
		RestClient resty = new RestClient(url,getActivity().getApplicationContext());
		try {
			resty.setRequestMethod(RestClient.RequestMethod.GET);
			resty.setOnExecuteRest(this);
			resty.setRestType(24);
			resty.execute(url);
		} catch (Exception e) {
			e.printStackTrace();
		}	
	}
	
	/**
	 * Each network is checked on its own and posts only when its preference is exactly "1";
	 * comparing "1" against the value also handles a missing preference.
	 */
	private void shareContentInSocialNetworks() {
		//Facebook
		if ("1".equals(Utils.getPreferencesItem(getActivity(), "sharefbaddfavoriteuser"))) {
			String preMessage = "Ahora sigo a http://videoportal.example/usuario/"+nickUser+" en http://videoportal.example";
			Utils.shareContentInFacebook(getActivity(), preMessage, "" );
		}
				
		//Twitter
		if ("1".equals(Utils.getPreferencesItem(getActivity(), "sharetwitteraddfavoriteuser"))) {
			String preMessage = "Ahora sigo a http://videoportal.example/usuario/"+nickUser+" en http://videoportal.example/";
			Utils.shareContentInTwitter(getActivity(), preMessage );
		}
	}
	
}
