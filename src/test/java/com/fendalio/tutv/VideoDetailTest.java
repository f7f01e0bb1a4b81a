/*
 * Opens VideoDetailFragment either by tapping through the home grid or by placing it directly with
 * an idVideo argument. It then checks the texts, the related list, the VideoView URI, the
 * action_more popup, sharing, and the preferences the screen writes. loaded treats a video as
 * ready only once the related list has an adapter and the VideoView has a URI; open waits for that
 * on the fragment it placed. Stored lists such as history and see-later are read by deserializing
 * the preference with ObjectSerializer and listing ids. The ad test captures System.out to see
 * whether the screen printed its ad request.
 */
package com.fendalio.tutv;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.support.v7.view.menu.MenuItemImpl;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.VideoView;

import com.fendalio.tutv.classes.CustomVideoItem;
import com.fendalio.tutv.fragments.VideoDetailFragment;
import com.fendalio.tutv.fragments.user.UserFragment;
import com.fendalio.tutv.utils.ObjectSerializer;
import com.fendalio.tutv.utils.Utils;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowVideoView;
import org.robolectric.shadows.ShadowWindowManagerImpl;

// Watching a video (VideoDetailFragment) against the API stand-in, and its ad-frequency rule
public class VideoDetailTest extends AppTestBase {

	@Test
	public void openedFromAListShowsTheVideoAndPlaysItAfterTheAdError() {
		startApp();
		((GridView) activity.findViewById(R.id.showGridview)).performItemClick(null, 6, 6);
		// Grid position 6 opens a category with two videos; row 1 turns out to be video 1, as the
		// URI asserted below shows.
		waitUntil(() -> ((ListFragment) shown()).getListAdapter() != null && ((ListFragment) shown()).getListAdapter().getCount() == 2);
		((ListFragment) shown()).getListView().performItemClick(null, 1, 1);
		waitUntil(this::loaded);
		assertEquals("Gatito jugando con una pelota", text(R.id.videoTitleText));
		assertEquals("luis", text(R.id.videoUsername));
		assertEquals("Nuestro gato descubre su juguete nuevo.", text(R.id.videoDescriptionText));
		assertEquals("1520", text(R.id.numVisits));
		View description = view(R.id.videoDescription);
		// The description starts hidden, and each tap on openDescription flips it.
		assertEquals(View.GONE, description.getVisibility());
		view(R.id.openDescription).performClick();
		assertEquals(View.VISIBLE, description.getVisibility());
		view(R.id.openDescription).performClick();
		assertEquals(View.GONE, description.getVisibility());
		ShadowVideoView video = shadowOf(video());
		assertEquals(api.url() + "/media/1.mp4", video.getVideoURIString());
		// START shows that playback began after the ad error, which is what the test name expects.
		assertEquals(ShadowVideoView.START, video.getCurrentVideoState());
	}

	@Test
	public void relatedVideosAreOfTheCategoryAndATapOpensOne() {
		startApp();
		open(1);
		ListView related = (ListView) view(R.id.relatedVideos);
		// Video 1's related list holds only video 2.
		assertEquals(1, related.getAdapter().getCount());
		assertEquals("Perro surfista en la playa", ((CustomVideoItem) related.getAdapter().getItem(0)).title);
		related.performItemClick(null, 0, 0);
		waitUntil(() -> loaded() && text(R.id.videoTitleText).equals("Perro surfista en la playa"));
		assertEquals(api.url() + "/media/2.mp4", shadowOf(video()).getVideoURIString());
		// back at the first video its related list is the same
		activity.onBackPressed();
		waitUntil(this::loaded);
		assertEquals(1, ((ListView) view(R.id.relatedVideos)).getAdapter().getCount());
	}

