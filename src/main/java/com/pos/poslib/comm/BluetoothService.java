/*
 * Abstract contract for the Bluetooth transport, implemented by BluetoothManager and handed out
 * through BluetoothManager.getBtInstance.
 */
package com.pos.poslib.comm;

import android.bluetooth.BluetoothSocket;
import android.content.Context;

import com.pos.poslib.callback.ScanDeviceListener;
import com.pos.poslib.callback.TransactionListener;

public abstract class BluetoothService {

	public abstract void initBluetoothAdapter();

	public abstract boolean isBluetoothEnabled();

	public abstract boolean bluetoothComTest();

	/**
	 * Returns an open socket or null; the caller passes it to a send method and then to a receive
	 * method, and the receive method closes it.
	 */
	public abstract BluetoothSocket connectToBluetoothServer();

	public abstract boolean sendBluetoothData(byte[] data, BluetoothSocket btSocket);

	public abstract boolean receiveBluetoothData(TransactionListener transactionListener, BluetoothSocket btSocket);

	public abstract boolean receiveBluetoothCheckStatusData(TransactionListener transactionListener, BluetoothSocket btSocket);

	public abstract boolean checkBluetoothPermission();

	public abstract void listPairedDevices(ScanDeviceListener scanDeviceListener, Context context);

	public abstract void btConnectGatt(String macAddress, Context context);
}
