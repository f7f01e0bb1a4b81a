/*
 * Backs a list of videos with an ArrayAdapter, optionally topped by a header row that shows
 * locally stored history videos in a horizontal strip. getView builds each row, and setVideoDetail
 * fills any row layout from one item and wires its options popup, whose choices lead to edit,
 * share or delete. Deleting a favorite or an uploaded video is remote: deleteVideo records the
 * item in selectedVideoItem, RestClient reports back through OnRestExecute, and only then is the
 * item removed from the list. Deleting a see-later video is local and removes it at once.
 */
package com.fendalio.tutv.classes;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.PopupMenu;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fendalio.tutv.MainActivity;
import com.fendalio.tutv.R;
import com.fendalio.tutv.fragments.EditVideoFragment;
import com.fendalio.tutv.fragments.NoResultsFragment;
import com.fendalio.tutv.fragments.VideoDetailFragment;
import com.fendalio.tutv.interfaces.OnExecuteRest;
import com.fendalio.tutv.utils.ObjectSerializer;
import com.fendalio.tutv.utils.RestClient;
import com.fendalio.tutv.utils.Utils;
import com.fendalio.tutv.utils.lazyload.ImageLoader;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;

public class VideoListAdapter extends ArrayAdapter<CustomVideoItem> implements OnExecuteRest {
    Context context;
    int layoutResourceId;
    /**
     * Layout for the header row shown at position 0; 0 means no header, which is what the
     * three-argument constructor sets.
     */
    int horizontalLayoutId;
    /**
     * Same list handed to the superclass, so ArrayAdapter.remove changes it too and data.isEmpty()
     * reflects removals.
     */
    List<CustomVideoItem> data = null;
    private ImageLoader imageLoader;
    /**
     * Item chosen for deletion, read back in OnRestExecute; only the latest choice is kept, so the
     * callback removes whichever item was selected last.
     */
    private CustomVideoItem selectedVideoItem;

    public VideoListAdapter(Context context, int layoutResourceId, List<CustomVideoItem> videoData) {
        super(context, layoutResourceId, videoData);

        this.layoutResourceId = layoutResourceId;
        this.horizontalLayoutId = 0;
        this.context = context;
        this.data = videoData;
        imageLoader = new ImageLoader(this.context);
    }

    public VideoListAdapter(Context context, int horizontalLayoutId, int layoutResourceId, List<CustomVideoItem> videoData){
        super(context, layoutResourceId, videoData);

        this.layoutResourceId = layoutResourceId;
        this.horizontalLayoutId = horizontalLayoutId;
        this.context = context;
        this.data = videoData;
        imageLoader = new ImageLoader(this.context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent){
        View row;
        LayoutInflater inflater = ((Activity) context).getLayoutInflater();

        // The first row is a header listing the recently watched videos
        if(horizontalLayoutId != 0 && position == 0){
            row = inflater.inflate(horizontalLayoutId, parent, false);

            final LinearLayout ll= (LinearLayout) row.findViewById(R.id.horizontalLayout);
            List<CustomVideoItem> videoList;
            try {
                // History is read from the "historyvideos" preference; a missing value yields null
                // and is treated as an empty list, so the header still shows with no items.
                videoList = (ArrayList<CustomVideoItem>) ObjectSerializer.deserialize((Utils.getPreferencesItem(context, "historyvideos")));
                if(videoList == null){
                    videoList = new ArrayList<CustomVideoItem>();
                }

                // Reversed so the last stored entry appears first in the strip, e.g. stored [A, B,
                // C] shows C, B, A.
                Collections.reverse(videoList);

                for(int i = 0; i < videoList.size(); i++)
                {
                    View view = inflater.inflate(R.layout.horizontal_video_item, null);
                    final CustomVideoItem item = videoList.get(i);
                    view = setVideoDetail(view, item);

                    view.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            VideoDetailFragment videoFragment = new VideoDetailFragment();
                            Bundle args = new Bundle();
                            // The id is kept as a string on the item but the detail screen expects
                            // an int, so it is parsed here.
                            args.putInt("idVideo", Integer.valueOf(item.id));
                            videoFragment.setArguments(args);

                            FragmentManager fragmentManager = (((ActionBarActivity)context).getSupportFragmentManager());
                            fragmentManager.beginTransaction().replace(R.id.content_frame, videoFragment, "videoDetail").addToBackStack("tutv").commit();
                        }
                    });

                    ll.addView(view);
                }

                Typeface tfLight = Typeface.createFromAsset(getContext().getAssets(), "fonts/HelveticaNeueLTSLight.otf");
                TextView textActivity = (TextView) row.findViewById(R.id.textActivity);
                textActivity.setTypeface(tfLight);
                TextView textPopular = (TextView) row.findViewById(R.id.textPopular);
                textPopular.setTypeface(tfLight);

            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        else{

            row = inflater.inflate(layoutResourceId, parent, false);

            // A null element still gets an inflated but unfilled row.
            if(data.get(position) != null){
               row = setVideoDetail(row, data.get(position));
            }
        }


        return row;
    }

