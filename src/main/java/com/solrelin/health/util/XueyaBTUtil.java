/*
 * Finds a Bluetooth LE blood-pressure cuff and passes its readings and connection progress to a
 * Callback on the main thread. start stores the callback and scans; the first matching device is
 * connected and the scan stops. Connecting leads to service discovery, then indications are
 * enabled on measurement characteristic 0x2A35 of service 0x1810, and each indicated value is
 * decoded into three numbers. Every state change and reading is posted through handlerUI, so start
 * must run before anything is reported. disconnect stops the scan and closes the link.
 */
package com.solrelin.health.util;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.os.Handler;
import android.util.Log;

import com.bridarix.util.ILog;
import com.solrelin.health.cache.WYSp;

import java.util.UUID;

@SuppressLint("NewApi")
public class XueyaBTUtil {
	public static final String TAG = "XueyaBTUtil";
	private Context ct;
	private BluetoothAdapter mBluetoothAdapter;
	private BluetoothAdapter.LeScanCallback scanCallback;
	private Callback callback;
	/**
	 * Non-null only from connect until disconnect; the scan runnable tests it so repeated scan
	 * hits open just one connection.
	 */
	private BluetoothGatt gatt;

	/**
	 * Usually reported as search, found, connect, monitor, then notify for each reading;
	 * disconnect comes whenever the link drops.
	 */
	public static enum State {
		search, found, connect, monitor, notify, disconnect;
	}

	public interface Callback {
		public void onDataNotify(int gaoya, int diya, int maibo);

		public void onStateChange(State sta);
	}

	/**
	 * Main-looper handler; every Callback call goes through it.
	 */
	public XueyaBTUtil(Context ct) {
		this.ct = ct;
		handlerUI = new Handler(ct.getMainLooper());
	}

	private Handler handlerUI;

	/**
	 * callback is set first because stateChange posts a call on it at once.
	 */
	public void start(Callback callback) {
		this.callback = callback;
		stateChange(State.search);
		final BluetoothManager mBluetoothManager = (BluetoothManager) ct.getSystemService(Context.BLUETOOTH_SERVICE);
		mBluetoothAdapter = mBluetoothManager.getAdapter();
		scanCallback = new BluetoothAdapter.LeScanCallback() {
			@Override
			public void onLeScan(final BluetoothDevice device, final int rssi, final byte[] scanRecord) {
				String deviceName = device.getName();
				// A device is taken only if its name contains a fixed fragment and its address
				// contains the one saved under sp.xueya.device.
				if (deviceName != null && deviceName.contains("Yuwell")
						&& device.getAddress().contains(WYSp.getString("sp.xueya.device", ""))) {
					ILog.y("mdviceName:" + deviceName);
					stateChange(State.found);
					// Connecting and stopping the scan both run on the main thread, not on the
					// scan callback's thread. Only the first sighting connects.
					handlerUI.post(new Runnable() {
						@Override
						public void run() {
							if (gatt == null) {
								connect(device);
							}
							mBluetoothAdapter.stopLeScan(scanCallback);
						}
					});
				}
			}
		};
		mBluetoothAdapter.startLeScan(scanCallback);
	}

	private void connect(BluetoothDevice device) {
		// autoConnect is false, so this is a direct connection attempt. The GATT callbacks below
		// run off the main thread, hence the posts to handlerUI.
		gatt = device.connectGatt(ct, false, new BluetoothGattCallback() {
			public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
				Log.d(TAG, "onConnectionStateChange----------" + status + "," + newState);
				if (newState == BluetoothGatt.STATE_CONNECTED) {
					stateChange(State.connect);
					// Services must be discovered before getService below can find the
					// blood-pressure service.
					gatt.discoverServices();
				} else if (newState == BluetoothGatt.STATE_DISCONNECTED) {
					stateChange(State.disconnect);
					ILog.y("disconnect...中断..." + status + "," + newState);
				}
			};

			public void onServicesDiscovered(BluetoothGatt gatt, int status) {
				Log.d(TAG, "onServicesDiscovered----------" + status);
				// service=00001810-0000-1000-8000-00805f9b34fb
				// Characteristic=00002A35-0000-1000-8000-00805f9b34fb
				// Descriptor=00002902-0000-1000-8000-00805f9b34fb
				if (status == BluetoothGatt.GATT_SUCCESS) {
					BluetoothGattService gattService = gatt.getService(UUID.fromString("00001810-0000-1000-8000-00805f9b34fb"));
					if (gattService != null) {
						BluetoothGattCharacteristic characteristic = gattService.getCharacteristic(UUID
								.fromString("00002A35-0000-1000-8000-00805f9b34fb"));
						if (characteristic != null) {
							Log.d(TAG, gattService.getUuid() + "----------" + characteristic.getUuid());
							// Enabling locally only routes updates to this client; the descriptor
							// write below asks the cuff itself to send them.
							boolean flag = gatt.setCharacteristicNotification(characteristic, true);
							Log.d(TAG, "setCharacteristicNotification----------" + flag);
							BluetoothGattDescriptor descriptor = characteristic.getDescriptor(UUID
									.fromString("00002902-0000-1000-8000-00805f9b34fb"));
							if (descriptor != null) {
								// The measurement characteristic uses indications, not plain
								// notifications, so the indication value is written.
								descriptor.setValue(BluetoothGattDescriptor.ENABLE_INDICATION_VALUE);
								gatt.writeDescriptor(descriptor);
								// monitor is reported once the write is issued; the result of
								// writeDescriptor is not checked.
								stateChange(State.monitor);
							}
						}
					}
				}
			}

			public void onCharacteristicChanged(BluetoothGatt gatt, final BluetoothGattCharacteristic characteristic) {
				// notify is posted for every incoming value, ahead of the reading itself.
				stateChange(State.notify);
				final byte[] data = characteristic.getValue();
				Log.d(TAG, "onCharacteristicChanged----------" + byte2hex(data));
				handlerUI.post(new Runnable() {
					public void run() {
						// Each value is a single byte masked to 0..255. A value shorter than 15
						// bytes throws on the main thread when this runs. 0x2A35 carries the
						// systolic value at byte 1 and the diastolic at byte 3.
						callback.onDataNotify(data[1] & 0xFF, data[3] & 0xFF, data[14] & 0xFF);
					};
				});
				super.onCharacteristicChanged(gatt, characteristic);
			};
		});
	}

	/**
	 * Writes each byte as two lowercase hex digits after a space, so {0x1E, 0x05} becomes " 1e
	 * 05"; only log lines use it.
	 */
	private static String byte2hex(byte[] buffer) {
		String hex = "";
		for (int i = 0; i < buffer.length; i++) {
			String temp = Integer.toHexString(buffer[i] & 0xFF);
			if (temp.length() == 1) {
				temp = "0" + temp;
			}
			hex = hex + " " + temp;
		}
		return hex;
	}

	/**
	 * Because it posts rather than calls, the Callback sees every state on the main thread, in
	 * posting order.
	 */
	private void stateChange(final State state) {
		handlerUI.post(new Runnable() {
			public void run() {
				callback.onStateChange(state);
			}
		});
	}

	/**
	 * Each step is skipped if its object was never created. Clearing gatt lets a later start
	 * connect again, since the scan runnable connects only while gatt is null.
	 */
	public void disconnect() {
		if (mBluetoothAdapter != null) {
			mBluetoothAdapter.stopLeScan(scanCallback);
		}
		if (gatt != null) {
			gatt.disconnect();
			gatt.close();
			gatt = null;
		}
	}
}
