package com.alrolio.nativecomponents.scaleview.gestures.scale.types;

import android.graphics.Rect;

import com.facebook.drawee.drawable.ScalingUtils;
import com.alrolio.nativecomponents.scaleview.utils.ScrollDirection;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Custom scale type that manages the scaling, scrolling and dismissing behaviours.
 *
 * Take note that this scale type does not act as a normal scale type.
 * This ScaleType will not work properly unless you call the interface methods:
 * - onScaleBegin(float focalX, float focalY)
 * - setScale(float scale, float focalX, float focalY)
 * - translate(float dx, float dy)
 * - onScaleEnd()
 */
public abstract class SaneScaleType extends ScalingUtils.AbstractScaleType {

    // region Public Properties
    public abstract float getScale();
    public abstract float getFocusX();
    public abstract float getFocusY();
    public abstract float getPrevScaleFocusX();
    public abstract float getPrevScaleFocusY();
    public abstract float getPrevScale();
    public abstract float getPrevFx();
    public abstract float getPrevFy();
    public abstract float getPrevDx();
    public abstract float getPrevDy();
    public abstract float getScrollX();
    public abstract float getScrollY();
    public abstract float getScaleFactor();
    public abstract float getInitialScale();
    public abstract float getPreviousScaleFactor();
    public abstract boolean isScrollingRight();
    public abstract boolean isScrollingDown();

    /**
     * May be null, so callers must check it before delegating to it.
     */
    @Nullable
    public abstract SaneScaleType getZoomedScaleType();

    @Nullable
    public abstract SaneScaleType getInitialScaleType();

    @Nullable
    public abstract SaneScaleType getAlignedScaleType();

    /**
     * Null when no parent bounds are known. Check it before using it in layout maths.
     */
    @Nullable
    public abstract Rect getParentRect();

    public abstract boolean isScaled();

    public abstract boolean isScaling();

    public abstract boolean isScaledDown();

    public abstract boolean isTranslating();

    public abstract boolean isNotAligned();

    public abstract int getChildWidth();
    public abstract int getChildHeight();

    public abstract float getLastScrollDx();
    public abstract float getLastScrollDy();
    // endregion

    public abstract void onScaleBegin(float focalX, float focalY);

    /**
     * Sets only the factor. Unlike the setScale overloads below, it takes no focal point.
     */
    public abstract void setScaleFactor(float scaleFactor);
    public abstract void setScale(float scale);
    /**
     * Call this between onScaleBegin and onScaleEnd, as the class contract requires.
     */
    public abstract void setScale(float scale, float focalX, float focalY);
    /**
     * Closes the gesture that onScaleBegin opened. Without it the type does not behave as
     * documented.
     */
    public abstract void onScaleEnd();

    public abstract void align();
    public abstract void reset();

    public abstract void translate(float dx, float dy);

    /**
     * Always returns a non-null scale type, even when the direction passed in is null.
     */
    public abstract @NotNull SaneScaleType setDismissing(@Nullable ScrollDirection disposalDirection);
}
