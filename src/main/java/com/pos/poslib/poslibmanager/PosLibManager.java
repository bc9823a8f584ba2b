package com.pos.poslib.poslibmanager;

import android.content.Context;

import com.pos.poslib.cache.ActiveEcrCache;
import com.pos.poslib.cache.EcrCache;
import com.pos.poslib.callback.ComEventListener;
import com.pos.poslib.callback.ScanDeviceListener;
import com.pos.poslib.callback.TransactionListener;
import com.pos.poslib.comm.BluetoothManager;
import com.pos.poslib.comm.ComStatusCheck;
import com.pos.poslib.comm.PerformTransaction;
import com.pos.poslib.constants.Constants;
import com.pos.poslib.devicediscovery.UdpDiscovery;
import com.pos.poslib.enums.ErrorEnumeration;
import com.pos.poslib.logger.Logger;
import com.pos.poslib.model.ConfigData;
import com.pos.poslib.servicemanager.PosLibServiceManager;

/**
 * This class is used as the manager API to perfom different actions, doTransaction, scan device, save configuration , set configuration details etc */

public class PosLibManager extends PosLibServiceManager {

    /**
     * Shared instance, created lazily by getInstance.
     */
    public static PosLibServiceManager instance;

    public static final Logger logger = Logger.getNewLogger(PosLibManager.class.getName());

    /**
     * This method is to get the instance of the POS library
     * @return POS library instance
     */
    public static PosLibServiceManager getInstance() {
        // Built on the first call; while instance stays non-null, every call returns that same
        // object.
        if (instance == null) {
            logger.info("Creating a new instance of PosLibManager");
            instance = new PosLibManager();
        }
        return instance;
    }

    /*
    This method performs the scan online devices
     */
    @Override
    public void scanOnlinePOSDevice(ScanDeviceListener scanDeviceListener,Context context) {
        logger.debug("Entering scanOnlinePOSDevice()");
        // Marks the library busy before the scan starts. Unlike testTCP and testBT, this method
        // does not set it back to idle.
        EcrCache.getInstance().setAppIdle(false);
        logger.info("Initiating scan for online POS devices");
        new UdpDiscovery().scanOnlineDevice(scanDeviceListener,context);
        logger.debug("Exiting scanOnlinePOSDevice()");
    }

    @Override
    public void scanBTDevice(ScanDeviceListener scanDeviceListener,Context context) {
        logger.debug("Entering scanBTDevice()");
        // Lists already-paired devices only, through the BluetoothManager singleton.
        EcrCache.getInstance().setAppIdle(false);
        logger.info("Initiating scan for BT Paired devices");
        BluetoothManager.getBtInstance().listPairedDevices(scanDeviceListener,context);
        logger.debug("Exiting scanBTDevice()");
    }

    /*
    This method is to set the configuration data to the POS library
     */
    @Override
    public int setConfiguration(ConfigData configData,Context context) {
        // Returns the int result of SavaConfigData.saveConfiguration unchanged.
        return SavaConfigData.saveConfiguration(configData,context);
    }

    /*
    This method is to get the configuration from the POS library */
    @Override
    public int getConfiguration(ConfigData configData) {
        logger.debug("Entering getConfiguration()");
        // Passes the caller's ConfigData through; the returned code comes straight from
        // SavaConfigData.
        return SavaConfigData.getConfiguration(configData);
    }

    /*
    This method performs the transaction
     */
    @Override
    public void doTransaction(Context appContext, String posReqData, int transactionType, TransactionListener transactionListener) {
        logger.debug("Entering doTransaction()");
        EcrCache.getInstance().setAppIdle(false);
        // clean() runs before the two setters so they write into the reset cache. Keep this order.
        ActiveEcrCache.clean();
        // This overload takes its timeout and retry count from the configured values in EcrCache.
        ActiveEcrCache.getInstance().setConnectionTimeOut(EcrCache.getInstance().getConnectionTimeOut());
        ActiveEcrCache.getInstance().setConnectionRetries(EcrCache.getInstance().getRetryCount());
        PerformTransaction performTransaction = new PerformTransaction();
        performTransaction.processTransaction(appContext, posReqData, transactionType, transactionListener);
    }

