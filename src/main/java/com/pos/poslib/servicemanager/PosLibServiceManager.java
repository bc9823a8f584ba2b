package com.pos.poslib.servicemanager;

import android.content.Context;

import com.pos.poslib.callback.ComEventListener;
import com.pos.poslib.callback.ScanDeviceListener;
import com.pos.poslib.callback.TransactionListener;
import com.pos.poslib.model.ConfigData;

/**
 * @Class: PosLibServiceManager
 * @Description : Abstract class declaring the PosLib operations: initialization, device scanning,
 * configuration, transactions and communication checks.
 *
 */
public abstract class PosLibServiceManager {

    /**
     * @methodName: getPosLibVersion()
     * @Description : Get the PosLib Version
     */
    public abstract String getPosLibVersion();

    /**
     * @methodName :PosLibInitialize()
     * @param context
     * @description : implementation for the PosLib Initialization
     */
    public abstract boolean posLibInitialize(Context context);

    /**
     * @methodName: scanOnlinePOSDevice()
     * @param scanDeviceListener , context
     * @description : implementation class for ScanOnlineMPOS Device.
     */
    public abstract void scanOnlinePOSDevice(ScanDeviceListener scanDeviceListener, Context context);

    /**
     * @methodName: scanBTDevice()
     * @param scanDeviceListener , context
     * @description : implementation class for scanBTDevice Using Mpos Device.
     */

    public abstract void scanBTDevice(ScanDeviceListener scanDeviceListener, Context context);

    /**
     * @param configData , context
     * @description : Implement the setConfiguration() used to set configuration Data.
     */
    public abstract int setConfiguration(ConfigData configData, Context context);

    /**
     * The int result is not the configuration itself. Any values read come back through the passed
     * ConfigData.
     */
    public abstract int getConfiguration(ConfigData configData);

    /**
     * @param transactionData
     * @param transactionListener , context
     * @description : Implement the transaction Details in this doTransaction.
     */
    public abstract void doTransaction(Context context, String transactionData, int transactionType, TransactionListener transactionListener);

    /**
     * @param transactionData
     * @param transactionListener , connectionTimeOut , retryCount
     * @description : Implement the transaction Details in this doTransaction.
     */
    public abstract void doTransaction(Context context, String transactionData, int connectionTimeOut, int retryCount, int transactionType, TransactionListener transactionListener);

    /**
     * @param ipAddr
     * @param port
     * @description : Tests the TCP connection.
     */
    public abstract boolean testTCP(String ipAddr, String port);

    /**
     * @param btSSID
     * @description : Tests the Bluetooth connection.
     */
    public abstract boolean testBT(String btSSID);

    /**
     * Returns nothing, so any result can reach the caller only through the listener, unlike
     * testBT, which returns a boolean.
     */
    public abstract void checkBtComStatus(ComEventListener listener, Context context, int timeInterval);

    /**
     * Same shape as checkBtComStatus. The outcome is delivered through the listener, not as a
     * return value.
     */
    public abstract void checkTcpComStatus(ComEventListener listener, Context context, int timeInterval);


}