	@Test
	public void beforeTheDetailsArriveSeeLaterKeepsNothingAndLeavingKeepsTheAppRunning() throws Exception {
		startApp();
		System.setProperty("tutv.server", "http://127.0.0.1:1");
		show(4);
		// Video 4 is shown with no reachable server, and answered lets that failed call finish
		// before the menu is used; see-later must then store nothing.
		answered();
		more(1);
		assertNull(pref("seelatervideos"));
		System.setProperty("tutv.server", api.url());
		// With the server back, video 2 is shown and left before its answer arrives, so video 4's
		// fragment must still be on screen.
		show(2);
		activity.onBackPressed();
		answered();
		assertTrue(shown() instanceof VideoDetailFragment);
	}

	@Test
	public void favoriteNeedsAConfirmedLoginAndTogglesWhatGetVideoReturns() throws Exception {
		startApp();
		open(1);
		more(0);
		// While signed out, the first item starts LoginActivity instead of changing the favorite.
		assertEquals(LoginActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		String token = login("ana", "secreto1");
		// Even after logging in, "userNotConfirmed" set to "1" still sends the user to
		// LoginActivity.
		Utils.setPreferencesItem(activity, "userNotConfirmed", "1");
		more(0);
		assertEquals(LoginActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		Utils.setPreferencesItem(activity, "userNotConfirmed", "");
		// Reopening makes the screen read the favorite state again; video 1 is already ana's
		// favorite, so the item offers removal.
		open(1);
		assertEquals("Quitar de favoritos", more(0));
		waitUntil(() -> call("getVideo/es/1", null, token).getJSONObject("VIDEO").getString("favorite").equals("0"));
		// Opened once more, the item offers adding, and tapping it sets favorite back to "1" on
		// the server.
		open(1);
		assertEquals("Añadir a favoritos", more(0));
		waitUntil(() -> call("getVideo/es/1", null, token).getJSONObject("VIDEO").getString("favorite").equals("1"));
	}

	@Test
	public void seeLaterPutsTheVideoInTheList() throws Exception {
		startApp();
		open(4);
		// Item 1 of the popup is see-later; afterwards the stored list holds only video 4.
		more(1);
		assertEquals("[4]", ids("seelatervideos"));
	}

	@Test
	public void watchedVideosAreInTheHistoryOnceAtTheirLatestVisit() throws Exception {
		startApp();
		// Opening 1, 5 and 1 gives "[5, 1]": a repeat visit moves the video to the end instead of
		// adding a second entry.
		open(1);
		open(5);
		open(1);
		assertEquals("[5, 1]", ids("historyvideos"));
	}

	@Test
	public void shareItemSendsTheTitleAndLink() {
		startApp();
		ResolveInfo target = new ResolveInfo();
		target.activityInfo = new ActivityInfo();
		target.activityInfo.packageName = "mail.app";
		target.activityInfo.name = "mail.app.Send";
		// The ACTION_SEND text/plain entry gives the share submenu a target, which the test taps
		// as submenu item 0.
		shadowOf(activity.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_SEND).setType("text/plain"), target);
		open(3);
		Menu menu = shadowOf(activity).getOptionsMenu();
		menu.performIdentifierAction(R.id.action_share, 0);
		menu.findItem(R.id.action_share).getSubMenu().performIdentifierAction(0, 0);
		Intent sent = shadowOf(activity).getNextStartedActivity();
		assertEquals("Video: Anuncio clásico de turrones http://videoportal.example/v3", sent.getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void uploaderNameOpensTheUserPage() {
		startApp();
		// Video 6 was uploaded by pablo, user 4; tapping the name opens his page with that id.
		open(6);
		view(R.id.videoUser).performClick();
		idle();
		assertTrue(shown() instanceof UserFragment);
		assertEquals("4", shown().getArguments().getString("userId"));
		assertEquals("pablo", activity.getSupportActionBar().getTitle());
	}

	@Test
	public void adIsAskedForUnderTwoVideosWithinTwoHoursElseTheCountRestarts() {
		startApp();
		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		System.setOut(new PrintStream(printed, true));
		try {
			// Seconds, the unit the houradvideo preference is written in.
			long now = System.currentTimeMillis() / 1000;
			// watched before (none yet), seconds since the hour mark -> ad asked for, watched after, hour mark kept
			Object[][] cases = {{null, 0, true, "1", false}, {"1", 60, true, "2", true}, {"2", 60, false, "3", true},
					{"10", 60, true, "1", false}, {"3", 2 * 60 * 60 + 60, true, "1", false}};
			// Worked rows: "1" at 60 s past the mark asks for an ad, stores "2" and keeps the
			// mark. "2" gets no ad, stores "3" and keeps the mark. "10", or a mark older than two
			// hours, asks for an ad and restarts at "1" with a new mark.
			for (Object[] c : cases) {
				// null leaves both preferences unset; only the first row uses it, before anything
				// has been stored.
				if (c[0] != null) {
					Utils.setPreferencesItem(activity, "numvideoswatched", (String) c[0]);
					Utils.setPreferencesItem(activity, "houradvideo", "" + (now - (Integer) c[1]));
				}
				// Cleared so only this open's output is searched for "REQUEST AD".
				printed.reset();
				open(2);
				// The "before" value is used as the assertion message, so a failing row can be
				// told apart.
				assertEquals(c[0] + "", c[2], printed.toString().contains("REQUEST AD"));
				assertEquals(c[0] + "", c[3], pref("numvideoswatched"));
				long hour = Long.valueOf(pref("houradvideo"));
				// A kept mark equals the value written for the row. A new mark is taken after now
				// was read, so it is at least now.
				assertTrue(c[0] + "", (Boolean) c[4] ? hour == now - (Integer) c[1] : hour >= now);
				// The video plays in every row, whether or not an ad was asked for.
				assertEquals(ShadowVideoView.START, shadowOf(video()).getCurrentVideoState());
			}
		} finally {
			// Restores the real stream even when an assertion fails.
			System.setOut(out);
		}
	}

	/**
	 * Runs the transaction at once but does not wait for any data, so tests expecting a failed or
	 * late answer call it directly.
	 */
	private VideoDetailFragment show(int id) {
		VideoDetailFragment f = new VideoDetailFragment();
		Bundle args = new Bundle();
		args.putInt("idVideo", id);
		f.setArguments(args);
		activity.getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, f, "videoDetail").addToBackStack("tutv").commit();
		activity.getSupportFragmentManager().executePendingTransactions();
		return f;
	}

	private void open(int id) {
		VideoDetailFragment f = show(id);
		waitUntil(() -> shown() == f && loaded());
	}

	private boolean loaded() {
		return shown() instanceof VideoDetailFragment && ((ListView) view(R.id.relatedVideos)).getAdapter() != null
				&& shadowOf(video()).getVideoURIString() != null;
	}

	// Opens action_more's popup and taps the row; gives the row's title
	private String more(int row) {
		shadowOf(activity).clickMenuItem(R.id.action_more);
		idle();
		// The popup is added as its own window; the latest one is followed down its first children
		// until the ListView is reached.
		List<View> windows = ((ShadowWindowManagerImpl) Shadow.extract(activity.getWindowManager())).getViews();
		View v = windows.get(windows.size() - 1);
		while (!(v instanceof ListView)) v = ((ViewGroup) v).getChildAt(0);
		ListView list = (ListView) v;
		String title = ((MenuItemImpl) list.getAdapter().getItem(row)).getTitle().toString();
		list.performItemClick(null, row, row);
		idle();
		return title;
	}

	@SuppressWarnings("unchecked")
	private String ids(String key) throws Exception {
		List<String> ids = new ArrayList<String>();
		for (CustomVideoItem v : (List<CustomVideoItem>) ObjectSerializer.deserialize(pref(key))) ids.add(v.id);
		return ids.toString();
	}

	private String pref(String key) {
		return Utils.getPreferencesItem(activity, key);
	}

	private VideoView video() {
		// The VideoView is the first child of the first child of videoLayout.
		return (VideoView) ((ViewGroup) ((ViewGroup) view(R.id.videoLayout)).getChildAt(0)).getChildAt(0);
	}

	private View view(int id) {
		return shown().getView().findViewById(id);
	}

	private String text(int id) {
		return ((TextView) view(id)).getText().toString();
	}
}