    /*
    Do transaction API used for sending the posData with different connection time out and retry counts
     */
    @Override
    public void doTransaction(Context appContext, String posReqData, int connectionTimeOut, int retryCount, int transactionType, TransactionListener transactionListener) {
        EcrCache.getInstance().setAppIdle(false);
        ActiveEcrCache.clean();
        // Caller-supplied values apply only to this transaction; the values configured in EcrCache
        // are left unchanged.
        ActiveEcrCache.getInstance().setConnectionTimeOut(connectionTimeOut);
        ActiveEcrCache.getInstance().setConnectionRetries(retryCount);
        PerformTransaction performTransaction = new PerformTransaction();
        logger.info("Initiating a transaction of type :  " +transactionType);
        performTransaction.processTransaction(appContext, posReqData, transactionType, transactionListener);
        logger.debug("Exiting doTransaction()");
    }

    @Override
    public String getPosLibVersion(){
        // Hard-coded version string returned to callers.
        return "1.2";
    }

    /**
     * This method is called to initialize the POS library
     * @param context application context
     * @return true if library is initialized
     */
    @Override
    public boolean posLibInitialize(Context context){
        logger.debug("Entering posLibInitialize()");
        // A null context returns false and leaves EcrCache neither initialized nor flagged.
        if(null != context) {
            EcrCache.getInstance().init(context);
            // Set only after init returns, so the flag is never raised before the cache is set up.
            EcrCache.getInstance().setLibInitialized(true);
            logger.info("POS library initialized successfully");
        } else {
            ErrorEnumeration errorEnumeration = ErrorEnumeration.INIT_POSLIB;
            logger.error(errorEnumeration.getErrorMessage(), errorEnumeration.getErrorCode());
            logger.debug("Exiting posLibInitialize()");
            return false;
        }
        logger.debug("Exiting posLibInitialize()");
        return true;
    }

    /**
     * This method is used for the POS lib to check for TCP com status test
     * @param ipAddress key IP address
     * @param portNumber port number
     * @return true if success
     */
    @Override
    public boolean testTCP(String ipAddress, String portNumber){
        logger.debug("Entering testTCP()");
        EcrCache.getInstance().setAppIdle(false);
        // comTest receives only a mode number, so the target goes into EcrCache first. It stays
        // there after the test.
        EcrCache.getInstance().setTcpIp(ipAddress);
        EcrCache.getInstance().setTcpPort(portNumber);
        // 1 selects TCP communication
        boolean isAlive = PerformTransaction.comTest(Constants.TCP_IP);
        // Set back to idle once the test returns, whether it succeeded or not.
        EcrCache.getInstance().setAppIdle(true);
        logger.debug("Exiting testTCP()");
        return isAlive;
    }

    /**
     * This method is used to perform BT com test
     * @param ssid bt device ssid
     * @return true if success else false
     */
    @Override
    public boolean testBT(String ssid) {
        logger.debug("Entering testBT()");
        EcrCache.getInstance().setAppIdle(false);
        // Stored before comTest(2) for the same reason as in testTCP, and it also stays after the
        // test.
        EcrCache.getInstance().setBTSsid(ssid);
        // 2 selects Bluetooth communication
        boolean isAlive = PerformTransaction.comTest(Constants.BT);
        EcrCache.getInstance().setAppIdle(true);
        logger.debug("Exiting testBT()");
        return isAlive;
    }

    /**
     * This method is used to perform com check on TCP/IP mode
     * @param ecrListener ecr listener
     * @param context app context
     * @param timeInterval time interval of the com check
     */
    @Override
    public void checkTcpComStatus(ComEventListener ecrListener, Context context,int timeInterval) {
        // A new ComStatusCheck is created on every call, and timeInterval is passed through
        // without checks.
        new ComStatusCheck().initTcpComCheckTimer(context,ecrListener,timeInterval);
    }

    /**
     * This method is used to perform com check on Bluetooth mode
     * @param ecrListener ecr listener
     * @param context app context
     * @param timeInterval time interval of the com check
     */
    @Override
    public void checkBtComStatus(ComEventListener ecrListener,Context context ,int timeInterval) {
        // Unlike the TCP check, the context is not passed on for the Bluetooth check.
        new ComStatusCheck().initBtComCheckTimer(ecrListener,timeInterval);
    }
}
