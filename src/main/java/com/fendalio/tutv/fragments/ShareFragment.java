/*
 * Builds a settings screen where the user turns Facebook and Twitter sharing on or off, along with
 * four sub-options per network (upload video, video view, add favorite user, add favorite video).
 * Every setting is stored as a "1" or "0" string through Utils preference items. Depending on the
 * platform level, the controls are created in code either as Switch widgets or as ToggleButtons
 * and added into empty containers from the share layout. Turning a network's master control on
 * runs its enable method, which restores saved sub-options, starts a login activity when no OAuth
 * token is stored, or writes every key to "1"; onActivityResult finishes the login path. Calling
 * setChecked on these widgets fires their listeners, so state changes made in code also write
 * preferences.
 */
package com.fendalio.tutv.fragments;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.fendalio.tutv.FacebookActivity;
import com.fendalio.tutv.MainActivity;
import com.fendalio.tutv.R;
import com.fendalio.tutv.TwitterActivity;
import com.fendalio.tutv.utils.Utils;

/*
 * Facebook and Twitter sharing settings
 */
@SuppressLint("NewApi")
public class ShareFragment extends Fragment {
	
	/**
	 * Switch controls are created only on Ice Cream Sandwich and later. The first of each network
	 * group is the master control, and each of the other four maps to exactly one sub-option
	 * preference key.
	 */
	private Switch facebookSwitch;
	private Switch facebookUploadSwitch;
	private Switch facebookVideoViewSwitch;
	private Switch facebookAddFavoriteUserSwitch;
	private Switch facebookAddFavoriteVideoSwitch;
	private Switch twitterSwitch;
	private Switch twitterUploadSwitch;
	private Switch twitterVideoViewSwitch;
	private Switch twitterAddFavoriteUserSwitch;
	private Switch twitterAddFavoriteVideoSwitch;
	/**
	 * Panels that hold each network's sub-option controls. The enable methods make them VISIBLE
	 * and the disable methods set them to GONE.
	 */
	private RelativeLayout facebookPermissionsLayout;
	private RelativeLayout twitterPermissionsLayout;
	
	/**
	 * ToggleButton equivalents used below Ice Cream Sandwich. onCreateView fills either these
	 * fields or the Switch fields, never both, and later methods repeat the same SDK check so they
	 * touch only the set that exists.
	 */
	private ToggleButton facebookToggleButton;
	private ToggleButton facebookUploadToggleButton;
	private ToggleButton facebookVideoViewToggleButton;
	private ToggleButton facebookAddFavoriteUserToggleButton;
	private ToggleButton facebookAddFavoriteVideoToggleButton;
	private ToggleButton twitterToggleButton;
	private ToggleButton twitterUploadToggleButton;
	private ToggleButton twitterVideoViewToggleButton;
	private ToggleButton twitterAddFavoriteUserToggleButton;
	private ToggleButton twitterAddFavoriteVideoToggleButton;
	
