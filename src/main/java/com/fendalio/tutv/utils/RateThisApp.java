/*
 * Asks once for a store rating after onStart has been called 10 times, keeping the count and an
 * asked flag in preferences.
 */
package com.fendalio.tutv.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

public class RateThisApp {

	private static final int SCREENS_BEFORE_ASKING = 10;

	public static void onStart(final Activity activity) {
		if ("1".equals(Utils.getPreferencesItem(activity, "rateappasked"))) {
			return;
		}
		String count = Utils.getPreferencesItem(activity, "rateappcount");
		// Example: a stored "9" becomes 10, which is not below SCREENS_BEFORE_ASKING, so the
		// dialog shows; with no stored count, counting starts at 1.
		int screens = (count == null ? 0 : Integer.parseInt(count)) + 1;
		Utils.setPreferencesItem(activity, "rateappcount", String.valueOf(screens));
		if (screens < SCREENS_BEFORE_ASKING) {
			return;
		}
		// Marked as asked before the dialog shows, so it never appears again, whichever button is
		// pressed.
		Utils.setPreferencesItem(activity, "rateappasked", "1");
		new AlertDialog.Builder(activity)
			.setTitle("Valora TU.TV")
			.setMessage("¿Te gusta TU.TV? Danos tu opinión en la tienda, solo te llevará un momento.")
			.setPositiveButton("Valorar", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + activity.getPackageName())));
				}
			})
			.setNegativeButton("No, gracias", null)
			.show();
	}
}
