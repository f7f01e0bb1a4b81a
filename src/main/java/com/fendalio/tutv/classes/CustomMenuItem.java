/*
 * Holds one navigation menu entry; a blank icon string becomes 0, any other is parsed as an
 * integer.
 */
package com.fendalio.tutv.classes;

public class CustomMenuItem {
	public int icon;
	public String title;
	public String url;
	
	public CustomMenuItem(String icon, String title, String url) {
		if (!icon.equals("")) {
			this.icon = Integer.parseInt(icon);
		} else {
			this.icon = 0;
		}
		
		this.title = title;
		this.url = url;
	}
}
