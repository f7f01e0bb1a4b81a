/*
 * Holds one option row's icon, title and url as plain public fields.
 */
package com.fendalio.tutv.classes;

public class CustomShowOptionItem {
	public String icon;
	public String title;
	public String url;
	
	public CustomShowOptionItem(String icon, String title, String url) {
		this.icon = icon;
		this.title = title;
		this.url = url;
	}
}
