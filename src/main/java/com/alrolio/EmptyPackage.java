package com.alrolio;

import com.facebook.react.ReactPackage;

/**
 * A package that registers nothing; EngineRN fills unused slots of its list with it.
 */
public class EmptyPackage implements ReactPackage {
}
