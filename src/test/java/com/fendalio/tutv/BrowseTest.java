package com.fendalio.tutv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.app.ListFragment;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.SearchView;
import android.view.MenuItem;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.VideoView;

import com.fendalio.tutv.fragments.CategoryFragment;
import com.fendalio.tutv.fragments.SearchFragment;
import com.fendalio.tutv.fragments.ShowFragment;
import com.fendalio.tutv.fragments.VideoDetailFragment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

// Browsing, through the screens as a user goes
public class BrowseTest extends AppTestBase {
	private ListAdapter last;

	// the list of the screen shown, once its (next) answer is in
	private ListView list() {
		waitUntil(() -> shown() instanceof ListFragment && ((ListFragment) shown()).getListAdapter() != null && ((ListFragment) shown()).getListAdapter() != last);
		last = ((ListFragment) shown()).getListAdapter();
		return ((ListFragment) shown()).getListView();
	}

	// the video title of each row
	private static List<String> titles(ListView l) {
		List<String> t = new ArrayList<>();
		for (int i = 0; i < l.getAdapter().getCount(); i++) {
			t.add(((TextView) l.getAdapter().getView(i, null, l).findViewById(R.id.videoTitle)).getText().toString());
		}
		return t;
	}

	private static void tap(ListView l, int position) {
		l.performItemClick(l.getAdapter().getView(position, null, l), position, position);
		idle();
	}

	private void grid(int position) {
		GridView g = (GridView) activity.findViewById(R.id.showGridview);
		g.performItemClick(g.getAdapter().getView(position, null, g), position, position);
	}

	// taps the row and waits for the video's page, related videos included; gives its title
	private String watch(ListView l, int position) {
		tap(l, position);
		waitUntil(() -> ((ListView) activity.findViewById(R.id.relatedVideos)).getAdapter() != null);
		return ((TextView) activity.findViewById(R.id.videoTitleText)).getText().toString();
	}

	// submits the query in the action bar's search
	private void submit(String query) {
		MenuItem item = shadowOf(activity).getOptionsMenu().findItem(R.id.action_search);
		MenuItemCompat.expandActionView(item);
		((SearchView) MenuItemCompat.getActionView(item)).setQuery(query, true);
	}

	private ListView search(String query) {
		startApp();
		submit(query);
		return list();
	}

	// goes back from the screen just opened before its answer arrives
	private void leave() throws Exception {
		activity.getSupportFragmentManager().executePendingTransactions();
		activity.onBackPressed();
		answered();
	}

	private ListView menu() {
		return (ListView) activity.findViewById(R.id.menu_frame).findViewById(android.R.id.list);
	}

	private String title() {
		return activity.getSupportActionBar().getTitle().toString();
	}

	@Test
	public void sideMenuOpensACategoryWithItsVideos() {
		startApp();
		tap(menu(), 2);
		assertTrue(shown() instanceof ShowFragment);
		tap(menu(), 11);
		ListView l = list();
		assertTrue(shown() instanceof CategoryFragment);
		assertEquals("Humor", title());
		assertEquals(10, l.getCount());
		assertEquals("Caídas tontas del verano", titles(l).get(0));
		// scrolling to the end loads the next page: Humor's 11th (and oldest) public video
		l.setSelection(9);
		waitUntil(() -> l.getCount() == 11);
		assertEquals("Monólogo sobre los lunes", titles(l).get(10));
	}

	@Test
	public void popularShowsTheWatchedRowAndThePopularList() {
		startApp();
		grid(5);
		ListView l = list();
		assertEquals("Populares", title());
		assertEquals("Gol de chilena en el último minuto", watch(l, 1));
		activity.onBackPressed();
		ListView p = list();
		assertEquals(1, ((LinearLayout) p.getAdapter().getView(0, null, p).findViewById(R.id.horizontalLayout)).getChildCount());
		assertEquals(11, p.getCount());
		List<String> t = titles(p);
		assertEquals(Arrays.asList("Gol de chilena en el último minuto", "Gol de chilena en el último minuto", "Anuncio clásico de turrones"),
				Arrays.asList(t.get(0), t.get(1), t.get(10)));
	}

	@Test
	public void searchListsOnlyTheMatchingVideos() {
		ListView l = search("último minuto");
		assertTrue(shown() instanceof SearchFragment);
		assertEquals("último minuto", title());
		assertEquals(Arrays.asList("Gol de chilena en el último minuto"), titles(l));
		// back from the video the list is the same
		watch(l, 0);
		activity.onBackPressed();
		assertEquals(Arrays.asList("Gol de chilena en el último minuto"), titles(list()));
	}

	@Test
	public void leavingAListBeforeItsAnswerKeepsTheAppRunning() throws Exception {
		startApp();
		grid(5);
		leave();
		submit("pelota");
		leave();
		assertTrue(shown() instanceof ShowFragment);
	}

	@Test
	public void myActivityListsTheWatchedVideosNewestFirst() {
		startApp();
		grid(11);
		// Deportes' first video, then the one in its related list, then the first again from there
		watch(list(), 0);
		watch((ListView) activity.findViewById(R.id.relatedVideos), 0);
		watch((ListView) activity.findViewById(R.id.relatedVideos), 0);
		tap(menu(), 1);
		assertEquals("Mi actividad", title());
		assertEquals(Arrays.asList("Resumen de la etapa reina", "Gol de chilena en el último minuto"), titles(list()));
	}

	@Test
	public void aTapOnARowOpensThatVideo() {
		assertEquals("Gatito jugando con una pelota", watch(search("pelota"), 0));
		assertTrue(shown() instanceof VideoDetailFragment);
		// its file plays from the stand-in (the player call's query goes through the server setting)
		VideoView v = (VideoView) ((ViewGroup) ((ViewGroup) activity.findViewById(R.id.videoLayout)).getChildAt(0)).getChildAt(0);
		waitUntil(() -> (api.url() + "/media/1.mp4").equals(shadowOf(v).getVideoURIString()));
	}
}
