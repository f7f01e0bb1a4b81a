/*
 * Starts the app against the local API server and prints the action bar title, every grid cell
 * title and every side-menu row title. It then checks for the title "Ver", 23 grid cells and 21
 * menu rows.
 */
package com.fendalio.tutv;

import static org.junit.Assert.assertEquals;

import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;

// The README's start: opens MainActivity against the API stand-in and prints what the first screen shows.
public class StartTest extends AppTestBase {

	@Test
	public void homeScreenShowsTheVerGridAndTheSideMenu() {
		System.out.println("API stand-in: " + api.url());
		startApp();
		GridView grid = (GridView) activity.findViewById(R.id.showGridview);
		// The side menu's list sits inside menu_frame under the platform list id.
		ListView menu = (ListView) activity.findViewById(R.id.menu_frame).findViewById(android.R.id.list);
		System.out.println("Pantalla: " + activity.getSupportActionBar().getTitle());
		for (int i = 0; i < grid.getAdapter().getCount(); i++) {
			// Calling getView with no recycled view inflates each cell fresh, so every title is
			// read even for cells the grid never laid out.
			TextView title = (TextView) grid.getAdapter().getView(i, null, grid).findViewById(R.id.txtTitle);
			System.out.println("  [" + i + "] " + title.getText());
		}
		System.out.println("Menú lateral:");
		for (int i = 0; i < menu.getAdapter().getCount(); i++) {
			TextView title = (TextView) menu.getAdapter().getView(i, null, menu).findViewById(R.id.txtTitle);
			System.out.println("  " + title.getText());
		}
		assertEquals("Ver", activity.getSupportActionBar().getTitle());
		assertEquals(23, grid.getAdapter().getCount());
		assertEquals(21, menu.getAdapter().getCount());
	}
}
