/*
 * Keeps one process-wide copy of the connected device's information, replaced under a private
 * lock. The BMS UUID is carried over when a newer record lacks one.
 */
package com.fenterio.terminal.ingenico;

import com.fenterio.commerce.datatype.ECLStringUtil;
import com.fenterio.terminal.ingenico.dto.IngenicoDeviceInformation;

public class DeviceInformationHolder {
	/**
	 * Created eagerly when the class loads, so getInstance normally returns this object.
	 */
	private static DeviceInformationHolder instance = new DeviceInformationHolder();
	private Object lock = new Object();

    String name = null;
    private IngenicoDeviceInformation deviceInformation = null;
	
	private DeviceInformationHolder() {}
	
	public static DeviceInformationHolder getInstance(){
		if(instance == null) {
			instance = new DeviceInformationHolder();
		}
		return instance;
	}

	public IngenicoDeviceInformation getDeviceInformation() {
        return deviceInformation;
    }
	
	/**
	 * Returns false until device information has been set.
	 */
	public boolean isUppOrAxiumDevice() {
		synchronized (this.lock) {
			return deviceInformation != null && (deviceInformation.isUppDevice() || deviceInformation.isAxiumDevice());
		}
	}

    public void setDeviceInformation(IngenicoDeviceInformation deviceInformation) {
		synchronized (this.lock) {
			// The old record is kept so its UUID can still be read after the swap. Example: the
			// old UUID is "X" and the new record's UUID is empty, so the new record is stored and
			// then given "X". The UUID is written into the object that was passed in.
			IngenicoDeviceInformation current = this.deviceInformation;
			this.deviceInformation = deviceInformation;

			// keep the previously known BMS UUID when the new information has none
			if (current != null && deviceInformation != null) {
				if (ECLStringUtil.isNullOrEmpty(deviceInformation.getBmsInformation().getUuid(), true)) {
					this.deviceInformation.getBmsInformation().setUuid(current.getBmsInformation().getUuid());
				}
			}
		}
    }
}
