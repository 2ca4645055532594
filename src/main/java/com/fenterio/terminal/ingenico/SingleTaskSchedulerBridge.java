package com.fenterio.terminal.ingenico;

import com.fenterio.commerce.csdkutility.SchedulerListener;

/**
 * Forwards every call unchanged to the shared csdkutility scheduler instance, so all bridge
 * objects drive one scheduler.
 */
class SingleTaskSchedulerBridge implements SingleTaskSchedulerManager {
    @Override
    public boolean initializeScheduler(String s, SchedulerListener schedulerListener) {
        return com.fenterio.commerce.csdkutility.SingleTaskSchedulerManager.INSTANCE.initializeScheduler(s, schedulerListener);
    }

    @Override
    public boolean scheduleTask(String s, int i) {
        return com.fenterio.commerce.csdkutility.SingleTaskSchedulerManager.INSTANCE.scheduleTask(s, i);
    }

    @Override
    public boolean cancelTask(String s) {
        return com.fenterio.commerce.csdkutility.SingleTaskSchedulerManager.INSTANCE.cancelTask(s);
    }
}
