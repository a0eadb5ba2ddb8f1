/*
 * Keeps news rows in one SQLite table, news, in rss.db at version 1. getNews returns them in
 * insertion order and addNews appends a row without checking for duplicates. resetRss deletes
 * every row, so replacing the cache takes resetRss followed by one addNews per row.
 */
package com.galrotec.lib;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.galrotec.modal.News;

import java.util.ArrayList;

/** The cached news rows, kept between starts so the list shows at once. */
public class DatabaseHandler extends SQLiteOpenHelper {

	public DatabaseHandler(Context context) {
		super(context, "rss.db", null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE news (title TEXT, link TEXT, date TEXT, description TEXT, image TEXT)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	public ArrayList<News> getNews() {
		ArrayList<News> list = new ArrayList<News>();
		// Null columns select all five in table order, which the positional getString(0) to
		// getString(4) below depend on; rowid order is insertion order.
		Cursor cursor = getReadableDatabase().query("news", null, null, null, null, null, "rowid");
		while (cursor.moveToNext())
			list.add(new News(cursor.getString(0), cursor.getString(1), cursor.getString(2),
					cursor.getString(3), cursor.getString(4)));
		cursor.close();
		return list;
	}

	public void addNews(News news) {
		ContentValues values = new ContentValues();
		values.put("title", news.title);
		values.put("link", news.link);
		values.put("date", news.date);
		values.put("description", news.description);
		values.put("image", news.image);
		getWritableDatabase().insert("news", null, values);
	}

	public void resetRss() {
		getWritableDatabase().delete("news", null, null);
	}
}
