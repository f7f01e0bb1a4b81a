/*
 * Logs in as ana through the server and starts the app. It then opens user screens, either from
 * home grid positions 0 to 3 or by placing a UserFragment directly, and checks rows, popup menus
 * and server state. Helpers read rows by inflating each adapter view, tap options in a row's
 * popup, and wait until the shown titles match. Direct server calls such as followers confirm that
 * what a screen did was stored. holdCalls, idle and answered let a test leave a screen while its
 * request is still outstanding.
 */
package com.fendalio.tutv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;
import android.view.MenuItem;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.fendalio.tutv.classes.CustomVideoItem;
import com.fendalio.tutv.fragments.EditVideoFragment;
import com.fendalio.tutv.fragments.NoResultsFragment;
import com.fendalio.tutv.fragments.user.UserFavoriteUsersFragment;
import com.fendalio.tutv.fragments.user.UserFragment;
import com.fendalio.tutv.utils.Utils;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import org.junit.After;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

// A user's page, my favorite videos, my videos, see later and favorite channels against the API stand-in.
public class UserScreensTest extends AppTestBase {
	/**
	 * ana's token from start, used by the direct server calls such as followers.
	 */
	private String token;

	/**
	 * Logs in first, keeping the token for direct server calls, and only then starts the app.
	 */
	private void start() throws Exception { token = login("ana", "secreto1"); startApp(); }

	/**
	 * Taps the home grid cell at position, passing it as both position and id, then runs pending
	 * main-looper work.
	 */
	private void ver(int position) {
		GridView grid = (GridView) activity.findViewById(R.id.showGridview);
		grid.performItemClick(grid.getAdapter().getView(position, null, grid), position, position);
		idle();
	}

