/*
 * Opens grid cell 11 while the server property points at a loopback port, then checks that the
 * category screen still appears, titled "Deportes", with an empty list.
 */
package com.fendalio.tutv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.ListFragment;
import android.widget.GridView;

import com.fendalio.tutv.fragments.CategoryFragment;

import org.junit.Test;

// RestClient against a server that can't be reached (its success path and the setting: BrowseTest's category list)
public class ServerTest extends AppTestBase {

	@Test
	public void categoryShowsNoRowsWhenTheServerIsUnreachable() {
		System.setProperty("tutv.server", "http://127.0.0.1:1");
		startApp();
		GridView g = (GridView) activity.findViewById(R.id.showGridview);
		g.performItemClick(g.getAdapter().getView(11, null, g), 11, 11);
		// A non-null adapter shows the failed load has finished; checking the count as soon as the
		// fragment appears could pass too early.
		waitUntil(() -> shown() instanceof CategoryFragment && ((ListFragment) shown()).getListAdapter() != null);
		assertEquals("Deportes", activity.getSupportActionBar().getTitle());
		assertEquals(0, ((ListFragment) shown()).getListAdapter().getCount());
	}
}
