/*
 * Holds one drawer row: its shown title and an icon resource id.
 */
package com.galrotec.modal;

public class DrawerItem {
	public String title;
	public int icon;

	public DrawerItem(String title, int icon) {
		this.title = title;
		this.icon = icon;
	}
}
