package com.alrolio.rntextsize;

import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;

/**
 * The text measuring module that WixRNTextSizePackage registers.
 */
public class RNTextSizeModule implements NativeModule {
  private final ReactApplicationContext reactContext;

  public RNTextSizeModule(ReactApplicationContext reactContext) {
    this.reactContext = reactContext;
  }

  @Override
  public String getName() {
    return "RNTextSize";
  }
}
