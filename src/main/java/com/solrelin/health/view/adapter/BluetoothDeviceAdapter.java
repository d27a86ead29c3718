/*
 * Lists nearby Bluetooth devices by name, each row with a link button. Tapping a row's button
 * opens TaixinJianhuActivity for that row's device, passing the adapter's connerType and tj along
 * with it. It then finishes the hosting activity, so the device list is not left on the back
 * stack.
 */
package com.solrelin.health.view.adapter;

import android.app.Activity;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.selbetor.pw.R;
import com.solrelin.health.view.activity.newTemp.TaixinJianhuActivity;

import java.util.List;

public class BluetoothDeviceAdapter extends BaseAdapter {	
	private List<BluetoothDevice> datas;
	private Context mContext;
	private int connerType;
	private boolean tj;
	
	/**
	 * mContext must be an Activity, because the click handler casts it in order to finish it.
	 * connerType and tj are passed on unchanged as the "connerType" and "tj" extras.
	 */
	public BluetoothDeviceAdapter(Context mContext, List<BluetoothDevice> datas,int connerType,boolean tj){
		this.mContext = mContext;
		this.datas = datas;
		this.connerType = connerType;
		this.tj = tj;
	}
	
	@Override
	public int getCount() {
		// A null list yields zero rows rather than an exception.
		return datas == null ? 0 : datas.size();
	}

	@Override
	public Object getItem(int position) { 
		return datas == null ? null : datas.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		HolderView  holder;
		if(null == convertView){
			holder = new HolderView();
			// The holder is stored in the row's tag so a recycled row skips the view lookups.
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_bluetooth_device, null);
			holder.tvDevice = convertView.findViewById(R.id.tv_device);
			holder.btnLink = convertView.findViewById(R.id.btn_link);
			convertView.setTag(holder);
		}else{
			holder = (HolderView) convertView.getTag();
		}
		holder.tvDevice.setText(datas.get(position).getName());
		// The listener is replaced on every bind, so a recycled row always opens the device at its
		// current position.
		holder.btnLink.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				NBSEventTraceEngine.onClickEventEnter(v, this);
				Intent intent = new Intent(mContext, TaixinJianhuActivity.class);
				intent.putExtra(BluetoothDevice.EXTRA_DEVICE, datas.get(position));
				// "first" is always true when the activity is opened from this list.
				intent.putExtra("first", true);
				intent.putExtra("connerType",connerType);
				intent.putExtra("tj",tj);
				// CLEAR_TOP is set so that, if TaixinJianhuActivity is already on the stack, the
				// activities above it are removed rather than a second copy being stacked on top.
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		    	mContext.startActivity(intent);
		    	((Activity)mContext).finish();
				NBSEventTraceEngine.onClickEventExit();
			}
		});
		return convertView;
	}
	
	static class HolderView {
		public TextView tvDevice;
		public Button btnLink;
	}

}
