/*
 * Adapts the library's SingleTaskSchedulerManager singleton to this package's interface of the
 * same name. Each call is forwarded with its arguments, and the boolean result comes back
 * unchanged, so callers depend on the interface rather than the global INSTANCE.
 */
package com.fenterio.terminal.ingenico;

import com.fenterio.commerce.csdkutility.SchedulerListener;

class SingleTaskSchedulerBridge implements SingleTaskSchedulerManager {
    @Override
    public boolean initializeScheduler(String schedulerName, SchedulerListener listener) {
        return com.fenterio.commerce.csdkutility.SingleTaskSchedulerManager.INSTANCE.initializeScheduler(schedulerName, listener);
    }

    @Override
    public boolean scheduleTask(String taskName, int delaySeconds) {
        return com.fenterio.commerce.csdkutility.SingleTaskSchedulerManager.INSTANCE.scheduleTask(taskName, delaySeconds);
    }

    @Override
    public boolean cancelTask(String taskName) {
        return com.fenterio.commerce.csdkutility.SingleTaskSchedulerManager.INSTANCE.cancelTask(taskName);
    }
}
