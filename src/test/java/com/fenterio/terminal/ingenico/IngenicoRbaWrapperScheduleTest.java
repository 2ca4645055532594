/*
 * Tests the wrapper's daily-reboot notice and the validation of the TMS update-check time, with
 * the wrapper connected over USB in setUp. A reflective operation listener passes on only the
 * TMS-window callbacks and onUpdateTimeZoneFailed, queuing each one's first argument, or its
 * method name when it has no arguments. Each test then polls that queue with a 5 second limit, so
 * a missing callback gives null instead of a hang.
 */
package com.fenterio.terminal.ingenico;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.fenterio.commerce.ECLCommerceError;
import com.fenterio.commerce.datatype.ECLTime;
import com.fenterio.terminal.ingenico.connectivity.UsbConnectivitySettings;

import java.lang.reflect.Proxy;
import java.util.Calendar;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The wrapper's own rules around the daily reboot: its notice and the TMS check window. */
@RunWith(RobolectricTestRunner.class)
public class IngenicoRbaWrapperScheduleTest {
    private final BlockingQueue<Object> calls = new LinkedBlockingQueue<>();
    private IngenicoRbaWrapper wrapper;

    @Before
    public void connect() throws Exception {
        wrapper = new IngenicoRbaWrapper(null, null, false, null, null, null);
        wrapper.setWrapperOperationListener((IngenicoRbaWrapperOperationListener) Proxy.newProxyInstance(
                getClass().getClassLoader(), new Class<?>[]{IngenicoRbaWrapperOperationListener.class},
                (proxy, method, args) -> {
                    if (method.getName().startsWith("onSetTmsUpdateCheckTimeWindow") || method.getName().equals("onUpdateTimeZoneFailed")) {
                        // For example, a completion callback with no arguments queues its name,
                        // while a callback given an error queues that error.
                        // rejectsAnInvalidTmsCheckTime then casts the queued error to
                        // ECLCommerceError.
                        calls.add(args == null ? method.getName() : args[0]);
                    }
                    return null;
                }));
        assertTrue(wrapper.connect(new UsbConnectivitySettings(true)));
    }

    @After
    public void disconnect() {
        wrapper.disconnect();
    }

    @Test
    public void announcesTheNextDailyReboot() throws Exception {
        wrapper.setDailyRebootNotificationListener(new IngenicoRbaWrapperDailyRebootNotificationListener() {
            @Override
            public void onCardReaderWillPerformDailyReboot(long rebootTimeMilliseconds) {
                calls.add(rebootTimeMilliseconds);
            }

            @Override
            public void onCardReaderWillReconnect() {
            }
        });
        // Notifications are started before the window is set and before the reader is marked
        // initialized.
        wrapper.startScheduledNotificationsForInitializedCardReader();
        // the reboot within the notice time: announced at once, with its time
        if (Calendar.getInstance().get(Calendar.SECOND) >= 55) {
            Thread.sleep(6000); // not at a minute's end: the reboot must still be ahead when announced
        }
        // The expected reboot time is the start of the next minute. For example, at 10:15:20 it is
        // 10:16:00.000.
        Calendar reboot = Calendar.getInstance();
        reboot.add(Calendar.MINUTE, 1);
        reboot.set(Calendar.SECOND, 0);
        reboot.set(Calendar.MILLISECOND, 0);
        // The reboot minute is given as the start of the TMS check window. The announcement
        // checked below has to carry exactly this time.
        wrapper.setTmsUpdateCheckTimeWindow(new ECLTime(reboot.get(Calendar.HOUR_OF_DAY), reboot.get(Calendar.MINUTE)), 30);
        assertEquals("onSetTmsUpdateCheckTimeWindowComplete", calls.poll(5, TimeUnit.SECONDS));
        // The announcement comes only after readerInitialized, so this call has to follow the
        // window being set.
        wrapper.readerInitialized();
        assertEquals(reboot.getTimeInMillis(), calls.poll(5, TimeUnit.SECONDS));
    }

    @Test
    public void rejectsAnInvalidTmsCheckTime() throws Exception {
        // Hour 24 is outside 0 to 23. It must be rejected through the listener with the
        // invalid-time code, not through an exception.
        wrapper.setTmsUpdateCheckTimeWindow(new ECLTime(24, 0), 30);
        assertEquals(ECLCommerceError.Codes.ECLCardReaderTmsUpdateCheckTimeInvalid,
                ((ECLCommerceError) calls.poll(5, TimeUnit.SECONDS)).getCode());
    }
}
