/*
 * Wraps the SQLite file message.db, which holds one message table. The helper creates the table
 * when the database is first opened. getAllMessage turns every row into a JMessage, newest first.
 * updateReadStatus writes one row's is_read flag, matched by _id; an unknown id updates nothing.
 */
package com.aldevo.appcontrol.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.aldevo.appcontrol.bean.JMessage;

import java.util.ArrayList;

/** Reads the stored messages from message.db. */
public class JMessageService {
	private SQLiteOpenHelper helper;

	public JMessageService(Context context) {
		helper = new SQLiteOpenHelper(context, "message.db", null, 1) {
			@Override
			public void onCreate(SQLiteDatabase db) {
				// Columns follow the JMessage constructor's order. publish_time holds seconds and
				// is_read holds 0 or 1.
				db.execSQL("CREATE TABLE message(_id INTEGER PRIMARY KEY AUTOINCREMENT, title TEXT,"
						+ " content TEXT, publish_time INTEGER, is_read INTEGER)");
			}

			@Override
			public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			}
		};
	}

	/** Newest first. */
	public ArrayList<JMessage> getAllMessage() {
		ArrayList<JMessage> list = new ArrayList<JMessage>();
		Cursor c = helper.getReadableDatabase().query("message", new String[] { "_id", "title",
				"content", "publish_time", "is_read" }, null, null, null, null, "publish_time DESC");
		while (c.moveToNext()) {
			// Indexes 0 to 4 follow the projection above. read is true only when is_read is
			// exactly 1.
			list.add(new JMessage(c.getInt(0), c.getString(1), c.getString(2), c.getLong(3),
					c.getInt(4) == 1));
		}
		c.close();
		return list;
	}

	public void updateReadStatus(int id, boolean read) {
		ContentValues values = new ContentValues();
		values.put("is_read", read ? 1 : 0);
		helper.getWritableDatabase().update("message", values, "_id=?",
				new String[] { String.valueOf(id) });
	}
}
