/*
 * Fills the detail screen's title, time and content from the JMessage carried by the intent.
 * Publish time is stored in seconds, so it is scaled by 1000 to milliseconds before StringUtil's
 * shared format renders it.
 */
package com.aldevo.appcontrol;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import com.aldevo.appcontrol.bean.JMessage;
import com.aldevo.appcontrol.util.StringUtil;
import com.aldevo.iremote.R;

import java.util.Date;

/** Shows the message that MessageListActivity hands on as the "msg" extra. */
public class MessageDetailActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_msg_detail);
		// Precondition: the starting intent carries a JMessage under "msg". Example: a publish
		// time of 1700003600 s becomes 1700003600000 ms.
		JMessage msg = (JMessage) getIntent().getSerializableExtra("msg");
		((TextView) findViewById(R.id.tv_title)).setText(msg.getTitle());
		((TextView) findViewById(R.id.tv_time)).setText(StringUtil.SIMPLE_DATE_FORMAT
				.format(new Date(msg.getPublishTime() * 1000L)));
		((TextView) findViewById(R.id.tv_content)).setText(msg.getContent());
	}
}
