/*
 * Overrides P's layout and print to send pages over USB instead of Bluetooth, while P's background
 * thread, setting lookup and result handling stay the same. It scans for a device, requests
 * permission, opens it, then renders each PDF page and sends it as P does. The finally block
 * closes USB even when an exception is thrown.
 */
package com.zaltefen.ydzf.henan.jysb;

import android.graphics.Bitmap;

import com.zaltefen.ydzf.henan.jysb.model.PrintConfig;
import com.zaltefen.ydzf.henan.jysb.printer.PrintPDF;
import com.zaltefen.ydzf.henan.jysb.printer.SmartPrintPDF;
import com.fendario.print.usb;

/**
 * 其它打印设备：按打印设置把 PDF 的每一页经 USB 发往打印机
 */
public class OtherPrinter extends P {

	usb device;

	@Override
	int layout() {
		return R.layout.view_otherprinter;
	}

	@Override
	String print(String pdf, PrintConfig config) throws Exception {
		device = new usb(this);
		try {
			if (!device.ScannUSB()) {
				return "未找到USB打印机";
			}
			device.OpenPrenission();
			device.OPenUSB();
			SmartPrintPDF printer = new SmartPrintPDF(device);
			PrintPDF doc = new PrintPDF(pdf);
			for (int i = 0; i < doc.getTotalNum(); i++) {
				Bitmap page = doc.getPage(i);
				for (int j = 0; j < config.PAGE_SIZE; j++) {
					// Copy j=0 uses MARGIN_TOP; later copies use MARGIN_TOP_2.
					doc.pic2printdata(printer, page, config.MARGIN_LEFT, j == 0 ? config.MARGIN_TOP : config.MARGIN_TOP_2);
				}
			}
		} finally {
			device.CloseUSB();
		}
		return null;
	}
}
