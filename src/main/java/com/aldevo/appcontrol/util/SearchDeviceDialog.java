/*
 * Dialog that lists Bluetooth LE devices and reports the one the user taps. BleAdapter holds the
 * devices and skips any whose address is already listed. The item click listener dismisses the
 * dialog, then passes the chosen BleDevice to the listener given at construction. Views, adapter
 * and BleHelper are set up in onCreate, so they stay null until the dialog is first created or
 * shown.
 */
package com.aldevo.appcontrol.util;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.aldevo.appcontrol.bean.BleDevice;
import com.aldevo.appcontrol.bluetooth.BleHelper;
import com.aldevo.iremote.R;

import java.util.ArrayList;
import java.util.List;

public class SearchDeviceDialog extends Dialog {
	private Activity context;
	private TextView tvTitle;
	private ProgressBar pb;
	private Button btnScan;
	private ListView listView;
	
	private LayoutInflater inflater;
	private BleHelper bleHelper;
	
	private BleAdapter adapter;
	private IDeviceSelectedListener deviceSelectedListener;
	
	private View.OnClickListener onClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
		}
	};

	private SearchDeviceDialog(Activity context,int theme) {
		super(context,theme);
		this.context = context;
		inflater = LayoutInflater.from(context);
	}
	
	/**
	 * The public constructor always applies the searchDeviceDialog style. The listener may be
	 * null, in which case a tap only closes the dialog.
	 */
	public SearchDeviceDialog(Activity context,IDeviceSelectedListener deviceSelectedListener) {
		this(context,R.style.searchDeviceDialog);
		this.deviceSelectedListener = deviceSelectedListener;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.device_list);
		
		bleHelper = BleHelper.getInstance(context);
		
		tvTitle = findViewById(R.id.tv_title);
		pb = findViewById(R.id.pb);
		btnScan = findViewById(R.id.button_scan);
		listView = findViewById(R.id.list);
		
		adapter = new BleAdapter();
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(onItemClickListener);
		
		btnScan.setOnClickListener(onClickListener);
		
		// Touches outside the window do not cancel it.
		setCanceledOnTouchOutside(false);
	}
	
	class BleAdapter extends BaseAdapter {
		private List<BleDevice> list = new ArrayList<BleDevice>();

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public BleDevice getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Rows are recycled: a new row is inflated only when no old one is passed in, and its
			// two text views are cached in a ViewHolder tag.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.list_device_item, null);
				holder = new ViewHolder();
				holder.tvName = convertView.findViewById(R.id.tv_name);
				holder.tvMac = convertView.findViewById(R.id.tv_mac);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			BleDevice item = getItem(position);
			holder.tvName.setText(item.deviceName);
			holder.tvMac.setText(item.address);
			return convertView;
		}

		class ViewHolder {
			TextView tvName;
			TextView tvMac;
		}

		/**
		 * Linear scan by address, so a device reported again during a scan is listed once. Returns
		 * true only when added: a second result with the same address returns false and leaves the
		 * list unchanged. The ListView is not refreshed here.
		 */
		public boolean addBleDevice(BleDevice bleDevice) {
			boolean isExist = false;
			//遍历集合查看是否有重复的元素
			for (BleDevice _bleDevice : list) {
				if (_bleDevice.address.equals(bleDevice.address)) {
					isExist = true;
					break;
				}
			}
			if (!isExist) {
				list.add(bleDevice);
				return true;
			} else {
				return false;
			}
		}
		/**
		 * Returns the adapter's own list, so changes made through it alter what the adapter shows.
		 */
		public List<BleDevice> getData(){
			return list;
		}
		public void clearData(){
			list.clear();
		}
	}

	private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// Dismisses before calling back, so the listener runs with the dialog already closing.
			dismiss();
			BleDevice device = (BleDevice) parent.getItemAtPosition(position);
			if(deviceSelectedListener!=null){
				deviceSelectedListener.onDeviceSelected(device);
			}
		}
	};
	
	//选择了蓝牙设备的回调函数
	public interface IDeviceSelectedListener {
		void onDeviceSelected(BleDevice device);
	}

}