    private View setVideoDetail(final View view, final CustomVideoItem customVideoItem)
    {
        VideoHolder holder = new VideoHolder();
        Typeface tf = Typeface.createFromAsset(getContext().getAssets(), "fonts/HelveticaNeueLTSBold.otf");
        Typeface tfMedium = Typeface.createFromAsset(getContext().getAssets(), "fonts/HelveticaNeueLTSMedium.otf");
        Typeface tfLight = Typeface.createFromAsset(getContext().getAssets(), "fonts/HelveticaNeueLTSLight.otf");

        holder.videoImg = (ImageView) view.findViewById(R.id.videoImg);
        holder.videoImg.setAdjustViewBounds(true);

        imageLoader.DisplayImage(customVideoItem.urlImage, holder.videoImg);

        holder.videoTitle = (TextView) view.findViewById(R.id.videoTitle);
        holder.videoTitle.setTypeface(tf);
        holder.videoTitle.setText(customVideoItem.title);

        holder.videoDate = (TextView) view.findViewById(R.id.videoDate);
        if(holder.videoDate != null) {
            holder.videoDate.setTypeface(tfMedium);
            Calendar videoDate = Calendar.getInstance();
            // uploadDate is in seconds and Calendar wants milliseconds; e.g. "86400" becomes
            // 86400000 ms, which prints as 02/01/1970 in a UTC default time zone, since the
            // default zone is used.
            videoDate.setTimeInMillis(Long.valueOf(customVideoItem.uploadDate) * 1000);
            // Formatted as day/month/year with two-digit day and month; MONTH is zero-based, hence
            // the +1.
            holder.videoDate.setText(String.format("%02d", videoDate.get(Calendar.DAY_OF_MONTH)) + "/" + String.format("%02d", videoDate.get(Calendar.MONTH)+1) + "/" + videoDate.get(Calendar.YEAR));
        }

        holder.videoDuration = (TextView) view.findViewById(R.id.videoDuration);
        if(holder.videoDuration != null) {
            holder.videoDuration.setTypeface(tfMedium);
            holder.videoDuration.setText(customVideoItem.length);
        }

        holder.videoViews = (TextView) view.findViewById(R.id.videoViewsText);
        // The view count is shown only for items of videoType 2; for other types the view stays as
        // the layout left it.
        if(holder.videoViews != null && customVideoItem.videoType == 2) {
            holder.videoViews.setTypeface(tfLight);
            holder.videoViews.setText(customVideoItem.views + " Reproducciones");
            holder.videoViews.setVisibility(View.VISIBLE);
        }

        holder.padlockImage = (ImageView) view.findViewById(R.id.padlockImage);
        // The padlock is only made visible when isPrivate is 1; it is never hidden here, which
        // relies on rows being freshly inflated.
        if(holder.padlockImage != null && customVideoItem.isPrivate == 1)
            holder.padlockImage.setVisibility(View.VISIBLE);

        holder.videoOptionsLayout = (RelativeLayout) view.findViewById(R.id.layoutVideoOptions);
        if(holder.videoOptionsLayout != null){
            holder.videoOptionsLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    PopupMenu popup = new PopupMenu(context, v);
                    MenuInflater inflater = popup.getMenuInflater();
                    inflater.inflate(R.menu.video_options, popup.getMenu());

                    // Menu choices by videoType: 0 loses share, 1 loses edit, 2 keeps all, and 3
                    // and 4 lose both share and edit, leaving delete. Other values keep the full
                    // menu.
                    switch(customVideoItem.videoType){
                        case 0:
                            popup.getMenu().removeItem(R.id.action_share_video);
                            break;
                        case 1:
                            popup.getMenu().removeItem(R.id.action_edit_video);
                            break;
                        case 2:
                            break;
                        case 3:
                            popup.getMenu().removeItem(R.id.action_share_video);
                            popup.getMenu().removeItem(R.id.action_edit_video);
                            break;
                        case 4:
                            popup.getMenu().removeItem(R.id.action_share_video);
                            popup.getMenu().removeItem(R.id.action_edit_video);
                            break;
                        default:
                            break;
                    }

                    popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                        @Override
                        public boolean onMenuItemClick(MenuItem menuItem) {
                            switch(menuItem.getItemId())
                            {
                                case R.id.action_edit_video:
                                    editVideo(customVideoItem);
                                    break;
                                case R.id.action_share_video:
                                    shareVideo(customVideoItem);
                                    break;
                                case R.id.action_delete_video:
                                    deleteVideo(customVideoItem);
                                    break;
                                default:
                                    break;
                            }
                            // Always reports the click as handled, even for unmatched ids.
                            return true;
                        }
                    });
                    popup.show();
                }
            });
        }


        view.setTag(holder);

        return view;
    }

    /**
     * Opens the edit screen in the main content frame and adds it to the back stack; isPending is
     * true only for videoType 0, and the upload flags are always cleared.
     */
    private void editVideo(final CustomVideoItem videoItem){
        EditVideoFragment editVideoFragment = new EditVideoFragment();
        Bundle args = new Bundle();
        args.putString("idVideo",videoItem.id);
        if(videoItem.videoType == 0){
            args.putBoolean("isPending", true);
        }else{
            args.putBoolean("isPending", false);
        }
        args.putBoolean("isUploading", false);
        args.putString("uploadString", "");
        editVideoFragment.setArguments(args);

        // Casts context to MainActivity, so this adapter must be created with that activity as its
        // context.
        FragmentManager fragmentManager = (((MainActivity)context).getSupportFragmentManager());
        fragmentManager.beginTransaction().replace(R.id.content_frame, editVideoFragment, "editVideo").addToBackStack("tutv").commit();
    }

    private void shareVideo(CustomVideoItem videoItem) {
        // Hands a plain-text message with the title and a link built from urlTitle to any app that
        // accepts ACTION_SEND.
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, "Video: " +videoItem.title+" http://tu.tv/videos/"+videoItem.urlTitle);
        shareIntent.putExtra(Intent.EXTRA_SUBJECT, "Mira este video en Tu.tv");
        context.startActivity(shareIntent);
    }

    private void deleteUserFavoriteVideo(final CustomVideoItem videoItem){
        // Removal is not done here; OnRestExecute does it after a 200 response, using restType 21
        // to tell this request apart.
        if(context != null) {
            String url = "https://api.tu.tv/rest/json/deleteFavoriteVideo/" + videoItem.id;

            RestClient client = new RestClient(url, context);
            try {
                client.setRequestMethod(RestClient.RequestMethod.GET);
                client.setOnExecuteRest(this);
                client.setRestType(21);
                client.execute(url);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void deleteSeeLaterVideo(final CustomVideoItem videoItem){
        try {
            // Updates the stored see-later list first, with false marking removal; if that fails,
            // the item is still removed from the list on screen.
            Utils.updateUserSeeLaterVideosList(((Activity) context).getApplicationContext(), videoItem, false);
        } catch (IOException e) {
            e.printStackTrace();
        }

        // Removes from data too, as it is the adapter's backing list.
        remove(videoItem);

        if (data.isEmpty()){
            Fragment noResultsFragment = new NoResultsFragment();
            Bundle args = new Bundle();
            args.putString("image", "creatividad_ver_mas_tarde");
            noResultsFragment.setArguments(args);

            FragmentManager fragmentManager = (((MainActivity)context).getSupportFragmentManager());
            // Pops the current screen before adding the empty-results screen, so Back does not
            // return to the now empty list.
            fragmentManager.popBackStack();
            fragmentManager.beginTransaction().replace(R.id.content_frame, noResultsFragment, "noresults").addToBackStack("tutv").commit();
        }else{
            notifyDataSetChanged();
        }
    }

    private void deleteUserVideo(final CustomVideoItem videoItem)
    {
        if(context != null) {
            // The id is sent as a JSON body in a POST; if building the body fails, the request is
            // still sent, with whatever entity was set.
            String url = "https://api.tu.tv/rest/json/deleteVideo";

            RestClient client = new RestClient(url, context);
            try {
                JSONObject obj = new JSONObject();
                try {
                    obj.put("idVideo",String.valueOf(videoItem.id));
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                StringEntity postEntity = new StringEntity(obj.toString(), "UTF-8");
                client.AddEntity(postEntity);
            } catch (UnsupportedEncodingException e1) {
                e1.printStackTrace();
            }

            try {
                client.setRequestMethod(RestClient.RequestMethod.POST);
                client.setOnExecuteRest(this);
                // restType 22 marks this request; on success the item is removed, but no
                // empty-results screen is shown for this type.
                client.setRestType(22);
                client.execute(url);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void deleteVideo(final CustomVideoItem videoItem) {
        // Stored before dispatch because the remote paths only learn which item to remove in the
        // asynchronous callback.
        selectedVideoItem = videoItem;
        // Type 4 is a favorite removed remotely, type 3 a see-later item removed locally, and
        // every other type goes to the uploaded-video delete.
        if(videoItem.videoType == 4){
            deleteUserFavoriteVideo(videoItem);
        }
        else if(videoItem.videoType == 3){
            deleteSeeLaterVideo(videoItem);
        }
        else{
            deleteUserVideo(videoItem);
        }
    }

    @Override
    public void OnRestExecute(RestClient client) {
        // Any response other than 200 leaves the list unchanged and shows nothing to the user.
        if(client.getResponseCode() == 200){
            remove(selectedVideoItem);
            notifyDataSetChanged();

            // Only an emptied favorites list switches to the no-results screen, popping the
            // current screen first as deleteSeeLaterVideo does.
            if(isEmpty() && client.getRestType() == 21){

                Fragment noResultsFragment = new NoResultsFragment();
                Bundle args = new Bundle();
                args.putString("image", "creatividad_videos_favoritos");
                noResultsFragment.setArguments(args);

                FragmentManager fragmentManager = (((MainActivity)context).getSupportFragmentManager());
                fragmentManager.popBackStack();
                fragmentManager.beginTransaction().replace(R.id.content_frame, noResultsFragment, "noresults").addToBackStack("tutv").commit();

            }
            else if(isEmpty()){

            }
        }
    }

    static class VideoHolder
    {
        ImageView videoImg;
        TextView videoTitle;
        TextView videoDate;
        TextView videoDuration;
        TextView videoViews;
        ImageView padlockImage;
        RelativeLayout videoOptionsLayout;
    }
}
