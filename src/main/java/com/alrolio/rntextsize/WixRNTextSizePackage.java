/*
 * React Native package that registers one native module, RNTextSizeModule, built with the app
 * context; it adds no view managers, so that list is empty.
 */
package com.alrolio.rntextsize;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class WixRNTextSizePackage implements ReactPackage {
  @Override
  public List createNativeModules(ReactApplicationContext reactContext) {
    // Each call builds a new list and a new module instance.
    List<NativeModule> modules = new ArrayList<>();
    modules.add(new RNTextSizeModule(reactContext));
    return modules;
  }

  @Override
  public List createViewManagers(ReactApplicationContext reactContext) {
    return Collections.emptyList();
  }
}
