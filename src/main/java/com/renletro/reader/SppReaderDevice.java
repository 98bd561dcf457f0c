/*
 * Wraps an SPP Bluetooth POS handler. The constructor wires the handler and its Settings, then
 * starts a BTReceiver whose discoveries arrive through onDeviceFound. connect(mac) then picks a
 * recorded device by address, and reset and sendApdu drive the card through Settings.
 */
package com.renletro.reader;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.util.Log;

import com.imagpay.Settings;
import com.imagpay.spp.BTReceiver;
import com.imagpay.spp.SppHandler;
import com.imagpay.spp.SppListener;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class SppReaderDevice implements SppListener {
	private SppHandler sppHandler;
	private BTReceiver receiver;
	private Settings settings;
	private boolean resetOk;		//设备是否已经打上电
	private boolean connected;		//蓝牙POS是否已经连接
	/**
	 * Devices reported by the receiver, in discovery order; duplicates are not filtered.
	 */
	private List devices;
	
	private String tag = this.getClass().getName();
	
	public SppReaderDevice(Context context) {
		this.connected=false;
		this.resetOk=false;	
		this.devices = new ArrayList();
		sppHandler = new SppHandler(context);
		sppHandler.setShowAPDU(true);
		sppHandler.setBlueTooth(true);
		sppHandler.addSppListener(this);
        settings = new Settings(sppHandler);
        receiver = new BTReceiver(context);
        receiver.addSppListener(this);
        receiver.registerReceiver();
        receiver.setNeedsPin(true);
        receiver.start();
	}
	
	private BluetoothDevice findDevice(String mac) {
		if (devices != null && devices.size() > 0) {
			for (Iterator iterator = devices.iterator(); iterator.hasNext();) {
				BluetoothDevice device = (BluetoothDevice)iterator.next();
				// Only the device address is upper-cased, so mac must already be upper case to
				// match; no match returns null.
				if (device.getAddress().toUpperCase().equals(mac)) {
					return device;
				}
			}
		}
		return null;
	}
	
	public boolean reset() {
		// The 500 ms pause runs after the reset whatever its result.
		this.resetOk = this.settings.writeICReset();
		try {
			Thread.sleep(500);
		} catch (InterruptedException e1) {
			e1.printStackTrace();
		}
		return this.resetOk;
	}
	
	public boolean connect(String mac) {
		BluetoothDevice device=findDevice(mac);
		this.connected=this.sppHandler.connect(device);
		Log.d(tag, "连接蓝牙POS:"+this.connected);
		return this.connected;
	}
	
	public String sendApdu(String apdu) {
		String res="";
		try {
			StringBuffer sb = new StringBuffer();
			// Inserts a space after every second character, e.g. 00A4 becomes "00 A4 " with a
			// trailing space.
			for (int i = 0; i < apdu.length(); i++) {
				sb.append(apdu.charAt(i));
				if(i>0 && (i-1)%2==0) sb.append(" ");
			}
			apdu=sb.toString();
			res=this.settings.getDataWithAPDU(apdu);
			// Drops the first two characters of the reply; if an exception occurs, the last value
			// assigned to res is returned.
			res=res.substring(2);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return res;
	}
	
	/** The receiver found a POS: kept for connect(mac). */
	public void onDeviceFound(BluetoothDevice device) {
		devices.add(device);
	}
	
	public void cleanup() {
		
	}
	
	public void stop() {

	}

}
