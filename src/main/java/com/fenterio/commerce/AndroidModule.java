package com.fenterio.commerce;

/**
 * Former Android module of the SDK, replaced by nornelin.NornelinAndroidModule. It is still
 * accepted, and ignored, by the simulator factories' builder.
 */
@Deprecated
public class AndroidModule {
}
