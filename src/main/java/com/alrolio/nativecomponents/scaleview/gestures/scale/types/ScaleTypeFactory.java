package com.alrolio.nativecomponents.scaleview.gestures.scale.types;

import com.facebook.drawee.drawable.ScalingUtils;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Makes the scale type that the gestures change. The hierarchy redraws only when it is handed a
 * different scale type, so each change works on a copy.
 */
public final class ScaleTypeFactory {
    private ScaleTypeFactory() {
    }

    /**
     * A copy of a zoomable scale type; any other type (FIT_CENTER when null) becomes the initial
     * fit of a new one.
     */
    public static @NotNull SaneScaleType create(@Nullable ScalingUtils.ScaleType scaleType) {
        if (scaleType instanceof ZoomableScaleType) {
            return new ZoomableScaleType((ZoomableScaleType) scaleType);
        }
        return new ZoomableScaleType(scaleType != null ? scaleType : ScalingUtils.ScaleType.FIT_CENTER);
    }
}