	/**
	 * Executes the transaction at once, so getView is ready when the fragment is returned. The
	 * back-stack entry lets back return to the previous screen.
	 */
	private UserFragment page(String userId, String nick) {
		UserFragment page = new UserFragment();
		Bundle args = new Bundle();
		args.putString("userId", userId);
		args.putString("nick", nick);
		page.setArguments(args);
		activity.getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, page, "userDetail").addToBackStack("tutv").commit();
		activity.getSupportFragmentManager().executePendingTransactions();
		return page;
	}

	private ListView list() { return (ListView) shown().getView().findViewById(android.R.id.list); }

	/**
	 * A list with no adapter yet gives an empty list, so polling before the data arrives returns
	 * [] instead of throwing.
	 */
	private List<String> rows(ListView list, int textId) {
		List<String> l = new ArrayList<String>();
		for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
			l.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(textId)).getText().toString());
		}
		return l;
	}

	private List<String> titles() { return rows(list(), R.id.videoTitle); }

	/**
	 * Compares List.toString output, so expected is written as "[a, b]". The null-view check
	 * covers the moment a new fragment has no view yet.
	 */
	private void waitRows(String expected) { waitUntil(() -> shown().getView() != null && titles().toString().equals(expected)); }

	// Opens the row's options popup (a v7 PopupMenu), taps its item itemId (else closes it) and returns the items offered
	private String option(int row, int itemId) {
		ListView list = list();
		// Clicking the options view of a freshly inflated row is enough to open the popup, which
		// Robolectric then reports as the latest PopupWindow.
		list.getAdapter().getView(row, null, list).findViewById(R.id.layoutVideoOptions).performClick();
		idle();
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		ListView menu = (ListView) popup.getContentView();
		List<String> items = new ArrayList<String>();
		for (int i = 0; i < menu.getAdapter().getCount(); i++) {
			MenuItem item = (MenuItem) menu.getAdapter().getItem(i);
			items.add(item.getTitle().toString());
			// Every title is collected even after the tap, so the returned list shows all items
			// offered. These tests pass 0 when nothing should be tapped.
			if (item.getItemId() == itemId) menu.performItemClick(null, i, itemId);
		}
		if (itemId == 0) popup.dismiss();
		idle();
		return items.toString();
	}

	// Lays the screen out (a list asks for its next page then) and lets every call made so far answer
	private static void settle() throws Exception {
		// Advances the main-looper clock by one second, running delayed posts as well as ready
		// ones.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		answered();
	}

	private String text(int id) { return ((TextView) shown().getView().findViewById(id)).getText().toString(); }

	/**
	 * Returns the follower count the server reports for userId, as a string.
	 */
	private String followers(String userId) throws Exception { return call("getUserData/" + userId, null, token).getJSONObject("USER").getString("followers"); }

	@Test
	public void userPageShowsDataAndVideosAndFollowThenUnfollowChangesFollowers() throws Exception {
		start();
		UserFragment page = page("4", "pablo");
		ListView videos = (ListView) page.getView().findViewById(R.id.userVideos);
		String pablos = "[Prueba del nuevo coche eléctrico, Resumen de la etapa reina, Anuncio clásico de turrones]";
		// pablo has three videos; the rows must show all three titles in this order.
		waitUntil(() -> rows(videos, R.id.videoTitle).toString().equals(pablos));
		assertEquals("pablo", activity.getSupportActionBar().getTitle());
		assertEquals("3", text(R.id.userNumVideos));
		// The follower count and the image are waited for rather than asserted at once, since they
		// may arrive after the number of videos.
		waitUntil(() -> text(R.id.userNumFollowers).equals("0") && ((ImageView) page.getView().findViewById(R.id.userImage)).getDrawable() != null);
		View follow = page.getView().findViewById(R.id.followUserButton), unfollow = page.getView().findViewById(R.id.unfollowUserButton);
		waitUntil(() -> follow.getVisibility() == View.VISIBLE);
		follow.performClick();
		waitUntil(() -> unfollow.getVisibility() == View.VISIBLE);
		// The server's count confirms the tap reached it, not just that the buttons swapped.
		assertEquals("1", followers("4"));
		unfollow.performClick();
		waitUntil(() -> follow.getVisibility() == View.VISIBLE);
		assertEquals("0", followers("4"));
		// back from one of the videos the list is the same
		videos.performItemClick(null, 0, 0);
		idle();
		activity.onBackPressed();
		// The page's view is rebuilt after back, so the list is looked up again instead of reusing
		// videos.
		ListView again = (ListView) page.getView().findViewById(R.id.userVideos);
		waitUntil(() -> again.getAdapter() != null);
		assertEquals(pablos, rows(again, R.id.videoTitle).toString());
	}

	/**
	 * For grid positions 0 and 1 and then a user page, the answer is held while the screen opens
	 * and back is pressed. Releasing it delivers the answer to a screen already left, and the app
	 * must end on the home screen titled "Ver".
	 */
	@Test
	public void leavingAListBeforeItsAnswerKeepsTheAppRunning() throws Exception {
		start();
		for (int position = 0; position < 3; position++) {
			CountDownLatch hold = holdCalls();
			if (position < 2) ver(position); else page("4", "pablo");
			// Gives the opened screen a second of looper time to start its request before back is
			// pressed.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
			activity.onBackPressed();
			hold.countDown();
			answered();
		}
		assertEquals("Ver", activity.getSupportActionBar().getTitle());
	}

	@Test
	public void favoriteVideosListsThemAndDeleteRemovesOneUntilNoResults() throws Exception {
		start();
		ver(0);
		waitRows("[Gol de chilena en el último minuto, Gatito jugando con una pelota]");
		// Favorite videos offer only "Eliminar"; deleting row 0 leaves one title.
		assertEquals("[Eliminar]", option(0, R.id.action_delete_video));
		waitRows("[Gatito jugando con una pelota]");
		// settle lets the list's next-page request answer, and the deleted video must not return
		// with that page.
		settle();
		assertEquals("[Gatito jugando con una pelota]", titles().toString());
		// The server's TOTALVIDEOS shows the delete was stored, not just removed from the adapter.
		assertEquals(1, call("getUserFavoriteVideos/es/1/0/10", null, token).getInt("TOTALVIDEOS"));
		option(0, R.id.action_delete_video);
		// Removing the last row replaces the list with NoResultsFragment.
		waitUntil(() -> shown() instanceof NoResultsFragment);
		assertEquals(0, call("getUserFavoriteVideos/es/1/0/10", null, token).getInt("TOTALVIDEOS"));
	}

	/**
	 * Clears the property the filter test sets, so later tests get Robolectric's default spinner
	 * behaviour again.
	 */
	@After
	public void fakeSpinnerOn() { System.clearProperty("robolectric.useRealSpinnerSelection"); }

	@Test
	public void myVideosSwitchFilterEditAndDelete() throws Exception {
		// The action bar list then tells its choice once, as on a device (Robolectric's spinner also tells it at once)
		System.setProperty("robolectric.useRealSpinnerSelection", "true");
		start();
		ver(1);
		waitRows("[lisboa.mp4]");
		assertEquals("[Editar, Eliminar]", option(0, 0));
		// Each action-bar filter offers its own options: the first list shows "Editar" and
		// "Eliminar", while filter 1 shows "Compartir" and "Eliminar".
		activity.getSupportActionBar().setSelectedNavigationItem(1);
		waitRows("[Receta de tortilla de patatas]");
		assertEquals("[Compartir, Eliminar]", option(0, 0));
		// a choice made again while the list is on its way shows only the last list
		synchronized (api) {
			activity.getSupportActionBar().setSelectedNavigationItem(0);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
			activity.getSupportActionBar().setSelectedNavigationItem(2);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		}
		waitRows("[Ruta por los Picos de Europa, Concierto acústico en la calle, Monólogo sobre los lunes, Cortometraje de animación en plastilina, Perro surfista en la playa]");
		assertEquals("[Editar, Compartir, Eliminar]", option(4, R.id.action_delete_video));
		waitRows("[Ruta por los Picos de Europa, Concierto acústico en la calle, Monólogo sobre los lunes, Cortometraje de animación en plastilina]");
		// Id 2 is "Perro surfista en la playa", the row just deleted, and its RESULT is read back
		// from the server.
		assertEquals(-3, call("getVideo/es/2", null, token).getInt("RESULT"));
		// "Editar" on the first row opens EditVideoFragment filled with that row's title.
		option(0, R.id.action_edit_video);
		waitUntil(() -> shown() instanceof EditVideoFragment && text(R.id.videoTitle).equals("Ruta por los Picos de Europa"));
	}

	@Test
	public void seeLaterListsKeptVideosAndDeleteRemovesOneUntilNoResults() throws Exception {
		start();
		// See-later is kept in the app's preferences, so two videos are stored through Utils
		// rather than on the server. Adding 1 and then 5 shows 5 first, so the latest added comes
		// first.
		for (String[] v : new String[][] {{"1", "Gatito jugando con una pelota"}, {"5", "Gol de chilena en el último minuto"}}) {
			Utils.updateUserSeeLaterVideosList(activity, new CustomVideoItem(v[0], v[1], "", "", "", 0, 2, 0, "", "", "", api.url() + "/img/video/" + v[0] + ".png", 0, "", 0, "", 3), true);
		}
		ver(3);
		waitRows("[Gol de chilena en el último minuto, Gatito jugando con una pelota]");
		assertEquals("[Eliminar]", option(0, R.id.action_delete_video));
		waitRows("[Gatito jugando con una pelota]");
		// Leaving and opening position 3 again shows that the delete was saved, not just removed
		// from the adapter.
		activity.getSupportFragmentManager().popBackStack();
		idle();
		ver(3);
		waitRows("[Gatito jugando con una pelota]");
		option(0, R.id.action_delete_video);
		waitUntil(() -> shown() instanceof NoResultsFragment);
	}

	@Test
	public void favoriteChannelsListsFollowedUsersOpensOneAndNoneShowsNoResults() throws Exception {
		start();
		ver(2);
		// At the start ana follows only luis.
		waitUntil(() -> shown() instanceof UserFavoriteUsersFragment && rows(list(), R.id.userNick).toString().equals("[luis]"));
		list().performItemClick(null, 0, 0);
		idle();
		assertTrue(shown() instanceof UserFragment);
		assertEquals("luis", activity.getSupportActionBar().getTitle());
		View unfollow = shown().getView().findViewById(R.id.unfollowUserButton);
		waitUntil(() -> unfollow.getVisibility() == View.VISIBLE);
		unfollow.performClick();
		waitUntil(() -> unfollow.getVisibility() != View.VISIBLE);
		// With luis unfollowed, the channels list reloads with nobody in it and shows
		// NoResultsFragment.
		activity.getSupportFragmentManager().popBackStack();
		waitUntil(() -> shown() instanceof NoResultsFragment);
	}

	@Test
	public void loggedOutUserListsOpenTheLoginScreen() {
		startApp();
		// Positions 0 to 2 need a login, so with no token each tap starts LoginActivity instead of
		// a list.
		for (int i = 0; i < 3; i++) {
			ver(i);
			assertEquals(LoginActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		}
	}
}
