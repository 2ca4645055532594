/*
 * Pushes a list of resource files to the device one at a time through the configuration helper,
 * passing progress on to an optional caller listener. A per-file listener records a failure in the
 * shared result field. The loop checks that field before each next file, and the caller's success
 * callback fires only if no failure was recorded.
 */
package com.fenterio.terminal.ingenico;

import com.fenterio.commerce.datatype.logging.CommerceLogger;
import com.fenterio.terminal.ingenico.operation.DisplayStringResolver;
import com.fenterio.terminal.ingenico.util.ResourceEntry;
import com.alnolix.rba_sdk.ERROR_ID;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FileDeployer {
	private static final Logger logger = LoggerFactory.getLogger(FileDeployer.class);
	private static final CommerceLogger commerceLogger = CommerceLogger.getLogger(logger, FileDeployer.class.getName());
	
	/**
	 * Kept on the instance so the anonymous per-file listeners can write to it, since a captured
	 * local would have to be effectively final.
	 */
	private ERROR_ID result = ERROR_ID.RESULT_SUCCESS;

	public ERROR_ID deployFiles(List<ResourceEntry> resourceList, IngenicoConfigurationHelper configurationHelper, final IngenicoDeployListener deployListener) {
		// Null or empty input reports UNKNOWN to the listener and returns RESULT_ERROR without
		// deploying anything.
		if (resourceList == null || resourceList.isEmpty() || configurationHelper == null) {
			if (deployListener != null) {
				deployListener.finishedWithError(new DeployStatus(IngenicoFileWriteStatus.UNKNOWN));
			}
			return ERROR_ID.RESULT_ERROR;
		}
		
	      // Reset so that a failure from an earlier call does not stop this call at once.
	      result = ERROR_ID.RESULT_SUCCESS;
	      for (final ResourceEntry entry : resourceList){
	        IngenicoDeployListener fileDeployListener = new IngenicoDeployListener() {
				@Override
				public void onStatusUpdate(IngenicoFileWriteStatus status) {
					if (deployListener != null) {
					    deployListener.onStatusUpdate(status);
					}
				}
	        	
				@Override
				public void finishedWithError(DeployStatus status) {
					commerceLogger.error("unable to deploy file: {} to device", entry.name);
					if (deployListener != null) {
					    deployListener.finishedWithError(status);
					}
					
					result = ERROR_ID.RESULT_ERROR_FILE_OPERATION;
				}
				
				@Override
				public void finishedSuccessfully() {
					commerceLogger.info("deployed file: {} to device", entry.name);
				}
	          };
	          
	          // Example: with three files, the second reports finishedWithError before
	          // deployInputStream returns. The check before the third file sees
	          // RESULT_ERROR_FILE_OPERATION and breaks, and the method returns that code without
	          // calling finishedSuccessfully. A failure reported after the loop has ended is not
	          // seen here.
	          if (result != ERROR_ID.RESULT_SUCCESS) {
	        	  break;
	          }
          
	          configurationHelper.deployInputStream(entry.name, entry.stream, DisplayStringResolver.instance.getDisplayModeCode(), fileDeployListener);
	      }
	      
	      if (result == ERROR_ID.RESULT_SUCCESS && deployListener != null) {
	      	deployListener.finishedSuccessfully();
	      }

	      return result;
	}

}
