/*
 * Native React module that lays out a string with StaticLayout, as Android would draw it, and
 * reports its size back to JS. Sizes cross the bridge in dp and sp and are turned into pixels with
 * the display metrics for layout, then turned back.
 */
package com.alrolio.rntextsize;

import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.DisplayMetrics;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableMap;

/**
 * The text measuring module that WixRNTextSizePackage registers.
 */
public class RNTextSizeModule implements NativeModule {
  /**
   * Used when specs has no fontSize, in sp.
   */
  private static final float DEFAULT_FONT_SIZE = 14f;

  private final ReactApplicationContext reactContext;

  public RNTextSizeModule(ReactApplicationContext reactContext) {
    this.reactContext = reactContext;
  }

  @Override
  public String getName() {
    // The name JS looks this module up by.
    return "RNTextSize";
  }

  /**
   * Measures specs.text at specs.fontSize (sp), wrapped at specs.width (dp) when given. Resolves
   * width and height in dp and the line count.
   */
  @ReactMethod
  public void measure(ReadableMap specs, Promise promise) {
    String text = specs.hasKey("text") ? specs.getString("text") : null;
    if (text == null) {
      promise.reject("E_MISSING_TEXT", "Missing required text.");
      return;
    }
    DisplayMetrics metrics = reactContext.getResources().getDisplayMetrics();
    float fontSize = specs.hasKey("fontSize") ? (float) specs.getDouble("fontSize") : DEFAULT_FONT_SIZE;
    TextPaint paint = new TextPaint(TextPaint.ANTI_ALIAS_FLAG);
    // scaledDensity turns sp into pixels and includes the user's font scale, e.g. 14 sp at a
    // scaledDensity of 3 gives 42 px.
    paint.setTextSize(fontSize * metrics.scaledDensity);

    // A given width in dp becomes pixels rounded up, e.g. 100.2 dp at density 2 gives 201 px.
    // Without it the text's unwrapped width is used, so lines break only at newlines.
    int width = specs.hasKey("width")
        ? (int) Math.ceil(specs.getDouble("width") * metrics.density)
        : (int) Math.ceil(Layout.getDesiredWidth(text, paint));
    // Empty text or a zero width gives 0, so the width is raised to 1 pixel.
    StaticLayout layout = StaticLayout.Builder.obtain(text, 0, text.length(), paint, Math.max(width, 1)).build();

    // The widest line is reported, not the layout width, so text wrapped at a given width can come
    // back narrower than it.
    float measuredWidth = 0;
    for (int i = 0; i < layout.getLineCount(); i++) {
      measuredWidth = Math.max(measuredWidth, layout.getLineWidth(i));
    }
    WritableMap result = Arguments.createMap();
    // Dividing by density returns dp, the same unit as the width input.
    result.putDouble("width", measuredWidth / metrics.density);
    result.putDouble("height", layout.getHeight() / metrics.density);
    result.putInt("lineCount", layout.getLineCount());
    promise.resolve(result);
  }
}
