/*
 * Shows one video's detail page: it reads the video id from the fragment arguments, fetches the
 * video's metadata over REST, then its playable address and related videos, and fills in the views
 * and the share intent. Every response comes back to OnRestExecute, which branches on the rest
 * type. The metadata response (type 1) sends the address (type 2) and related (type 3) requests,
 * and the favorite calls report back as types 20 and 21. An IMA SDK preroll ad may be requested,
 * gated by a view counter and a time window kept in preferences. The playVideoWithoutAd and
 * contentStarted flags decide whether the address response or the ad events start the content.
 */
package com.fendalio.tutv.fragments;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.ShareActionProvider;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.ads.interactivemedia.v3.api.AdDisplayContainer;
import com.google.ads.interactivemedia.v3.api.AdErrorEvent;
import com.google.ads.interactivemedia.v3.api.AdEvent;
import com.google.ads.interactivemedia.v3.api.AdsLoader;
import com.google.ads.interactivemedia.v3.api.AdsManager;
import com.google.ads.interactivemedia.v3.api.AdsManagerLoadedEvent;
import com.google.ads.interactivemedia.v3.api.AdsRequest;
import com.google.ads.interactivemedia.v3.api.ImaSdkFactory;
import com.google.ads.interactivemedia.v3.api.ImaSdkSettings;
import com.fendalio.tutv.MainActivity;
import com.fendalio.tutv.R;
import com.fendalio.tutv.classes.CustomVideoItem;
import com.fendalio.tutv.classes.TrackingVideoView;
import com.fendalio.tutv.classes.VideoListAdapter;
import com.fendalio.tutv.classes.VideoPlayer;
import com.fendalio.tutv.fragments.user.UserFragment;
import com.fendalio.tutv.interfaces.OnExecuteRest;
import com.fendalio.tutv.utils.DownloadImageTask;
import com.fendalio.tutv.utils.RateThisApp;
import com.fendalio.tutv.utils.RestClient;
import com.fendalio.tutv.utils.Utils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the REST callback, the IMA error, loaded and event listener, and the player's completion
 * callback, so all of these paths read and write the same instance fields below.
 */
public class VideoDetailFragment extends Fragment implements OnExecuteRest, AdErrorEvent.AdErrorListener, AdsLoader.AdsLoadedListener, AdEvent.AdEventListener, TrackingVideoView.CompleteCallback {

    /**
     * Decoded playable address from the type 2 response; stays null until that response arrives,
     * and playVideo does nothing while it is null.
     */
    private String urlVideo;
    private String urlVideoTuTv;

    private String videoTitle;
    private String videoCategory;

    /**
     * Read from the "idVideo" argument in onCreateView and placed in every request URL this
     * fragment builds.
     */
    private int idVideo;
    private String urlThumb;
    /**
     * Appended to the site base address in every share text, so it must be set from the metadata
     * before any sharing runs.
     */
    private String miniUrl;
    private String userId;
    private String nickUser;
    /**
     * Set from the metadata "favorite" value and flipped by successful type 20 and 21 responses;
     * it picks which request updateIsFavoriteVideo sends and the popup's first item title.
     */
    private boolean isFavoriteVideo;

    private ListView relatedList;
    private VideoListAdapter relatedVideoAdapter;
    /**
     * Reused across responses and cleared before each refill, so a repeated type 3 response
     * replaces the list instead of appending to it.
     */
    List<CustomVideoItem> relatedVideoList = new ArrayList<CustomVideoItem>();
    private FrameLayout mVideoHolderLayout;
    private VideoPlayer mVideoPlayer;
    /**
     * When true, the type 2 response starts the content as soon as it arrives; otherwise the ad
     * flow starts it through onAdError or CONTENT_RESUME_REQUESTED.
     */
    private boolean playVideoWithoutAd;
    Runnable videoPositionThread;

