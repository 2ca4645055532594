package com.fenterio.commerce;

import java.util.List;

/**
 * Information about the environment the SDK runs in: the versions of its components and the
 * runtime properties.
 */
public interface ECLEnvironmentInfoInterface {
    List<ECLVersionInfo> getComponentVersions();

    List<ECLRuntimeInfo> getRuntimeInformation();
}