	/**
	 * Both casts require the host activity to be MainActivity and throw ClassCastException with
	 * any other host. The title is set and the ad view hidden before the layout is inflated.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		((MainActivity) getActivity()).setActionBarTitle("Compartir");
		((MainActivity) getActivity()).goneAdView();
		
		// attachToRoot is false because the fragment manager attaches the returned view to the
		// container itself.
		View view = inflater.inflate(R.layout.share, container, false);
		
		// Typefaces are loaded from assets each time the view is built: the medium weight for the
		// heading and the roman weight for the two network labels.
		Typeface tfMedium = Typeface.createFromAsset(getActivity().getAssets(), "fonts/HelveticaNeueLTSMedium.otf");
		TextView shareText = (TextView) view.findViewById(R.id.shareText);
		shareText.setTypeface(tfMedium);
		
		Typeface tf = Typeface.createFromAsset(getActivity().getAssets(), "fonts/HelveticaNeueLTSRoman.otf");
		TextView facebookText = (TextView) view.findViewById(R.id.facebookText);
		facebookText.setTypeface(tf);
		TextView twitterText = (TextView) view.findViewById(R.id.twitterText);
		twitterText.setTypeface(tf);
		
		// Ten empty containers, one per control, in the same order as the widget fields; the
		// controls built below are added into them.
		RelativeLayout facebookToggleLayout = (RelativeLayout) view.findViewById(R.id.layoutToggleFacebook);
		RelativeLayout facebookUploadVideoLayout = (RelativeLayout) view.findViewById(R.id.layoutToggleFacebookUploadVideo);
		RelativeLayout facebookVideoViewLayout = (RelativeLayout) view.findViewById(R.id.layoutToggleFacebookVideoView);
		RelativeLayout facebookAddFavoriteUserLayout = (RelativeLayout) view.findViewById(R.id.layoutToggleFacebookAddFavoriteUser);
		RelativeLayout facebookAddFavoriteVideoLayout = (RelativeLayout) view.findViewById(R.id.layoutToggleFacebookAddFavoriteVideo);
		RelativeLayout twitterToggleLayout = (RelativeLayout) view.findViewById(R.id.layoutToggleTwitter);
		RelativeLayout twitterUploadVideoLayout = (RelativeLayout) view.findViewById(R.id.layoutToggleTwitterUploadVideo);
		RelativeLayout twitterVideoViewLayout = (RelativeLayout) view.findViewById(R.id.layoutToggleTwitterVideoView);
		RelativeLayout twitterAddFavoriteUserLayout = (RelativeLayout) view.findViewById(R.id.layoutToggleTwitterAddFavoriteUser);
		RelativeLayout twitterAddFavoriteVideoLayout = (RelativeLayout) view.findViewById(R.id.layoutToggleTwitterAddFavoriteVideo);
		// Kept in fields rather than locals because the enable and disable methods change their
		// visibility long after this method returns.
		facebookPermissionsLayout = (RelativeLayout) view.findViewById(R.id.layoutFacebookPermissions);
		twitterPermissionsLayout = (RelativeLayout) view.findViewById(R.id.layoutTwitterPermissions);

		// This check decides which widget set exists for the fragment's whole lifetime.
		// enableShare, disableShare and onActivityResult repeat the same comparison so they never
		// touch a null set.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			
			// A new Switch starts unchecked, so the later setChecked(true) for a saved setting is
			// a real state change and fires this listener.
			facebookSwitch = new Switch(getActivity());
			facebookSwitch.setOnCheckedChangeListener(new OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					// Checked: the thumb turns green, then enable is called. The argument is true
					// only when "sharefb" is already "1". For example, a first opt-in with
					// "sharefb" at "0" passes false, which leads to login or to writing all keys,
					// while a restore at startup passes true.
					if (isChecked) {
						facebookSwitch.setThumbDrawable(getResources().getDrawable(R.color.appgreen));
						facebookShareEnabled("1".equals(Utils.getPreferencesItem(getActivity(), "sharefb")));
					} else {
						// Unchecked: the thumb turns gray, then all five Facebook keys are cleared
						// and the panel is hidden.
						facebookSwitch.setThumbDrawable(getResources().getDrawable(android.R.color.darker_gray));
						facebookShareDisabled();
					}
				}
			});
			facebookToggleLayout.addView(facebookSwitch);
			
			facebookUploadSwitch = new Switch(getActivity());
			facebookUploadSwitch.setOnCheckedChangeListener(new OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					// Each sub-option listener mirrors its checked state into one preference key
					// as "1" or "0". The same pattern repeats for the other seven sub-option
					// controls.
					if (isChecked) {
						facebookUploadSwitch.setThumbDrawable(getResources().getDrawable(R.color.appgreen));
						facebookShareUploadVideoSwitchChanged("1");
					} else {
						facebookUploadSwitch.setThumbDrawable(getResources().getDrawable(android.R.color.darker_gray));
						facebookShareUploadVideoSwitchChanged("0");
					}
				}
			});
			facebookUploadVideoLayout.addView(facebookUploadSwitch);
			
			facebookVideoViewSwitch = new Switch(getActivity());
			facebookVideoViewSwitch.setOnCheckedChangeListener(new OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					if (isChecked) {
						facebookVideoViewSwitch.setThumbDrawable(getResources().getDrawable(R.color.appgreen));
						facebookShareVideoViewSwitchChanged("1");
					} else {
						facebookVideoViewSwitch.setThumbDrawable(getResources().getDrawable(android.R.color.darker_gray));
						facebookShareVideoViewSwitchChanged("0");
					}
				}
			});
			facebookVideoViewLayout.addView(facebookVideoViewSwitch);
			
			facebookAddFavoriteUserSwitch = new Switch(getActivity());
			facebookAddFavoriteUserSwitch.setOnCheckedChangeListener(new OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					if (isChecked) {
						facebookAddFavoriteUserSwitch.setThumbDrawable(getResources().getDrawable(R.color.appgreen));
						facebookShareAddFavoriteUserSwitchChanged("1");
					} else {
						facebookAddFavoriteUserSwitch.setThumbDrawable(getResources().getDrawable(android.R.color.darker_gray));
						facebookShareAddFavoriteUserSwitchChanged("0");
					}
				}
			});
			facebookAddFavoriteUserLayout.addView(facebookAddFavoriteUserSwitch);
			
			facebookAddFavoriteVideoSwitch = new Switch(getActivity());
			facebookAddFavoriteVideoSwitch.setOnCheckedChangeListener(new OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					if (isChecked) {
						facebookAddFavoriteVideoSwitch.setThumbDrawable(getResources().getDrawable(R.color.appgreen));
						facebookShareAddFavoriteVideoSwitchChanged("1");
					} else {
						facebookAddFavoriteVideoSwitch.setThumbDrawable(getResources().getDrawable(android.R.color.darker_gray));
						facebookShareAddFavoriteVideoSwitchChanged("0");
					}
				}
			});
			facebookAddFavoriteVideoLayout.addView(facebookAddFavoriteVideoSwitch);
			
			// Same wiring as the Facebook master switch, keyed on "sharetwitter" and routed to the
			// Twitter enable and disable methods.
			twitterSwitch = new Switch(getActivity());
			twitterSwitch.setOnCheckedChangeListener(new OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					if (isChecked) {
						twitterSwitch.setThumbDrawable(getResources().getDrawable(R.color.appgreen));
						// With true, twitterShareEnabled still checks that both Twitter credential
						// values exist before restoring, unlike the Facebook restore path.
						twitterShareEnabled("1".equals(Utils.getPreferencesItem(getActivity(), "sharetwitter")));
					} else {
						twitterSwitch.setThumbDrawable(getResources().getDrawable(android.R.color.darker_gray));
						twitterShareDisabled();
					}
				}
			});
			twitterToggleLayout.addView(twitterSwitch);
			
			// The four Twitter sub-option switches below write their own "sharetwitter…" keys
			// through the matching helper methods.
			twitterUploadSwitch = new Switch(getActivity());
			twitterUploadSwitch.setOnCheckedChangeListener(new OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					if (isChecked) {
						twitterUploadSwitch.setThumbDrawable(getResources().getDrawable(R.color.appgreen));
						twitterShareUploadVideoSwitchChanged("1");
					} else {
						twitterUploadSwitch.setThumbDrawable(getResources().getDrawable(android.R.color.darker_gray));
						twitterShareUploadVideoSwitchChanged("0");
					}
				}
			});
			twitterUploadVideoLayout.addView(twitterUploadSwitch);
			
			twitterVideoViewSwitch = new Switch(getActivity());
			twitterVideoViewSwitch.setOnCheckedChangeListener(new OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					if (isChecked) {
						twitterVideoViewSwitch.setThumbDrawable(getResources().getDrawable(R.color.appgreen));
						twitterShareVideoViewSwitchChanged("1");
					} else {
						twitterVideoViewSwitch.setThumbDrawable(getResources().getDrawable(android.R.color.darker_gray));
						twitterShareVideoViewSwitchChanged("0");
					}
				}
			});
			twitterVideoViewLayout.addView(twitterVideoViewSwitch);
			
			twitterAddFavoriteUserSwitch = new Switch(getActivity());
			twitterAddFavoriteUserSwitch.setOnCheckedChangeListener(new OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					if (isChecked) {
						twitterAddFavoriteUserSwitch.setThumbDrawable(getResources().getDrawable(R.color.appgreen));
						twitterShareAddFavoriteUserSwitchChanged("1");
					} else {
						twitterAddFavoriteUserSwitch.setThumbDrawable(getResources().getDrawable(android.R.color.darker_gray));
						twitterShareAddFavoriteUserSwitchChanged("0");
					}
				}
			});
			twitterAddFavoriteUserLayout.addView(twitterAddFavoriteUserSwitch);
			
			twitterAddFavoriteVideoSwitch = new Switch(getActivity());
			twitterAddFavoriteVideoSwitch.setOnCheckedChangeListener(new OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					if (isChecked) {
						twitterAddFavoriteVideoSwitch.setThumbDrawable(getResources().getDrawable(R.color.appgreen));
						twitterShareAddFavoriteVideoSwitchChanged("1");
					} else {
						twitterAddFavoriteVideoSwitch.setThumbDrawable(getResources().getDrawable(android.R.color.darker_gray));
						twitterShareAddFavoriteVideoSwitchChanged("0");
					}
				}
			});
			twitterAddFavoriteVideoLayout.addView(twitterAddFavoriteVideoSwitch);
			
			// Saved master states are restored only after every control exists, because the enable
			// path reads the sub-option fields. setChecked(true) fires the listener, which already
			// calls facebookShareEnabled(true) since "sharefb" is "1"; the explicit call then runs
			// the same restore a second time.
			if ("1".equals(Utils.getPreferencesItem(getActivity(), "sharefb"))) {
				facebookSwitch.setChecked(true);
				facebookShareEnabled(true);
			}
			// The Twitter master state is restored the same way, from "sharetwitter".
			if ("1".equals(Utils.getPreferencesItem(getActivity(), "sharetwitter"))) {
				twitterSwitch.setChecked(true);
				twitterShareEnabled(true);
			}
		
		} else {
			
			// Older platforms get the same listeners built on ToggleButton, minus the thumb
			// colouring, which is available only on Switch.
			facebookToggleButton = new ToggleButton(getActivity());
			facebookToggleButton.setOnCheckedChangeListener(new OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					if (isChecked) {
						facebookShareEnabled("1".equals(Utils.getPreferencesItem(getActivity(), "sharefb")));
					} else {
						facebookShareDisabled();
					}
				}
			});
			facebookToggleLayout.addView(facebookToggleButton);
			
			facebookUploadToggleButton = new ToggleButton(getActivity());
			facebookUploadToggleButton.setOnCheckedChangeListener(new OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					if (isChecked) {
						facebookShareUploadVideoSwitchChanged("1");
					} else {
						facebookShareUploadVideoSwitchChanged("0");
					}
				}
			});
			facebookUploadVideoLayout.addView(facebookUploadToggleButton);
			
			facebookVideoViewToggleButton = new ToggleButton(getActivity());
			facebookVideoViewToggleButton.setOnCheckedChangeListener(new OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					if (isChecked) {
						facebookShareVideoViewSwitchChanged("1");
					} else {
						facebookShareVideoViewSwitchChanged("0");
					}
				}
			});
			facebookVideoViewLayout.addView(facebookVideoViewToggleButton);
			
			facebookAddFavoriteUserToggleButton = new ToggleButton(getActivity());
			facebookAddFavoriteUserToggleButton.setOnCheckedChangeListener(new OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					if (isChecked) {
						facebookShareAddFavoriteUserSwitchChanged("1");
					} else {
						facebookShareAddFavoriteUserSwitchChanged("0");
					}
				}
			});
			facebookAddFavoriteUserLayout.addView(facebookAddFavoriteUserToggleButton);
			
			facebookAddFavoriteVideoToggleButton = new ToggleButton(getActivity());
			facebookAddFavoriteVideoToggleButton.setOnCheckedChangeListener(new OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					if (isChecked) {
						facebookShareAddFavoriteVideoSwitchChanged("1");
					} else {
						facebookShareAddFavoriteVideoSwitchChanged("0");
					}
				}
			});
			facebookAddFavoriteVideoLayout.addView(facebookAddFavoriteVideoToggleButton);
			
			// The Twitter master toggle passes true to enable only when "sharetwitter" is already
			// "1", the same as the Switch version.
			twitterToggleButton = new ToggleButton(getActivity());
			twitterToggleButton.setOnCheckedChangeListener(new OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					if (isChecked) {
						twitterShareEnabled("1".equals(Utils.getPreferencesItem(getActivity(), "sharetwitter")));
					} else {
						twitterShareDisabled();
					}
				}
			});
			twitterToggleLayout.addView(twitterToggleButton);
			
			twitterUploadToggleButton = new ToggleButton(getActivity());
			twitterUploadToggleButton.setOnCheckedChangeListener(new OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					if (isChecked) {
						twitterShareUploadVideoSwitchChanged("1");
					} else {
						twitterShareUploadVideoSwitchChanged("0");
					}
				}
			});
			twitterUploadVideoLayout.addView(twitterUploadToggleButton);
			
			twitterVideoViewToggleButton = new ToggleButton(getActivity());
			twitterVideoViewToggleButton.setOnCheckedChangeListener(new OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					if (isChecked) {
						twitterShareVideoViewSwitchChanged("1");
					} else {
						twitterShareVideoViewSwitchChanged("0");
					}
				}
			});
			twitterVideoViewLayout.addView(twitterVideoViewToggleButton);
			
			twitterAddFavoriteUserToggleButton = new ToggleButton(getActivity());
			twitterAddFavoriteUserToggleButton.setOnCheckedChangeListener(new OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					if (isChecked) {
						twitterShareAddFavoriteUserSwitchChanged("1");
					} else {
						twitterShareAddFavoriteUserSwitchChanged("0");
					}
				}
			});
			twitterAddFavoriteUserLayout.addView(twitterAddFavoriteUserToggleButton);
			
			twitterAddFavoriteVideoToggleButton = new ToggleButton(getActivity());
			twitterAddFavoriteVideoToggleButton.setOnCheckedChangeListener(new OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					if (isChecked) {
						twitterShareAddFavoriteVideoSwitchChanged("1");
					} else {
						twitterShareAddFavoriteVideoSwitchChanged("0");
					}
				}
			});
			twitterAddFavoriteVideoLayout.addView(twitterAddFavoriteVideoToggleButton);
			
			// Same restore as the Switch branch: setChecked fires the toggle listener, and then
			// the explicit enable call runs again.
			if ("1".equals(Utils.getPreferencesItem(getActivity(), "sharefb"))) {
				facebookToggleButton.setChecked(true);
				facebookShareEnabled(true);
			}
			if ("1".equals(Utils.getPreferencesItem(getActivity(), "sharetwitter"))) {
				twitterToggleButton.setChecked(true);
				twitterShareEnabled(true);
			}
		
		}
		
		// At this point only one widget family has been created and added to the layout.
		return view;
		
	}
	
	/**
	 * Runs after onActivityResult when returning from a login activity, so a login that just
	 * stored "1" is re-applied here. On the Switch path facebookToggleButton is still null, so a
	 * ToggleButton is created that has no listener and no parent layout. Checking it changes
	 * nothing else, and the effective work is the enable call below.
	 */
	public void onResume() {
		super.onResume();
		
		if ("1".equals(Utils.getPreferencesItem(getActivity(), "sharefb"))) {
			if (facebookToggleButton == null) {
				facebookToggleButton = new ToggleButton(getActivity());
			}
			facebookToggleButton.setChecked(true);
			// Restores the sub-option controls from their saved keys and shows the panel. The
			// master Switch is not set by this method.
			facebookShareEnabled(true);
		}
		// The Twitter restore follows the same steps as the Facebook one, driven by
		// "sharetwitter".
		if ("1".equals(Utils.getPreferencesItem(getActivity(), "sharetwitter"))) {
			if (twitterToggleButton == null) {
				twitterToggleButton = new ToggleButton(getActivity());
			}
			twitterToggleButton.setChecked(true);
			twitterShareEnabled(true);
		}
	}