    private ImaSdkFactory mSdkFactory;
    private AdsLoader mAdsLoader;
    private AdsManager mAdsManager;
    /**
     * Set only by playVideo after the address is handed to the player; ad events use it to choose
     * between pausing or resuming content and starting it.
     */
    private boolean contentStarted;
    /**
     * Updated from STARTED, COMPLETED, ALL_ADS_COMPLETED, PAUSED and RESUMED events and read by
     * pauseResumeAd.
     */
    private boolean isAdStarted;
    private boolean isAdPlaying;
    private ImaSdkSettings mSdkSettings;
    private AdDisplayContainer mAdsContainer;
    
    /**
     * Built from the metadata response; null until then, which makes seeLaterVideo return without
     * doing anything.
     */
    private CustomVideoItem currentVideo;
    
    /**
     * Assigned in onCreateOptionsMenu and used by the type 1 handler to set the share intent, so
     * the menu must be created before that response is handled.
     */
    private ShareActionProvider mShareActionProvider;
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Lets the system choose the screen orientation
        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        
        ((MainActivity) getActivity()).setActionBarTitle(getResources().getString(R.string.app_name));
        ((MainActivity) getActivity()).refreshAdView();
        
        idVideo = getArguments().getInt("idVideo");
        playVideoWithoutAd = false;
        
        // Sends the metadata request before the layout exists; OnRestExecute returns early
        // whenever getView() is null.
        getVideoById();
        
        View view = inflater.inflate(R.layout.video_detail, container, false);
        relatedList = (ListView) view.findViewById(R.id.relatedVideos);
        
        mVideoHolderLayout = (FrameLayout) view.findViewById(R.id.videoLayout);
        
        // The player is created once per fragment instance and kept when the view is recreated, so
        // the completion callback is registered only once.
        if(mVideoPlayer == null){
    		mVideoPlayer = new VideoPlayer(getActivity());
    		mVideoPlayer.setCompletionCallback(this);
    	}
    	
    	// onDestroyView detaches the player from its parent, which lets the kept player be added
    	// to the new holder here.
    	mVideoHolderLayout.addView(mVideoPlayer);
    	
    	// First run seeds the counter with "0" so the Integer.valueOf calls below always have a
    	// number to parse.
    	if(Utils.getPreferencesItem(getActivity(), "numvideoswatched") == null) {
    		Utils.setPreferencesItem(getActivity(), "numvideoswatched", "0");
    	}
    	
    	// Seconds since the epoch, in the same unit as the stored "houradvideo" window start.
    	Long currentTime = System.currentTimeMillis()/1000;
    	if(Utils.getPreferencesItem(getActivity(), "houradvideo") == null) {
    		Utils.setPreferencesItem(getActivity(), "houradvideo", currentTime.toString());
    	}
    	
    	// Starts a new window when 10 or more views are counted or more than 7200 seconds
    	// (2*60*60) have passed since the window start: the counter goes back to "0" and the
    	// window start becomes now.
    	if(Integer.valueOf(Utils.getPreferencesItem(getActivity(), "numvideoswatched")) >= 10 
    			|| (currentTime - Long.valueOf(Utils.getPreferencesItem(getActivity(), "houradvideo")) > (2*60*60)) ) {

    		Utils.setPreferencesItem(getActivity(), "numvideoswatched", "0");
        	Utils.setPreferencesItem(getActivity(), "houradvideo", currentTime.toString());
        }
    	
        // An ad is requested only inside the window while fewer than 2 views are counted. Traced
        // from a fresh window: views 1 and 2 see counters 0 and 1 and get an ad, views 3 to 10 see
        // 2 to 9 and play without one, and view 11 sees 10, resets to 0 and gets an ad again.
        if((currentTime - Long.valueOf(Utils.getPreferencesItem(getActivity(), "houradvideo")) < (2*60*60)) 
        	&& Integer.valueOf(Utils.getPreferencesItem(getActivity(), "numvideoswatched")) < 2) {

	    	// The factory must be set before createAdsLoader, because both it and
	    	// getImaSdkSettings read mSdkFactory.
	    	mSdkFactory = ImaSdkFactory.getInstance();         	

	        // Start requesting ads
	       	createAdsLoader();
	       	requestAd();

        } else {
        	//play video without ad
        	playVideoWithoutAd = true;
        }
        
