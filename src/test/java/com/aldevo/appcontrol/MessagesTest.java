/*
 * Robolectric tests of the message list and detail screens over a real message.db in the
 * application context. The first test seeds two rows and checks their order and the unread badge.
 * It then checks that a tap marks the message read and opens its detail screen. The second test,
 * with no rows, checks that the tip is shown.
 */
package com.aldevo.appcontrol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.aldevo.appcontrol.db.JMessageService;
import com.aldevo.appcontrol.util.StringUtil;
import com.aldevo.iremote.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Date;

/** The message list and the message screen, over message.db. */
@RunWith(RobolectricTestRunner.class)
public class MessagesTest {

	@Test
	public void unreadMessageShowsItsBadgeAndATapMarksItReadAndOpensIt() {
		Context app = RuntimeEnvironment.getApplication();
		// Creating the service and querying once makes the helper create the table, so the raw
		// inserts below have somewhere to go.
		new JMessageService(app).getAllMessage();
		SQLiteDatabase db = app.openOrCreateDatabase("message.db", 0, null);
		db.execSQL("INSERT INTO message(title, content, publish_time, is_read) VALUES('Old', 'seen', 1700000000, 1)");
		// The publish times differ by 3600 s, and publish_time DESC puts New at position 0 and Old
		// at position 1.
		db.execSQL("INSERT INTO message(title, content, publish_time, is_read) VALUES('New', 'service due', 1700003600, 0)");
		db.close();

		MessageListActivity list = Robolectric.setupActivity(MessageListActivity.class);
		ListView listView = list.findViewById(R.id.list);
		assertEquals(View.GONE, list.findViewById(R.id.tv_tips).getVisibility());
		assertEquals(2, listView.getAdapter().getCount());
		View newest = listView.getAdapter().getView(0, null, listView);
		assertEquals("New", ((TextView) newest.findViewById(R.id.tv_title)).getText().toString());
		assertEquals(View.VISIBLE, newest.findViewById(R.id.iv_new).getVisibility());
		View older = listView.getAdapter().getView(1, null, listView);
		// A row with is_read 1 is expected to hide its badge as INVISIBLE, not GONE.
		assertEquals(View.INVISIBLE, older.findViewById(R.id.iv_new).getVisibility());

		listView.performItemClick(newest, 0, 0);
		// Reads a fresh list from the database; New stays at index 0 because the order depends
		// only on publish_time.
		assertTrue(new JMessageService(app).getAllMessage().get(0).isRead());
		Intent open = shadowOf(list).getNextStartedActivity();
		MessageDetailActivity detail = Robolectric.buildActivity(MessageDetailActivity.class, open).setup().get();
		assertEquals("New", ((TextView) detail.findViewById(R.id.tv_title)).getText().toString());
		assertEquals("service due", ((TextView) detail.findViewById(R.id.tv_content)).getText().toString());
		// 1700003600 s × 1000 gives 1700003600000 ms. The screen uses the same shared format, in
		// the same locale and time zone.
		assertEquals(StringUtil.SIMPLE_DATE_FORMAT.format(new Date(1700003600000L)),
				((TextView) detail.findViewById(R.id.tv_time)).getText().toString());
	}

	@Test
	public void noMessagesShowsTheTip() {
		MessageListActivity list = Robolectric.setupActivity(MessageListActivity.class);
		assertEquals(View.VISIBLE, list.findViewById(R.id.tv_tips).getVisibility());
	}
}
