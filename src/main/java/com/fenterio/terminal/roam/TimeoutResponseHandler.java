/*
 * Wraps a DeviceResponseHandler so that only the first of three outcomes reaches it. The outcomes
 * are the device's own response, a synthetic ReaderTimeout error after timeoutSeconds, or a
 * synthetic CardReaderNotConnected error on disconnect. Construction registers the wrapper as a
 * connection listener and posts the timeout on a shared Handler. claimResponse is the single gate
 * on each path: it marks the request answered, cancels the pending timeout and unregisters the
 * listener. Progress updates bypass the gate, and any Command given is copied into synthetic
 * responses.
 */
package com.fenterio.terminal.roam;

import com.fenterio.commerce.datatype.logging.CommerceLogger;
import com.fenterio.terminal.roam.ConnectivitySettings.ConnectivityType;
import com.fenterio.terminal.roam.connectivity.DeviceConnectionStatusHandler;
import com.fenterio.terminal.roam.connectivity.RuaDeviceStatusHandler;
import com.valnetia.roamreaderunifiedapi.callback.DeviceResponseHandler;
import com.valnetia.roamreaderunifiedapi.constants.Command;
import com.valnetia.roamreaderunifiedapi.constants.ErrorCode;
import com.valnetia.roamreaderunifiedapi.constants.Parameter;
import com.valnetia.roamreaderunifiedapi.constants.ProgressMessage;
import com.valnetia.roamreaderunifiedapi.constants.ResponseCode;

import nornelin.android.os.AndroidHandler;
import nornelin.os.Handler;

import java.util.HashMap;
import java.util.Map;

public class TimeoutResponseHandler implements DeviceResponseHandler, DeviceConnectionStatusHandler
{
  public static final CommerceLogger logger = CommerceLogger.getLogger(TimeoutResponseHandler.class);

  /**
   * Response timeout in seconds, 62 by default.
   */
  public static int timeoutSeconds = 62;

  /**
   * A single Handler is shared by all RUA timeouts.
   */
  public static Handler handler = null;

  /**
   * Non-null only while a timeout is pending; cleared when the task runs or is cancelled, so
   * claimResponse cancels at most once.
   */
  public Runnable timeoutTask = null;

  public final DeviceResponseHandler responseHandler;
  public final RuaDeviceStatusHandler statusHandler;
  public Command command = null;

  /**
   * Set once by claimResponse and never cleared, so a wrapper serves exactly one request.
   */
  public boolean responded = false;

  public static void setTimeoutSeconds(final int pTimeoutSeconds) {
    timeoutSeconds = pTimeoutSeconds;
  }

  public TimeoutResponseHandler(final DeviceResponseHandler pResponseHandler,
                         final RuaDeviceStatusHandler pStatusHandler,
                         final Command pCommand)
  {
    super();
    responseHandler = pResponseHandler;
    statusHandler = pStatusHandler;
    command = pCommand;

    // Registered before the timeout is posted, so a disconnect during the wait is reported as
    // CardReaderNotConnected.
    pStatusHandler.addRuaWrapperConnectionListener(this);

    scheduleTimeout();
  }

  /**
   * Without a command, synthetic error responses carry no Parameter.Command entry.
   */
  public TimeoutResponseHandler(final DeviceResponseHandler pResponseHandler,
                         final RuaDeviceStatusHandler pStatusHandler)
  {
    super();
    responseHandler = pResponseHandler;
    statusHandler = pStatusHandler;
    pStatusHandler.addRuaWrapperConnectionListener(this);

    scheduleTimeout();
  }

  public void scheduleTimeout() {
    // The first wrapper to schedule creates the shared handler, and later wrappers reuse it.
    if (handler == null) {
      handler = new AndroidHandler();
    }

    // The static value is read here once, so setTimeoutSeconds affects only wrappers built
    // afterwards; the default of 62 gives 62000 ms.
    final long timeoutMilliseconds = timeoutSeconds * 1000;

    timeoutTask = this::onTimeout;

    handler.postDelayed(timeoutTask, timeoutMilliseconds);
  }

  public final void onTimeout()
  {
    // Must make sure we don't try to cancel when not needed.
    synchronized (this) {
      // Uses the same lock as claimResponse, so claiming below will not try to cancel the task
      // that is already running.
      timeoutTask = null;
    }

    // Does nothing if the device answered or disconnected first.
    if (!claimResponse()) {
      return;
    }

    logger.error("timeout for response");

    final Map<Parameter, Object> parameters = new HashMap<>();
    if (command != null) {
      parameters.put(Parameter.Command, command);
    }
    parameters.put(Parameter.ResponseCode, ResponseCode.Error);
    parameters.put(Parameter.ErrorCode, ErrorCode.ReaderTimeout);

    // The receiver gets an ordinary error map and cannot tell it apart from a reader error except
    // by ErrorCode.ReaderTimeout.
    responseHandler.onResponse(parameters);
  }

  @Override
  public void onConnected(final ConnectivityType pConnectivityType)
  {
    // Do Nothing.
  }

  @Override
  public void onDisconnected(final ConnectivityType pConnectivityType)
  {
    if (!claimResponse()) {
      return;
    }

    final Map<Parameter, Object> parameters = new HashMap<>();
    if (command != null) {
      parameters.put(Parameter.Command, command);
    }

    logger.error("onDisconnected for response");

    parameters.put(Parameter.ResponseCode, ResponseCode.Error);
    parameters.put(Parameter.ErrorCode, ErrorCode.CardReaderNotConnected);

    responseHandler.onResponse(parameters);
  }

  @Override
  public void onError(final String pErrorMessage, final ConnectivityType pConnectivityType)
  {
    // Do Nothing.
  }

  /**
   * Forwarded without claiming, so progress updates pass through both before and after the final
   * response.
   */
  @Override
  public void onProgress(final ProgressMessage progressMessage, final String message) {
    responseHandler.onProgress(progressMessage, message);
  }

  @Override
  public void onResponse(final Map<Parameter, Object> parameters) {
    if (!claimResponse()) {
      return;
    }

    responseHandler.onResponse(parameters);
  }

  /**
   * Synchronized so that the timeout, disconnect and device callbacks cannot all win. The first
   * caller flips responded and does the cleanup; every later caller gets false.
   */
  public final synchronized boolean claimResponse() {
    if (responded) {
      return false;
    }

    responded = true;

    // Must make sure we don't try to cancel when not needed.
    if (timeoutTask != null) {
      handler.cancel(timeoutTask);
      timeoutTask = null;
    }

    statusHandler.removeRuaWrapperConnectionListener(this);

    return true;
  }

}
