package com.fenterio.commerce.csdkutility;

/**
 * Told when a task of the scheduler it was registered with comes due.
 */
public interface SchedulerListener {
    default void onTaskDue(String schedulerName, String taskName) {
    }
}
