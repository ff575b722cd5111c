/*
 * Shows the stored messages as a list, marking unread ones with an icon and brighter text colors.
 * Each time the screen resumes, it reloads the messages from JMessageService and hands them to the
 * inner adapter, which also shows or hides an empty-state tip. Tapping a row marks that message
 * read in storage and opens MessageDetailActivity with the message as the "msg" extra. Long
 * presses are consumed without any action.
 */
package com.aldevo.appcontrol;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.aldevo.appcontrol.bean.JMessage;
import com.aldevo.appcontrol.db.JMessageService;
import com.aldevo.appcontrol.util.LogUtil;
import com.aldevo.appcontrol.util.StringUtil;
import com.aldevo.iremote.R;

import java.util.ArrayList;
import java.util.Date;

public class MessageListActivity extends Activity {
	private static final String TAG = MessageListActivity.class.getSimpleName();

	private JMessageService msgService;
	private ListView listView;
	private TextView tvTips;
	private MsgAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_msg_list);
		msgService = new JMessageService(this); // 初始化数据库操作类
		listView = findViewById(R.id.list);
		tvTips = findViewById(R.id.tv_tips);
		adapter = new MsgAdapter();
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(itemClickListener);
		listView.setOnItemLongClickListener(longClickListener);
		LogUtil.log(TAG + " onCreate----------");
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Loading here rather than in onCreate means read flags changed before the detail screen
		// opened are redrawn when the user comes back.
		ArrayList<JMessage> list = msgService.getAllMessage();
		adapter.refreshData(list);
		LogUtil.log(TAG + " onResume----------");
	}

	@Override
	protected void onPause() {
		super.onPause();
		LogUtil.log(TAG + " onPause----------");
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		LogUtil.log(TAG + " onDestroy----------");
	}
	
	private OnItemClickListener itemClickListener = new OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// The item comes from the adapter's getItem, so it is the JMessage object held in the
			// current list.
			JMessage msg = (JMessage) parent.getItemAtPosition(position);
			
			// Only storage is updated; the in-memory JMessage keeps its old read flag until the
			// next onResume reloads the list.
			msgService.updateReadStatus(msg.getId(), true);
			
			Intent intent = new Intent(MessageListActivity.this, MessageDetailActivity.class);
			intent.putExtra("msg", msg);
			startActivity(intent);
		}
	};
	
	private OnItemLongClickListener longClickListener = new OnItemLongClickListener() {

		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
			// Returning true marks the long press as handled, so no item click follows it.
			return true;
		}
	};

	class MsgAdapter extends BaseAdapter {
		private ArrayList<JMessage> list;
		private LayoutInflater inflater;
		private int unReadTitleColor;
		private int unReadContentColor;
		private int readTitleColor;
		private int readContentColor;

		/**
		 * Colors are resolved once here, so getView does not look them up for every row.
		 */
		MsgAdapter() {
			inflater = LayoutInflater.from(getApplicationContext());
			unReadTitleColor = getResources().getColor(R.color.white);
			unReadContentColor = getResources().getColor(R.color.white_60);
			readTitleColor = getResources().getColor(R.color.white_60);
			readContentColor = getResources().getColor(R.color.white_30);
		}

		MsgAdapter(ArrayList<JMessage> list) {
			this();
			this.list = list;
		}
		
		/**
		 * The caller's list is kept by reference, and the tip's visibility follows getCount, so a
		 * null or empty list shows the tip.
		 */
		private void refreshData(ArrayList<JMessage> list) {
			this.list = list;
			notifyDataSetChanged();
			if (getCount() > 0) {
				tvTips.setVisibility(View.GONE);
			} else {
				tvTips.setVisibility(View.VISIBLE);
			}
		}
		
		/**
		 * Removal depends on how JMessage defines equality.
		 */
		private void delItem(JMessage msg) {
			if (list != null) {
				list.remove(msg);
			}
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			// A null list counts as zero rows, so the adapter can be attached in onCreate before
			// any data has loaded.
			return list == null ? 0 : list.size();
		}

		@Override
		public JMessage getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Every row reports id 0, so listeners cannot tell rows apart by id; the click handler
			// uses position instead.
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// A new row is inflated once and its child views are cached in the tag; recycled rows
			// reuse them without further lookups.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.list_msg_item, null);
				holder = new ViewHolder();
				holder.ivNew = convertView.findViewById(R.id.iv_new);
				holder.tvTitle = convertView.findViewById(R.id.tv_title);
				holder.tvContent = convertView.findViewById(R.id.tv_content);
				holder.tvTime = convertView.findViewById(R.id.tv_time);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			JMessage item = getItem(position);
			// Both branches set the icon and all three colors, because a recycled row may still
			// carry the styling of a different message.
			if (item.isRead()) {
				holder.ivNew.setVisibility(View.INVISIBLE);
				holder.tvTitle.setTextColor(readTitleColor);
				holder.tvContent.setTextColor(readContentColor);
				holder.tvTime.setTextColor(readContentColor);
			} else {
				holder.ivNew.setVisibility(View.VISIBLE);
				holder.tvTitle.setTextColor(unReadTitleColor);
				holder.tvContent.setTextColor(unReadContentColor);
				holder.tvTime.setTextColor(unReadContentColor);
			}
			holder.tvTitle.setText(item.getTitle());
			holder.tvContent.setText(item.getContent());
			// The publish time is taken as seconds and multiplied to milliseconds for Date, so
			// 1,700,000,000 becomes 1,700,000,000,000 ms. The long literal keeps the product from
			// overflowing if the time is an int.
			holder.tvTime.setText(StringUtil.SIMPLE_DATE_FORMAT.format(new Date(item.getPublishTime() * 1000L)));
			
			return convertView;
		}

		class ViewHolder {
			ImageView ivNew;
			TextView tvTitle;
			TextView tvContent;
			TextView tvTime;
		}
	}
}
