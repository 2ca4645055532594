/*
 * One shared scheduler callback that forwards each due task, by name, to the wrapper most recently
 * registered through setWrapper. A task that comes due before any wrapper is set is logged and
 * goes no further.
 */
package com.fenterio.terminal.ingenico;

import com.fenterio.commerce.csdkutility.SchedulerListener;
import com.fenterio.commerce.datatype.logging.CommerceLogger;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class IngenicoSchedulerListener implements SchedulerListener {
   public static final IngenicoSchedulerListener instance = new IngenicoSchedulerListener();
   
   private static final Logger logger = LoggerFactory.getLogger(IngenicoSchedulerListener.class);
   private static final CommerceLogger commerceLogger = CommerceLogger.getLogger(logger, IngenicoSchedulerListener.class.getName());
   
   private IngenicoRbaWrapper wrapper;
   
   private IngenicoSchedulerListener() {
   }
   
   public void setWrapper(IngenicoRbaWrapper wrapper) {
      this.wrapper = wrapper;
   }

   @Override
   public void onTaskDue(String schedulerName, String taskName) {
      commerceLogger.debug("scheduled task {} due", taskName);
      // The field is read once into a local variable, so the null check and the call use the same
      // reference even if setWrapper replaces it in between.
      IngenicoRbaWrapper current = wrapper;
      if (current != null) {
         current.onScheduledTask(taskName);
      }
   }
}
