package com.fenterio.commerce;

import com.fenterio.commerce.datatype.ECLConnectionType;
import com.fenterio.commerce.datatype.annotation.SupportedSince;

import nornelin.content.Context;

import java.util.EnumSet;
import java.util.List;

/**
 * Listener interface that allows the application to receive information regarding
 * devices that are discovered by the interface. Devices are identified
 * using the name that the manufacturer has defined and the {@link ECLConnectionType}.
 * 
 */

@SupportedSince(Version = "4.2.0")
public interface ECLFindDevicesListener {

	/**
	 * Listener to receive notifications for each device found based on
	 * requested connections.
	 * 
	 * @param name
	 *            of the device
	 * 
	 * @param connectionType
	 *            used to find the devices
	 */
	public void devicesSearchFound(String name, ECLConnectionType connectionType);

	/**
	 * Gets the context used to search the connections
	 * @return the application context
	 */
	public Context getApplicationContext();


	/**
	 * This is invoked by the provider before searching this connection type. This gives a cartridge writer a
	 * chance to shutdown/disconnect any active devices when issuing a new discovery request. It is advised that the similar
	 * logic exist in the {@code devicesSearchDone}
	 *
	 * @param connectionTypesNotificationOrientedToSearch
     * 			list of connection type to searched
	 */
	public void uponSearchingDevices(EnumSet<ECLConnectionType> connectionTypesNotificationOrientedToSearch);


	/**
	 * This is invoked when the discovery process has been completed. It give the cartridge writer the chance to reconnect to any
	 * active devices.
	 *
	 * @param searchResults Synchronizes all the results of the search and returns them in one call.
	 */
	public void devicesSearchDone(List<ECLFindDevicesSearchResult> searchResults);
}
