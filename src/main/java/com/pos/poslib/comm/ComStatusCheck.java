/*
 * Runs repeating reachability checks for the TCP and Bluetooth links to the payment app, each
 * driven by an Android CountDownTimer that serves as a one-shot delay. When a timer finishes, the
 * check runs only if EcrCache reports the app idle and the first priority does not contain "App";
 * otherwise the same timer restarts for a full new period. Each failure path restarts its timer
 * before emitting a ComEventListener event. The success path hands this instance to a status
 * listener and does not restart the timer itself.
 */
package com.pos.poslib.comm;

import android.content.Context;
import android.os.CountDownTimer;

import com.pos.poslib.cache.EcrCache;
import com.pos.poslib.callback.ComEventListener;
import com.pos.poslib.constants.Constants;
import com.pos.poslib.logger.Logger;

import java.io.IOException;
import java.net.InetAddress;

public class ComStatusCheck
{
    public static Logger logger = Logger.getNewLogger(ComStatusCheck.class.getName());
    /**
     * Both timers stay null until their init method runs; until then the restart methods only log.
     */
    public CountDownTimer btTimer;
    public CountDownTimer tcpTimer;

    public void initTcpComCheckTimer(final Context context, final ComEventListener comEventListener, int timeInterval) {
        logger.debug("Entering initTcpComCheckTimer()");
        // Intervals at or below Constants.CHECK_STATUS_TIME_INTERVAL are raised to it, so a zero
        // or negative input still gives that minimum period.
        long millisSecs = timeInterval * 1000L;
        if (timeInterval <= Constants.CHECK_STATUS_TIME_INTERVAL) {
            millisSecs = Constants.CHECK_STATUS_TIME_INTERVAL * 1000L;
        }
        // onTick is empty, so the one-second tick only sets CountDownTimer's schedule; all the
        // work happens in onFinish.
        long interval = 1000;
        tcpTimer = new CountDownTimer(millisSecs, interval) {
            public void onTick(long millisUntilFinished) {
            }

            public void onFinish() {
                logger.info("in initComCheckTimer on timer finished");
                if ( (EcrCache.getInstance().isAppIdle())&&(!EcrCache.getInstance().getFirstPriority().contains("App"))) {
                    logger.info("Starting new thread to check TCP and Bluetooth status");
                    // The TCP check pings the host and blocks while doing so, so it runs on its
                    // own thread rather than on the thread that delivers timer callbacks.
                    Thread tcpThread = new Thread(() -> {
                        checkTcpStatus(context, comEventListener);
                     });
                    tcpThread.start();
                } else {
                    logger.info("in initComCheckTimer on timer finished app not idle");
                    // Calling cancel and then start restarts the countdown from its full duration.
                    tcpTimer.cancel();
                    tcpTimer.start();
                }
            }

            private void checkTcpStatus(Context context, ComEventListener comEventListener) {
                logger.info("in checkTcpStatus");
                // The check runs when fallback is allowed or TCP is the first priority; otherwise
                // the timer restarts with no event.
                if ((EcrCache.getInstance().isFallbackAllowed())
                        || (EcrCache.getInstance().getFirstPriority().contains("TCP"))) {
                    // An IP of three characters or fewer counts as not configured.
                    if ((EcrCache.getInstance().getTcpIp() != null) && (EcrCache.getInstance().getTcpIp().length() > 3)) {
                        if ((EcrCache.getInstance().getTcpPort() != null) && (EcrCache.getInstance().getTcpPort().length() > 0)) {
                            boolean isTcpOnline = isDeviceReachable(EcrCache.getInstance().getTcpIp());
                            if (isTcpOnline) {
                                PerformTransaction performTransaction = new PerformTransaction();
                                // This is the one path that does not restart the timer here; it is
                                // left to TcpStatusListener.
                                performTransaction.tcpPaymentAppStatus(context, new TcpStatusListener(ComStatusCheck.this, comEventListener));
                            } else {
                                restartTcpTimer();
                                // TCP device not reachable
                                comEventListener.onEvent(Constants.TCP_DOWN);
                            }
                        } else {
                            restartTcpTimer();
                            // TCP port empty
                            comEventListener.onEvent(Constants.TCP_PORT_NOT_CONFIGURED);
                        }
                    } else {
                        restartTcpTimer();
                        // TCP device IP empty
                        comEventListener.onEvent(Constants.TCP_IP_NOT_CONFIGURED);
                    }
                }
                else {
                    restartTcpTimer();
                }
            }
        }.start();
    }

