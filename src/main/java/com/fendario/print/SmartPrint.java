/*
 * Opens an RFCOMM socket to a Bluetooth device in the constructor and keeps its output stream.
 * Print_Send writes bytes, sendOver flushes them and close shuts the socket, so the send calls
 * work only between construction and close.
 */
package com.fendario.print;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;

import java.io.IOException;
import java.io.OutputStream;
import java.util.UUID;

/**
 * 得实打印机：打印数据经蓝牙串口（RFCOMM）发往已配对的打印机
 */
public class SmartPrint {

	private static final UUID SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

	private BluetoothSocket socket;
	private OutputStream out;

	public SmartPrint(BluetoothDevice device) throws IOException {
		socket = device.createRfcommSocketToServiceRecord(SPP_UUID);
		try {
			socket.connect();
		} catch (IOException e) {
			// Closes the unconnected socket before rethrowing, so a failed constructor leaves no
			// socket open.
			socket.close();
			throw e;
		}
		out = socket.getOutputStream();
	}

	public void Print_Send(byte[] data) {
		try {
			out.write(data);
		} catch (IOException e) {
			// The write failure is rethrown unchecked, so callers handle no checked exception.
			throw new RuntimeException(e);
		}
	}

	/**
	 * 发送完成
	 */
	public void sendOver() {
		try {
			out.flush();
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}

	public void close() {
		try {
			socket.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