    /**
     * Reports the view name "share" to MainActivity analytics each time the fragment starts,
     * including after returning from another activity.
     */
    @Override
    public void onStart() {
        super.onStart();
		((MainActivity) getActivity()).sendViewAnalytics("share");
    }
	
	/**
	 * Shows the panel first. With firstTime true, each sub control whose key is "1" is checked,
	 * and its listener writes the same "1" back. Controls whose key is not "1" are left as they
	 * are, not unchecked. With firstTime false, the outcome depends on whether
	 * "oauth_token_facebook" is stored.
	 */
	private void facebookShareEnabled(boolean firstTime) {
		facebookPermissionsLayout.setVisibility(View.VISIBLE);
			if(firstTime) {
				// The restore path picks the Switch or ToggleButton set with the same SDK check
				// used in onCreateView.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
					if ("1".equals(Utils.getPreferencesItem(getActivity(), "sharefbuploadvideo"))) {
						facebookUploadSwitch.setChecked(true);
					}
					if ("1".equals(Utils.getPreferencesItem(getActivity(), "sharefbvideoview"))) {
						facebookVideoViewSwitch.setChecked(true);
					}
					if ("1".equals(Utils.getPreferencesItem(getActivity(), "sharefbaddfavoriteuser"))) {
						facebookAddFavoriteUserSwitch.setChecked(true);
					}
					if ("1".equals(Utils.getPreferencesItem(getActivity(), "sharefbaddfavoritevideo"))) {
						facebookAddFavoriteVideoSwitch.setChecked(true);
					}
				} else {
					if ("1".equals(Utils.getPreferencesItem(getActivity(), "sharefbuploadvideo"))) {
						facebookUploadToggleButton.setChecked(true);
					}
					if ("1".equals(Utils.getPreferencesItem(getActivity(), "sharefbvideoview"))) {
						facebookVideoViewToggleButton.setChecked(true);
					}
					if ("1".equals(Utils.getPreferencesItem(getActivity(), "sharefbaddfavoriteuser"))) {
						facebookAddFavoriteUserToggleButton.setChecked(true);
					}
					if ("1".equals(Utils.getPreferencesItem(getActivity(), "sharefbaddfavoritevideo"))) {
						facebookAddFavoriteVideoToggleButton.setChecked(true);
					}
				}
			} else {
				// No token: FacebookActivity starts with request code 11, handled in
				// onActivityResult, and the master is turned off. setChecked(false) fires the
				// master listener, which calls facebookShareDisabled, so all five keys become "0"
				// and the panel shown above is hidden again.
				if(Utils.getPreferencesItem(getActivity(), "oauth_token_facebook") == null){
					Intent intent = new Intent(getActivity(), FacebookActivity.class);
					startActivityForResult(intent, 11);
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
						facebookSwitch.setThumbDrawable(getResources().getDrawable(android.R.color.darker_gray));
						facebookSwitch.setChecked(false);
					} else {
						facebookToggleButton.setChecked(false);
					}
				} else {
					// A token already exists, so everything is turned on: all five keys are
					// written as "1", then each sub control is checked, and its listener rewrites
					// the same "1".
					Utils.setPreferencesItem(getActivity(), "sharefb", "1");
					Utils.setPreferencesItem(getActivity(), "sharefbuploadvideo", "1");
					Utils.setPreferencesItem(getActivity(), "sharefbvideoview", "1");
					Utils.setPreferencesItem(getActivity(), "sharefbaddfavoriteuser", "1");
					Utils.setPreferencesItem(getActivity(), "sharefbaddfavoritevideo", "1");
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
						facebookUploadSwitch.setChecked(true);
						facebookVideoViewSwitch.setChecked(true);
						facebookAddFavoriteUserSwitch.setChecked(true);
						facebookAddFavoriteVideoSwitch.setChecked(true);
					} else {
						facebookUploadToggleButton.setChecked(true);
						facebookVideoViewToggleButton.setChecked(true);
						facebookAddFavoriteUserToggleButton.setChecked(true);
						facebookAddFavoriteVideoToggleButton.setChecked(true);
					}
				}
			}
	}
	
	/**
	 * Writes "0" to the master key and all four sub keys, then unchecks the sub controls. Those
	 * listeners write "0" again, so the end state is all "0" either way. The master control itself
	 * is not changed here.
	 */
	private void facebookShareDisabled() {
		Utils.setPreferencesItem(getActivity(), "sharefb", "0");
		Utils.setPreferencesItem(getActivity(), "sharefbuploadvideo", "0");
		Utils.setPreferencesItem(getActivity(), "sharefbvideoview", "0");
		Utils.setPreferencesItem(getActivity(), "sharefbaddfavoriteuser", "0");
		Utils.setPreferencesItem(getActivity(), "sharefbaddfavoritevideo", "0");
		facebookPermissionsLayout.setVisibility(View.GONE);
		// Unchecking uses whichever widget set exists on this platform level.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			facebookUploadSwitch.setChecked(false);
			facebookVideoViewSwitch.setChecked(false);
			facebookAddFavoriteUserSwitch.setChecked(false);
			facebookAddFavoriteVideoSwitch.setChecked(false);
		} else {
			facebookUploadToggleButton.setChecked(false);
			facebookVideoViewToggleButton.setChecked(false);
			facebookAddFavoriteUserToggleButton.setChecked(false);
			facebookAddFavoriteVideoToggleButton.setChecked(false);
		}
	}
	
	/**
	 * Like facebookShareEnabled, except that a Twitter login counts only when two values are
	 * stored, "oauth_token_twitter" and "oauth_token_secret_twitter", and the restore path
	 * (firstTime true) also requires both.
	 */
	private void twitterShareEnabled(boolean firstTime) {
		twitterPermissionsLayout.setVisibility(View.VISIBLE);
		if(firstTime) {
			// The single | evaluates both lookups every time, and the result is the same as with
			// ||. If either value is missing, twitterShareDisabled resets all Twitter keys to "0"
			// and hides the panel, while the master control's checked state is left unchanged.
			if (Utils.getPreferencesItem(getActivity(), "oauth_token_twitter") == null | Utils.getPreferencesItem(getActivity(), "oauth_token_secret_twitter") == null) {
				twitterShareDisabled();
			} else {
				// Both credential values exist, so each sub control whose saved key is "1" is
				// checked. The others keep their current state.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
					if ("1".equals(Utils.getPreferencesItem(getActivity(), "sharetwitteruploadvideo"))) {
						twitterUploadSwitch.setChecked(true);
					}
					if ("1".equals(Utils.getPreferencesItem(getActivity(), "sharetwittervideoview"))) {
						twitterVideoViewSwitch.setChecked(true);
					}
					if ("1".equals(Utils.getPreferencesItem(getActivity(), "sharetwitteraddfavoriteuser"))) {
						twitterAddFavoriteUserSwitch.setChecked(true);
					}
					if ("1".equals(Utils.getPreferencesItem(getActivity(), "sharetwitteraddfavoritevideo"))) {
						twitterAddFavoriteVideoSwitch.setChecked(true);
					}
				} else {
					if ("1".equals(Utils.getPreferencesItem(getActivity(), "sharetwitteruploadvideo"))) {
						twitterUploadToggleButton.setChecked(true);
					}
					if ("1".equals(Utils.getPreferencesItem(getActivity(), "sharetwittervideoview"))) {
						twitterVideoViewToggleButton.setChecked(true);
					}
					if ("1".equals(Utils.getPreferencesItem(getActivity(), "sharetwitteraddfavoriteuser"))) {
						twitterAddFavoriteUserToggleButton.setChecked(true);
					}
					if ("1".equals(Utils.getPreferencesItem(getActivity(), "sharetwitteraddfavoritevideo"))) {
						twitterAddFavoriteVideoToggleButton.setChecked(true);
					}
				}
			}
		} else {
			// Token or secret missing: TwitterActivity starts with request code 12, and the master
			// is unchecked. Its listener then calls twitterShareDisabled, which clears all keys
			// and hides the panel.
			if(Utils.getPreferencesItem(getActivity(), "oauth_token_twitter") == null | Utils.getPreferencesItem(getActivity(), "oauth_token_secret_twitter") == null){
				Intent intent = new Intent(getActivity(), TwitterActivity.class);
				startActivityForResult(intent, 12);
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
					twitterSwitch.setThumbDrawable(getResources().getDrawable(android.R.color.darker_gray));
					twitterSwitch.setChecked(false);
				} else {
					twitterToggleButton.setChecked(false);
				}
			} else {
				// Both credential values exist: every Twitter key is written as "1", then the sub
				// controls are checked, and their listeners write "1" again.
				Utils.setPreferencesItem(getActivity(), "sharetwitter", "1");
				Utils.setPreferencesItem(getActivity(), "sharetwitteruploadvideo", "1");
				Utils.setPreferencesItem(getActivity(), "sharetwittervideoview", "1");
				Utils.setPreferencesItem(getActivity(), "sharetwitteraddfavoriteuser", "1");
				Utils.setPreferencesItem(getActivity(), "sharetwitteraddfavoritevideo", "1");
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
					twitterUploadSwitch.setChecked(true);
					twitterVideoViewSwitch.setChecked(true);
					twitterAddFavoriteUserSwitch.setChecked(true);
					twitterAddFavoriteVideoSwitch.setChecked(true);
				} else {
					twitterUploadToggleButton.setChecked(true);
					twitterVideoViewToggleButton.setChecked(true);
					twitterAddFavoriteUserToggleButton.setChecked(true);
					twitterAddFavoriteVideoToggleButton.setChecked(true);
				}
			}
		}
		
	}
	
	/**
	 * Called from the master listener when it is unchecked, and from twitterShareEnabled(true)
	 * when credentials are missing. Keys are written as "0" before the sub controls are unchecked.
	 */
	private void twitterShareDisabled() {
		Utils.setPreferencesItem(getActivity(), "sharetwitter", "0");
		Utils.setPreferencesItem(getActivity(), "sharetwitteruploadvideo", "0");
		Utils.setPreferencesItem(getActivity(), "sharetwittervideoview", "0");
		Utils.setPreferencesItem(getActivity(), "sharetwitteraddfavoriteuser", "0");
		Utils.setPreferencesItem(getActivity(), "sharetwitteraddfavoritevideo", "0");
		twitterPermissionsLayout.setVisibility(View.GONE);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			twitterUploadSwitch.setChecked(false);
			twitterVideoViewSwitch.setChecked(false);
			twitterAddFavoriteUserSwitch.setChecked(false);
			twitterAddFavoriteVideoSwitch.setChecked(false);
		} else {
			twitterUploadToggleButton.setChecked(false);
			twitterVideoViewToggleButton.setChecked(false);
			twitterAddFavoriteUserToggleButton.setChecked(false);
			twitterAddFavoriteVideoToggleButton.setChecked(false);
		}
	}
	
	/**
	 * Each of the eight helpers stores the "1" or "0" passed by its listener under one fixed key.
	 * These are the keys the enable methods read when restoring.
	 */
	private void facebookShareUploadVideoSwitchChanged(String value) {
		Utils.setPreferencesItem(getActivity(), "sharefbuploadvideo", value);
	}
	
	private void facebookShareVideoViewSwitchChanged(String value) {
		Utils.setPreferencesItem(getActivity(), "sharefbvideoview", value);
	}

	private void facebookShareAddFavoriteUserSwitchChanged(String value) {
		Utils.setPreferencesItem(getActivity(), "sharefbaddfavoriteuser", value);
	}
	
	private void facebookShareAddFavoriteVideoSwitchChanged(String value) {
		Utils.setPreferencesItem(getActivity(), "sharefbaddfavoritevideo", value);
	}
	
	private void twitterShareUploadVideoSwitchChanged(String value) {
		Utils.setPreferencesItem(getActivity(), "sharetwitteruploadvideo", value);
	}
	
	private void twitterShareVideoViewSwitchChanged(String value) {
		Utils.setPreferencesItem(getActivity(), "sharetwittervideoview", value);
	}

	private void twitterShareAddFavoriteUserSwitchChanged(String value) {
		Utils.setPreferencesItem(getActivity(), "sharetwitteraddfavoriteuser", value);
	}
	
	private void twitterShareAddFavoriteVideoSwitchChanged(String value) {
		Utils.setPreferencesItem(getActivity(), "sharetwitteraddfavoritevideo", value);
	}
	
	/**
	 * resultCode and data are ignored. Success is judged only by whether the login activity left
	 * credential values in preferences. If none are stored, nothing here runs, and the keys stay
	 * at the "0" written when the master was unchecked before login.
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	    super.onActivityResult(requestCode, resultCode, data);

	    // 11 is the Facebook login result; any other result is treated as the Twitter login
	    if (requestCode == 11){
	    	// The keys are written before setChecked(true), and this order matters. The master
	    	// listener reads "sharefb", sees "1", and calls facebookShareEnabled(true), which
	    	// restores the sub controls from the all-"1" keys instead of taking the false path,
	    	// which would start login again. Trace: login stores token → "sharefb" becomes "1" →
	    	// setChecked fires the listener → restore → all four sub controls are checked.
	    	if (Utils.getPreferencesItem(getActivity(), "oauth_token_facebook") != null) {
	    		Utils.setPreferencesItem(getActivity(), "sharefb", "1");
	    		Utils.setPreferencesItem(getActivity(), "sharefbuploadvideo", "1");
				Utils.setPreferencesItem(getActivity(), "sharefbvideoview", "1");
				Utils.setPreferencesItem(getActivity(), "sharefbaddfavoriteuser", "1");
				Utils.setPreferencesItem(getActivity(), "sharefbaddfavoritevideo", "1");
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
					// The listener also sets the green thumb when setChecked changes the state;
					// the sub-option checks that follow are already satisfied by that restore.
					facebookSwitch.setThumbDrawable(getResources().getDrawable(R.color.appgreen));
		    		facebookSwitch.setChecked(true);
		    		facebookUploadSwitch.setChecked(true);
		    		facebookVideoViewSwitch.setChecked(true);
		    		facebookAddFavoriteUserSwitch.setChecked(true);
		    		facebookAddFavoriteVideoSwitch.setChecked(true);
				} else {
					// On older platforms the toggle listener calls the same enable method, again
					// reading the "1" written just above.
					facebookToggleButton.setChecked(true);
		    		facebookUploadToggleButton.setChecked(true);
		    		facebookVideoViewToggleButton.setChecked(true);
	        		facebookAddFavoriteUserToggleButton.setChecked(true);
	        		facebookAddFavoriteVideoToggleButton.setChecked(true);
				}
	    	}
	    } else {
	    	// Twitter needs both the token and the secret; && skips the second lookup when the
	    	// token is missing. As with Facebook, keys are written before the master is checked,
	    	// so its listener takes the restore path.
	    	if (Utils.getPreferencesItem(getActivity(), "oauth_token_twitter") != null && Utils.getPreferencesItem(getActivity(), "oauth_token_secret_twitter") != null) {
	    		Utils.setPreferencesItem(getActivity(), "sharetwitter", "1");
	    		Utils.setPreferencesItem(getActivity(), "sharetwitteruploadvideo", "1");
				Utils.setPreferencesItem(getActivity(), "sharetwittervideoview", "1");
				Utils.setPreferencesItem(getActivity(), "sharetwitteraddfavoriteuser", "1");
				Utils.setPreferencesItem(getActivity(), "sharetwitteraddfavoritevideo", "1");
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
					twitterSwitch.setThumbDrawable(getResources().getDrawable(R.color.appgreen));
		    		twitterSwitch.setChecked(true);
		    		twitterUploadSwitch.setChecked(true);
		    		twitterVideoViewSwitch.setChecked(true);
		    		twitterAddFavoriteUserSwitch.setChecked(true);
		    		twitterAddFavoriteVideoSwitch.setChecked(true);
				} else {
					twitterToggleButton.setChecked(true);
		    		twitterUploadToggleButton.setChecked(true);
		    		twitterVideoViewToggleButton.setChecked(true);
	        		twitterAddFavoriteUserToggleButton.setChecked(true);
	        		twitterAddFavoriteVideoToggleButton.setChecked(true);
				}
	    	}
	    }
	}
}
