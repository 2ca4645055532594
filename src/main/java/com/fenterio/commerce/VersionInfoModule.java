/*
 * Reports one version entry, named commerce-android, whose value comes from
 * ECLAndroidInformation.getVersion().
 */
package com.fenterio.commerce;

import java.util.Collections;
import java.util.List;

public class VersionInfoModule {
	List<ECLVersionInfo> getVersionInfos() {
		return Collections.singletonList(new ECLVersionInfo("commerce-android",
				ECLAndroidInformation.getVersion()));
	}

}