        //number videos & time video view
        Integer numVideos = Integer.valueOf(Utils.getPreferencesItem(getActivity(), "numvideoswatched")) +1;
        // The counter goes up on every view, with or without an ad, so the next screen's checks
        // see this view.
        Utils.setPreferencesItem(getActivity(), "numvideoswatched", numVideos.toString());
        
        // Without this, onCreateOptionsMenu is not called and mShareActionProvider stays null.
        setHasOptionsMenu(true);
        
        RateThisApp.onStart(getActivity());
        
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (mVideoPlayer != null) {
            // Removes the kept player from whatever parent holds it, so it can be attached to a
            // fresh holder when the view is created again.
            ViewGroup parentViewGroup = (ViewGroup) mVideoPlayer.getParent();
            if (parentViewGroup != null) {
                parentViewGroup.removeAllViews();
            }
        }
        mVideoHolderLayout.removeAllViews();
        mVideoHolderLayout = null;
        // Releases the ad manager along with the view; it is null when no ad was loaded.
        if (mAdsManager != null) {
            mAdsManager.destroy();
        }
    }
    
	/**
	 * Dispatches on the rest type: 1 is metadata, 2 is the video address, 3 is related videos, 20
	 * is add to favorites and 21 is remove. Responses with codes other than 200 are ignored. A
	 * JSONException is printed and skips the rest of that branch.
	 */
	@Override
	public void OnRestExecute(RestClient client) {
		// Returns when the view is gone, because every branch looks up or fills views.
		if(getView() == null) {
			return;
		}

		if(client.getResponseCode() == 200) {
			String jsonResponse = client.getResponse();
			JSONObject obj;
			Typeface tf = null, tfBold = null, tfLight = null, tfMedium = null;
			try {
				obj = new JSONObject(jsonResponse);
				if(client.getRestType() == 1){
					// A RESULT other than 1 leaves the page empty, and then neither the address
					// request nor the related request is sent.
					if(obj.getInt("RESULT") == 1){
						JSONObject mVideoInfo = obj.getJSONObject("VIDEO");
						
						//get file source video
						getUrlVideoById();
						
						// Font
				        if(getActivity() != null) {
				        	tf = Typeface.createFromAsset(getActivity().getAssets(),"fonts/HelveticaNeueLTSRoman.otf");
				        	tfBold = Typeface.createFromAsset(getActivity().getAssets(),"fonts/HelveticaNeueLTSBold.otf");
				        	tfLight = Typeface.createFromAsset(getActivity().getAssets(),"fonts/HelveticaNeueLTSLight.otf");
				        	tfMedium = Typeface.createFromAsset(getActivity().getAssets(), "fonts/HelveticaNeueLTSMedium.otf");
				        }
				        
				        urlThumb = mVideoInfo.getString("urlImage");
				        miniUrl = mVideoInfo.getString("miniUrl");
				        
				        // The field keeps the decoded title for the share texts, and the local
				        // TextView below shadows it, which is why the field is written with this.
				        this.videoTitle = Utils.UrlDecodeString(mVideoInfo.getString("title"));
				        TextView videoTitle = (TextView) getView().findViewById(R.id.videoTitleText);
				        videoTitle.setTypeface(tfBold);
				        videoTitle.setText(this.videoTitle);
				        
				        TextView videoUser = (TextView) getView().findViewById(R.id.videoUsername);
				        videoUser.setTypeface(tfBold);
				        videoUser.setText(mVideoInfo.getString("nick"));
				        
				        userId = mVideoInfo.getString("idUser");
				        nickUser = mVideoInfo.getString("nick");
				        
				        videoCategory = mVideoInfo.getString("idCategory");
				        // The value arrives as a string and is parsed; 1 marks a favorite and any
				        // other number does not.
				        if(Integer.parseInt(mVideoInfo.getString("favorite")) == 1) {
				        	isFavoriteVideo = true;
				        } else {
				        	isFavoriteVideo = false;
				        }
				        
				        
				        RelativeLayout videoUserLayout = (RelativeLayout) getView().findViewById(R.id.videoUser);
				        // Reads userId and nickUser at click time, replaces content_frame with the
				        // user's page and adds it to the back stack so Back returns here.
				        videoUserLayout.setOnClickListener(
				        	new View.OnClickListener() {
				                @Override
				                public void onClick(View v) {
				                	UserFragment userFragment = new UserFragment();
				                	
				                	Bundle args = new Bundle();
				            		args.putString("userId", userId);
				            		args.putString("nick", nickUser);
				            		userFragment.setArguments(args);
				            		FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
				        			fragmentManager.beginTransaction().replace(R.id.content_frame, userFragment, "userDetail").addToBackStack("tutv").commit();
				        			
				        			((MainActivity) getActivity()).setActionBarTitle(nickUser);
				                }
				            }
				        );
				        
				        // Loads the uploader's thumbnail into the userImage view through a
				        // background task.
				        new DownloadImageTask((ImageView) getView().findViewById(R.id.userImage))
				        	.execute(mVideoInfo.getString("userImageThumb"));
				        
				        TextView videoDescription = (TextView) getView().findViewById(R.id.videoDescriptionText);
				        videoDescription.setTypeface(tfLight);
				        videoDescription.setText(Utils.UrlDecodeString(mVideoInfo.getString("description")));
				        
				        TextView textVisits = (TextView) getView().findViewById(R.id.textVisits);
				        textVisits.setTypeface(tf);
				        
				        TextView numVisits = (TextView) getView().findViewById(R.id.numVisits);
				        numVisits.setTypeface(tfMedium);
				        numVisits.setText(mVideoInfo.getString("views"));

				        urlVideoTuTv = mVideoInfo.getString("urlTitle");
				        
				        //if button open and close description
				        ImageButton openDescriptionImage = (ImageButton) getView().findViewById(R.id.openDescription);
				        // Declared final so the click listener can capture it; the button switches
				        // the description between VISIBLE and GONE.
				        final RelativeLayout descriptionLayout = (RelativeLayout) getView().findViewById(R.id.videoDescription);
				        openDescriptionImage.setOnClickListener(
				        	new View.OnClickListener() {
				                @Override
				                public void onClick(View v) {
				                	if(descriptionLayout.getVisibility() == View.VISIBLE)
				                		descriptionLayout.setVisibility(View.GONE);
				                	else 
				                		descriptionLayout.setVisibility(View.VISIBLE);
				                }
				            }
				        );
				        
				        // Runs after videoTitle and miniUrl are set, because both are used to
				        // build the shared text.
				        shareContentInSocialNetworks();
				        
				        //set current Video
				        currentVideo = new CustomVideoItem(mVideoInfo.getString("id"), 
				        					mVideoInfo.getString("title"), 
				        					mVideoInfo.getString("urlTitle"), 
				        					mVideoInfo.getString("length"), 
				        					mVideoInfo.getString("views"), 
				        					Integer.parseInt(mVideoInfo.getString("private")), 
				        					Integer.parseInt(mVideoInfo.getString("idUser")), 
				        					Integer.parseInt(mVideoInfo.getString("uploadDate")), 
				        					mVideoInfo.getString("nick"), 
				        					mVideoInfo.getString("userImageThumb"), 
				        					mVideoInfo.getString("urlThumb"),
				        					mVideoInfo.getString("urlImage"),
				        					Integer.parseInt(mVideoInfo.getString("idCategory")), 
				        					mVideoInfo.getString("description"), 
				        					Integer.parseInt(mVideoInfo.getString("censored")), 
				        					mVideoInfo.getString("miniUrl"), 0);
				        
				        //save to visited videos history
				        try {
							// A failure to save the history is only printed; the share intent and
							// the related request below still go ahead.
							Utils.saveUserVisitedVideosHistory(getActivity().getApplicationContext(), currentVideo);
						} catch (IOException e) {
							e.printStackTrace();
						}
				        
				        //set intent action share provide
				        mShareActionProvider.setShareIntent(getVideoIntent());
												
						// Related videos are requested only after a successful metadata response.
						getRelatedVideos();
					}
				}
				else if(client.getRestType() == 2) {	
					// Plays at once only when no ad is pending; otherwise the address is kept and
					// playVideo picks it up when the ad flow gives way.
					urlVideo = Utils.UrlDecodeString(obj.getString("URL"));
					
					//play video
					if(playVideoWithoutAd) {
						playVideo();
					}
					
				}
				else if(client.getRestType() == 3){
					JSONArray mRelatedVideos = obj.getJSONArray("VIDEOS");
					// Emptied first so that each response fully replaces the list shown.
					relatedVideoList.clear();

					for(int i = 0; i < mRelatedVideos.length(); i++){
						CustomVideoItem entry = new CustomVideoItem(mRelatedVideos.getJSONObject(i).getString("id"), 
								mRelatedVideos.getJSONObject(i).getString("title"), 
								mRelatedVideos.getJSONObject(i).getString("urlTitle"), 
								mRelatedVideos.getJSONObject(i).getString("length"), 
								mRelatedVideos.getJSONObject(i).getString("views"), 
								Integer.parseInt(mRelatedVideos.getJSONObject(i).getString("private")), 
								Integer.parseInt(mRelatedVideos.getJSONObject(i).getString("idUser")), 
								Integer.parseInt(mRelatedVideos.getJSONObject(i).getString("uploadDate")), 
								mRelatedVideos.getJSONObject(i).getString("nick"), 
								mRelatedVideos.getJSONObject(i).getString("userImageThumb"), 
								mRelatedVideos.getJSONObject(i).getString("urlThumb"),
								mRelatedVideos.getJSONObject(i).getString("urlImage"),
								Integer.parseInt(mRelatedVideos.getJSONObject(i).getString("idCategory")), 
								mRelatedVideos.getJSONObject(i).getString("description"), 
								Integer.parseInt(mRelatedVideos.getJSONObject(i).getString("censored")), 
								mRelatedVideos.getJSONObject(i).getString("miniUrl"), 0);
						
						relatedVideoList.add(entry);
					}
					
					if(!relatedVideoList.equals(null)){
						try{
							// A new adapter is built per response and bound to the list along with
							// the click handler.
							relatedVideoAdapter = new VideoListAdapter(getActivity(), R.layout.video_item_row, relatedVideoList);
							relatedList.setAdapter(relatedVideoAdapter);
							// Opens the tapped related video in a new instance of this fragment,
							// passing its id parsed from a string, replacing the current page and
							// adding to the back stack.
							relatedList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
								@Override
								public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
									Fragment videoFragment = new VideoDetailFragment();
									CustomVideoItem videoSelected = relatedVideoAdapter.getItem(position);
									
									Bundle args = new Bundle();
									args.putInt("idVideo", Integer.valueOf(videoSelected.id));
									videoFragment.setArguments(args);
									
									FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
									fragmentManager.beginTransaction().replace(R.id.content_frame, videoFragment, "videoDetail").addToBackStack("tutv").commit();
								}
							});

						} catch(NullPointerException NPE){
							NPE.printStackTrace();
						} 
					}
				}
				else if(client.getRestType() == 21) {
					// The flag changes only when the server reports success, so a failed removal
					// leaves the popup title unchanged.
					if(obj.getInt("RESULT") == 1){
						isFavoriteVideo = false;
					}
				}
				else if(client.getRestType() == 20) {
					// Sharing the favorite runs only after the server confirms the add.
					if(obj.getInt("RESULT") == 1){
						isFavoriteVideo = true;
						
						shareVideoFavoriteInSocialNetworks();
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
    
	}
	
	/**
     * Creates the ads loader and registers this fragment as its listener
     */
	private void createAdsLoader() {
		// Registers this fragment so onAdError and onAdsManagerLoaded receive the loader's
		// outcomes.
		mAdsLoader = mSdkFactory.createAdsLoader(getActivity(), getImaSdkSettings());
		mAdsLoader.addAdErrorListener(this);
        mAdsLoader.addAdsLoadedListener(this);
	}
	
	/**
	 * Creates the settings once with language "es" and reuses them on later calls.
	 */
	private ImaSdkSettings getImaSdkSettings() {
		if (mSdkSettings == null) {
			mSdkSettings = mSdkFactory.createImaSdkSettings();
			mSdkSettings.setLanguage("es");
		}
		return mSdkSettings;
	}
	
    /**
     * Does nothing until urlVideo arrives; contentStarted is set only after the address is handed
     * to the player.
     */
    protected void playVideo() {
    	if(urlVideo != null) {
	    	mVideoPlayer.playContent(urlVideo);
	    	contentStarted = true;
    	}
    }
    
    /**
     * Has no effect unless an ad has started; otherwise it pauses a playing ad or resumes a paused
     * one.
     */
    protected void pauseResumeAd() {
        if (isAdStarted) {
            if (isAdPlaying) {
                mVideoPlayer.pauseAd();
            } else {
                mVideoPlayer.resumeAd();
            }
        }
    }
    
    /**
     * Construct the AdsRequest for the ad server
     */
    protected AdsRequest buildAdsRequest() {
        // Create ad display container for ad rendering
        mAdsContainer = mSdkFactory.createAdDisplayContainer();
        // The player renders the ads, and its UI container holds the ad overlay.
        mAdsContainer.setPlayer(mVideoPlayer);
        mAdsContainer.setAdContainer(mVideoPlayer.getUiContainer());

        // Create an ad request for the ad tag
        AdsRequest request = mSdkFactory.createAdsRequest();
        request.setAdTagUrl("https://googleads.g.doubleclick.net/pagead/ads?ad_type=video&max_ad_duration=30000&client=ca-video-pub-XXXXXXXXXXXXXXXX&description_url=http%3A%2F%2Fvideoportal.example&slotname=XXXXXXXXXX");
        // The request carries the display container, so the ads show in this fragment's player.
        request.setAdDisplayContainer(mAdsContainer);

        return request;
    }

    /**
     * Requires createAdsLoader to have run first, since mAdsLoader must be set.
     */
    protected void requestAd() {
    	System.out.println("!!!!! REQUEST AD");
        mAdsLoader.requestAds(buildAdsRequest());
    }

	/**
	 * Called for errors from both the loader and the manager. Setting the flag makes a pending
	 * address response play on arrival, and playVideo plays now if the address is already here.
	 */
	@Override
	public void onAdError(AdErrorEvent event) {
		playVideoWithoutAd = true;
		playVideo();
	}

	/**
	 * Registers this fragment for the manager's errors and events and initialises it; playback of
	 * the ad begins on the LOADED event.
	 */
	@Override
	public void onAdsManagerLoaded(AdsManagerLoadedEvent event) {
		mAdsManager = event.getAdsManager();
        mAdsManager.addAdErrorListener(this);
        mAdsManager.addAdEventListener(this);
        mAdsManager.init();
	}
	
    /**
     * Saves the player's position so onResume can restore it.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (mVideoPlayer != null) {
            mVideoPlayer.savePosition();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mVideoPlayer != null) {
            mVideoPlayer.restorePosition();
        }
    }
    
    /**
     * Tells the loader the content finished only when the content, not an ad, was playing and a
     * loader exists.
     */
    @Override
	public void onComplete() {
		if(mVideoPlayer.isContentPlaying() && mAdsLoader != null) {
			mAdsLoader.contentComplete();
		}
	}
    
    @Override
    public void onAdEvent(AdEvent event) {
        switch (event.getType()) {
            // Once the ads are loaded, removes the progress bar and starts the ads manager.
            case LOADED:
                // Ads are ready: hide the progress bar and start ad playback.
                mVideoPlayer.removeProgressBar();
                mAdsManager.start();
                break;
            // Only pauses content that has been started; before that there is nothing to pause.
            case CONTENT_PAUSE_REQUESTED:
                // Pause the content while an ad is played.
            	if(contentStarted) {
            		mVideoPlayer.pauseContent();
            	}
                break;
            // Resumes content that has already started; otherwise the content is started through
            // playVideo.
            case CONTENT_RESUME_REQUESTED:
                // Resume the content, or start it if it has not started yet.
                if (contentStarted) {
                	mVideoPlayer.resumeContent();
                } else {
                	// the address may still be on its way: it plays when it arrives
                	playVideoWithoutAd = true;
                    playVideo();
                }
                break;
            case STARTED:
                isAdStarted = true;
                isAdPlaying = true;
                break;
            case COMPLETED:
                isAdStarted = false;
                isAdPlaying = false;
                break;
            // After the last ad the manager is released; onDestroyView may call destroy on it
            // again later.
            case ALL_ADS_COMPLETED:
                isAdStarted = false;
                isAdPlaying = false;
                mAdsManager.destroy();
                break;
            case PAUSED:
                isAdPlaying = false;
                break;
            case RESUMED:
                isAdPlaying = true;
                break;
                
            default:
                break;
        }
    }
	
	/**
	 * Builds the metadata URL from the device country code and the video id, tagged as rest type
	 * 1.
	 */
	private void getVideoById() {
		if(getActivity().getApplicationContext() != null) {
			String url = "https://api.videoportal.example/rest/json/getVideo/" + Utils.getDeviceCountryIsoCode() + "/" + idVideo;
			RestClient client = new RestClient(url, getActivity().getApplicationContext());	
			try{
				client.setRequestMethod(RestClient.RequestMethod.GET);
				client.setOnExecuteRest(this);
				
				client.setRestType(1);
				
				client.execute(url);

			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Checks getActivity() because it runs from the response handler, where the fragment may
	 * already be detached; tagged as type 2.
	 */
	private void getUrlVideoById() {
		if(getActivity() != null && getActivity().getApplicationContext() != null) {
			String url = "https://videoportal.example/player/tutvMovil.php?id=" + idVideo;
			RestClient client = new RestClient(url, getActivity().getApplicationContext());	
			try{
				client.setRequestMethod(RestClient.RequestMethod.GET);
				client.setOnExecuteRest(this);
				
				client.setRestType(2);
				
				client.execute(url);
	
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Requests related videos with the country code and the id, tagged as type 3.
	 */
	private void getRelatedVideos() {
		if(getActivity().getApplicationContext() != null) {
			String url = "https://api.videoportal.example/rest/json/getRelatedVideos/" + Utils.getDeviceCountryIsoCode() + "/" + idVideo + "/0/10";
			RestClient client = new RestClient(url, getActivity().getApplicationContext());	
			try{
				client.setRequestMethod(RestClient.RequestMethod.GET);
				client.setOnExecuteRest(this);
				
				client.setRestType(3);
				
				client.execute(url);
	
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Removal request tagged as type 21; the flag flips only when the response succeeds.
	 */
	private void deleteVideoFromFavorites() {
		if(getActivity().getApplicationContext() != null) {
			String url = "https://api.videoportal.example/rest/json/deleteFavoriteVideo/" + idVideo;
			RestClient client = new RestClient(url, getActivity().getApplicationContext());	
			try{
				client.setRequestMethod(RestClient.RequestMethod.GET);
				client.setOnExecuteRest(this);
				
				client.setRestType(21);
				
				client.execute(url);
	
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Add request tagged as type 20; its success also triggers sharing of the favorite.
	 */
	private void addVideoToFavorites() {
		if(getActivity().getApplicationContext() != null) {
			String url = "https://api.videoportal.example/rest/json/addFavoriteVideo/" + idVideo;
			RestClient client = new RestClient(url, getActivity().getApplicationContext());	
			try{
				client.setRequestMethod(RestClient.RequestMethod.GET);
				client.setOnExecuteRest(this);
				
				client.setRestType(20);
				
				client.execute(url);
	
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Each network is shared to only when its preference holds exactly "1"; a missing preference
	 * fails equals and skips it.
	 */
	private void shareContentInSocialNetworks() {
		if("1".equals(Utils.getPreferencesItem(getActivity(), "sharefbvideoview"))) {
			Utils.shareContentInFacebook(getActivity(), "Video: " + videoTitle + " http://videoportal.example/" + miniUrl, "http://videoportal.example/" + miniUrl);
		}
		
		if("1".equals(Utils.getPreferencesItem(getActivity(), "sharetwittervideoview"))) {
			Utils.shareContentInTwitter(getActivity(), "Video: " + videoTitle + " http://videoportal.example/" + miniUrl + " @VideoPortal");
		}
	}
	
	/**
	 * Uses its own pair of preferences, separate from the view-sharing ones.
	 */
	private void shareVideoFavoriteInSocialNetworks() {
		if("1".equals(Utils.getPreferencesItem(getActivity(), "sharefbaddfavoritevideo"))) {
			Utils.shareContentInFacebook(getActivity(), "Me ha gustado el video " + videoTitle + " de http://videoportal.example", "http://videoportal.example/" + miniUrl);
		}
		
		if("1".equals(Utils.getPreferencesItem(getActivity(), "sharetwitteraddfavoritevideo"))) {
			Utils.shareContentInTwitter(getActivity(), videoTitle + " http://videoportal.example/" + miniUrl +" @VideoPortal");
		}
	}
	
	/**
	 * Plain text intent built from the title and the short address, used by the share action
	 * provider.
	 */
	private Intent getVideoIntent() {		
		Intent shareIntent = new Intent(Intent.ACTION_SEND);
		shareIntent.setType("text/plain");		
		shareIntent.putExtra(Intent.EXTRA_TEXT, "Video: " + videoTitle + " http://videoportal.example/" + miniUrl);
		shareIntent.putExtra(Intent.EXTRA_SUBJECT, "Mira este video en VideoPortal");
		
		return shareIntent;
	}
	
	/**
	 * Picks the request from the current flag; the flag changes only when the response comes back.
	 */
	public void updateIsFavoriteVideo() {
		if(isFavoriteVideo) {
			deleteVideoFromFavorites();
		} else {
			addVideoToFavorites();
		}
	}
	
	/**
	 * Marks the video with type 3 and adds it to the stored see-later list; an IOException is only
	 * printed.
	 */
	public void seeLaterVideo() {
		if(currentVideo == null) {
			return;
		}
		try {
			currentVideo.setVideoType(3);
			
			Utils.updateUserSeeLaterVideosList(getActivity().getApplicationContext(), currentVideo, true);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Anchors the popup to the action_more item and labels the first entry from isFavoriteVideo.
	 * Favoriting needs a logged-in, confirmed user; anyone else is sent to the login screen.
	 */
	public void showPopupMenu() {
		View menuItemView = getActivity().findViewById(R.id.action_more);
		
	    PopupMenu popup = new PopupMenu(getActivity(), menuItemView);
	    MenuInflater inflater = popup.getMenuInflater();
	    inflater.inflate(R.menu.video_detail_options, popup.getMenu());
	    
	    if(isFavoriteVideo) {
	    	popup.getMenu().getItem(0).setTitle("Quitar de favoritos");
	    } else {
	    	popup.getMenu().getItem(0).setTitle("Añadir a favoritos");
	    }
	    
	    popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
            	switch (item.getItemId()) {
            		case R.id.action_favorite:
            			
            			if ( Utils.userIsLogged(getActivity()) && Utils.userLoggedIsConfirmed(getActivity()) ) {
							updateIsFavoriteVideo();
						} else {
							((MainActivity) getActivity()).showLoginActivity();
						}
            			
            		break;
            		case R.id.action_see_later:
            			
            			seeLaterVideo();
            			
            		break;
            	}
            	return true;
            }
        });
	    
	    popup.show();
	    
	}
	
	/**
	 * Removes the activity's search item, adds this page's items and picks up the share provider
	 * that the type 1 handler uses.
	 */
	@Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		menu.removeItem(R.id.action_search);
		
		inflater.inflate(R.menu.video_detail, menu);
        
        MenuItem shareItem = menu.findItem(R.id.action_share);
        mShareActionProvider = (ShareActionProvider) MenuItemCompat.getActionProvider(shareItem);
    }

	/**
	 * videoCategory is set only by the metadata response; before that arrives, string
	 * concatenation turns the null into the text "null".
	 */
	@Override
	public void onStart() {
		super.onStart();
		
		((MainActivity) getActivity()).sendViewAnalytics("video/cat" + videoCategory);
	}
    
}
