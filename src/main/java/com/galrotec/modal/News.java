/*
 * Holds one news row as five strings, in the same order as the news table's columns.
 */
package com.galrotec.modal;

public class News {
	public String title, link, date, description, image;

	public News(String title, String link, String date, String description, String image) {
		this.title = title;
		this.link = link;
		this.date = date;
		this.description = description;
		this.image = image;
	}
}
