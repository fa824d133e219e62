/*
 * Wraps Android USB host access to one device. The constructor gets UsbManager, builds the
 * permission PendingIntent and registers mUsbReceiver. Callers then run ScannUSB to pick
 * usbDevice, OpenPrenission, and OPenUSB to open the connection and take interface 0's endpoints.
 * Only after that can the read and write methods use connection, and CloseUSB unregisters the
 * receiver.
 */
package com.fendario.print;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.util.Log;

import java.util.HashMap;

public class usb {
	
	private Activity activity = null;
	private static final String ACTION_USB_PERMISSION = "com.android.example.USB_PERMISSION";
	private UsbManager usbManager;
	private PendingIntent pendingIntent;
	private UsbInterface usbInterface;
	private UsbDeviceConnection connection;
	private UsbDevice usbDevice;
	private UsbEndpoint inEndpoint;
	private UsbEndpoint outEndpoint;
	private boolean usb_flag=false;
	public usb(Activity activit)
	{
		activity=activit;
		usbManager = (UsbManager) activity.getSystemService(Context.USB_SERVICE);
		// The broadcast carrying ACTION_USB_PERMISSION is sent when the user answers
		// requestPermission, and the filter below routes it to mUsbReceiver.
		pendingIntent = PendingIntent.getBroadcast(activity, 0,new Intent(ACTION_USB_PERMISSION), 0);
		IntentFilter filter = new IntentFilter(ACTION_USB_PERMISSION);
		activity.registerReceiver(mUsbReceiver, filter);
		
	}
	public boolean ScannUSB()
	{
		HashMap<String,UsbDevice> deviceList=usbManager.getDeviceList();
		for(UsbDevice device : deviceList.values()) {
			// The first device matching either vendor ID wins; with no match usbDevice keeps its
			// previous value.
			if(2237==device.getVendorId()||8401==device.getVendorId())
			{
				usbDevice=device;
				return true;
			}
		}
		return false;
	}

	public  boolean OpenPrenission()
	{
		// Returns true whether permission is already held or only just requested; the user's
		// answer arrives later in mUsbReceiver.
		if(usbManager.hasPermission(usbDevice))
		{
			return true;
		}
		else
		{
			usbManager.requestPermission(usbDevice, pendingIntent);
			return true;
		}
	}
	private  final BroadcastReceiver mUsbReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(final Context context, final Intent intent) {
			final String action = intent.getAction();
			Log.e("action", action);
			if (ACTION_USB_PERMISSION.equals(action)) {
				synchronized (this) {
					// usbDevice is replaced by the broadcast's device whether permission was
					// granted or denied.
					usbDevice = (UsbDevice) intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);
					if (!intent.getBooleanExtra(UsbManager.EXTRA_PERMISSION_GRANTED, false)) {
						Log.d("denied", "permission denied for device " + usbDevice);
					}
				}
			}
		}
	};

	public void OPenUSB()
	{
		connection = usbManager.openDevice(usbDevice);
		usbInterface = usbDevice.getInterface(0);
		// Endpoints are chosen by position, with 0 used for output and 1 for input, not by
		// checking their direction.
		outEndpoint = usbInterface.getEndpoint(0);
		inEndpoint = usbInterface.getEndpoint(1);
		
	}
	protected boolean isUsb_flag() {
		return usb_flag;
	}
	protected void setUsb_flag(boolean usb_flag) {
		this.usb_flag = usb_flag;
	}
	public byte[] USBRead(int ReadType)
	{
		byte[] buff = null;
		// usb_flag changes only through setUsb_flag; while it is false, or for any ReadType other
		// than 0 or 1, null is returned.
		if(usb_flag)
		{
			switch (ReadType) {
			case 0:
				buff=new byte[1];
				// The transfer's return count is ignored, so the buffer may come back partly
				// filled after the 1000 ms timeout.
				connection.controlTransfer(161, 1, 0, 0, buff, 1, 1000);
				break;
			case 1:
				buff=new byte[128];
				connection.controlTransfer(161, 0, 0, 0, buff, 128, 1000);
				
				break;

			default:
				break;
			}
			
		}
		return buff;
	}
	public void CloseUSB()
	{
		// Rescans so the interface is released only while a matching device is still attached.
		if(ScannUSB())
		{
			connection.releaseInterface(usbInterface);
		}
		
		activity.unregisterReceiver(mUsbReceiver);
	}
	public byte[] USBWriteAndRead(byte[] writeData)
	{
		// Force-claims the interface on each call, detaching any kernel driver first.
		connection.claimInterface(usbInterface, true);
		connection.bulkTransfer(outEndpoint, writeData, writeData.length, 3000);
		byte[] buff=new byte[255];
		int cout=connection.bulkTransfer(inEndpoint, buff, buff.length, 3000);
		// With cout of 7, a 7-byte copy is returned; zero or a negative count gives the single
		// byte -1.
		if(cout>0)
		{
			byte[] buff2=new byte[cout];
			for (int i = 0; i < buff2.length; i++) {
				buff2[i]=buff[i];
			}
			return buff2;
		}
		else {
			buff=new byte[1];
			buff[0]=-1;
			return buff;
		}
	}
	public void USBWrite(byte[] writeData)
	{
		connection.claimInterface(usbInterface, true);
		connection.bulkTransfer(outEndpoint, writeData, writeData.length, 3000);
	}
}