    public void initBtComCheckTimer(final ComEventListener comEventListener, int timeInterval) {
        logger.debug("Entering initBtComCheckTimer()");
        long millisSecs = timeInterval * 1000L;
        if (timeInterval <= Constants.CHECK_STATUS_TIME_INTERVAL) {
            millisSecs = Constants.CHECK_STATUS_TIME_INTERVAL * 1000L;
        }
        long interval = 1000;
        btTimer = new CountDownTimer(millisSecs, interval) {
            public void onTick(long millisUntilFinished) {
            }

            public void onFinish() {
                logger.info("in initBtComCheckTimer on timer finished");
                if ( (EcrCache.getInstance().isAppIdle())&&(!EcrCache.getInstance().getFirstPriority().contains("App"))) {
                    logger.info("Starting new thread to check TCP and Bluetooth status");
                    // Unlike the TCP check, the Bluetooth check runs directly on the timer's
                    // callback thread.
                    checkBtStatus(comEventListener);
                } else {
                    logger.info("in initBtComCheckTimer on timer finished app not idle");
                    btTimer.cancel();
                    btTimer.start();
                }
            }
        }.start();
    }

    private boolean isDeviceReachable(String ipAddress) {
        logger.info("in isDeviceReachable");
        boolean isDeviceReachable = false;
        try {
            // A failed name lookup is treated like an unreachable host: UnknownHostException is an
            // IOException, so the result stays false.
            InetAddress inetAddress = InetAddress.getByName(ipAddress);
            // PING_TIMEOUT is in seconds and is converted to milliseconds for isReachable.
            boolean reachable = inetAddress.isReachable(Constants.PING_TIMEOUT * 1000);
            if (reachable) {
                logger.info("in isDeviceReachable Device is up and reachable");
                isDeviceReachable = true;
            } else {
                logger.info("in isDeviceReachable Device is not reachable");
            }
        } catch (IOException ioException) {
            logger.severe("isDeviceReachable IOException : ", ioException);
        }
        return isDeviceReachable;
    }

    private void checkBtStatus(ComEventListener comEventListener) {
        logger.debug("Entering checkBtStatus()");
        if ((EcrCache.getInstance().isFallbackAllowed())
                || (EcrCache.getInstance().getFirstPriority().contains("BT"))) {
            // A null or empty Bluetooth address emits BT_SSID_NOT_CONFIGURED once per period until
            // an address is set.
            if ((EcrCache.getInstance().getBTSsid() != null) && (EcrCache.getInstance().getBTSsid().length() > 0)) {
                PerformTransaction performTransaction = new PerformTransaction();
                // As with TCP, restarting the timer on this path is left to BtStatusListener.
                performTransaction.btPaymentAppStatus(new BtStatusListener(this, comEventListener));
            } else {
                restartBtTimer();
                // BT device name empty
                comEventListener.onEvent(Constants.BT_SSID_NOT_CONFIGURED);
            }
        }  else {
            restartBtTimer();
        }
    }

    /**
     * Called from the failure paths above. It is public, so the status listeners holding this
     * instance can also call it.
     */
    public final void restartTcpTimer() {
        logger.debug("Entering restartTcpTimer()");
        if (tcpTimer != null) {
            tcpTimer.cancel();
            tcpTimer.start();
        }
        logger.info("Restarting Tcp Timer");
    }

    /**
     * Does for the Bluetooth timer what restartTcpTimer does for the TCP timer.
     */
    public final void restartBtTimer() {
        logger.debug("Entering restartTcpTimer()");
        if (btTimer != null) {
            btTimer.cancel();
            btTimer.start();
        }
        logger.info("Restarting Bluetooth Timer");
    }
}
