/*
 * Schedules, cancels and sets up named delayed tasks, and each call returns whether it succeeded.
 */
package com.fenterio.terminal.ingenico;

import com.fenterio.commerce.csdkutility.SchedulerListener;

public interface SingleTaskSchedulerManager {
   boolean scheduleTask(String taskName, int delaySeconds);

   boolean cancelTask(String taskName);

   boolean initializeScheduler(String schedulerName, SchedulerListener listener);
}
