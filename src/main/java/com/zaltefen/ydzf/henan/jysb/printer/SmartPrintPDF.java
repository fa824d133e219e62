/*
 * Wraps a USB device: Print_Send passes page data straight to USBWrite, and sendOver does nothing.
 */
package com.zaltefen.ydzf.henan.jysb.printer;

import com.fendario.print.usb;

/**
 * 其它打印设备：打印数据经 USB 发往打印机
 */
public class SmartPrintPDF {

	private usb device;

	public SmartPrintPDF(usb device) {
		this.device = device;
	}

	public void Print_Send(byte[] data) {
		device.USBWrite(data);
	}

	/**
	 * 发送完成（USB 每次发送即写出）
	 */
	public void sendOver() {
	}
}
