/*
 * Stores shopping-list rows of ingredient, recipe title and an optional url in one SQLite table,
 * which the nested helper creates on first access. open() must be called before any query, insert
 * or delete. Rows are matched on the ingredient and title pair.
 */
package com.garrivia.cookbook;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The shopping list: ingredients stored with the title and url of their recipe, in SQLite.
 */
public class CommentsDataSource {

	private static final String TABLE = "shopping_list";
	private final ShoppingListHelper dbHelper;
	/**
	 * Stays null until open() is called, and every other method uses it.
	 */
	private SQLiteDatabase database;

	public CommentsDataSource(Context context) {
		dbHelper = new ShoppingListHelper(context);
	}

	public void open() {
		database = dbHelper.getWritableDatabase();
	}

	/**
	 * Returns true when at least one row holds exactly this ingredient and title. createComment
	 * inserts without this check, so the same pair can be stored twice unless this is asked first.
	 */
	public boolean checkDuplicate(String ingredient, String title) {
		Cursor cursor = database.query(TABLE, null, "ingredient = ? AND title = ?",
				new String[] { ingredient, title }, null, null, null);
		boolean found = cursor.getCount() > 0;
		cursor.close();
		return found;
	}

	public void createComment(String ingredient, String title, String url) {
		ContentValues values = new ContentValues();
		values.put("ingredient", ingredient);
		values.put("title", title);
		values.put("url", url);
		database.insert(TABLE, null, values);
	}

	/**
	 * Removes every row matching the pair. Note that the title comes first here, unlike in
	 * checkDuplicate.
	 */
	public void deleteComment(String title, String ingredient) {
		database.delete(TABLE, "title = ? AND ingredient = ?", new String[] { title, ingredient });
	}

	private static class ShoppingListHelper extends SQLiteOpenHelper {

		ShoppingListHelper(Context context) {
			super(context, "shopping.db", null, 1);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			// _id is assigned by SQLite; ingredient and title are required, and url may be null.
			db.execSQL("CREATE TABLE " + TABLE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
					+ " ingredient TEXT NOT NULL, title TEXT NOT NULL, url TEXT)");
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		}
	}
}
