/*
 * Holds one image's zoom and pan as a Fresco scale type. getTransformImpl rebuilds the matrix from
 * the fit, scale and offset whenever a transform is requested, and stores the parent rectangle and
 * child size it receives. Gesture calls (onScaleBegin, setScale with a focus, translate,
 * onScaleEnd, reset, align) change the state in place. getZoomedScaleType, getInitialScaleType and
 * getAlignedScaleType return altered copies to animate towards. The alignment and focus maths need
 * the stored sizes, so before the first transform they return null or use a centre of 0.
 */
package com.alrolio.nativecomponents.scaleview.gestures.scale.types;

import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;

import com.facebook.drawee.drawable.ScalingUtils;
import com.alrolio.nativecomponents.scaleview.utils.ScrollDirection;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The image placed by its initial fit, then scaled by scale about the parent's centre and moved
 * by (scrollX, scrollY). Parent and child sizes are learnt when the drawable asks for the
 * transform.
 */
class ZoomableScaleType extends SaneScaleType {
    /**
     * Target scale of getZoomedScaleType, relative to the initial fit.
     */
    static final float ZOOMED_SCALE = 2.5f;
    /**
     * Tolerance for isScaled and isScaledDown: any scale from 0.99 to 1.01 counts as neither.
     */
    private static final float EPSILON = 0.01f;

    /**
     * Base placement applied before scale and offset; all copies keep the same fit.
     */
    private final ScalingUtils.ScaleType fit;
    private float scale = 1f;
    /**
     * Scale at the start of the current pinch; setScale with a focus multiplies the pinch's
     * relative value by it.
     */
    private float prevScale = 1f;
    private float scaleFactor = 1f;
    private float previousScaleFactor = 1f;
    private float focusX, focusY, prevScaleFocusX, prevScaleFocusY, prevFx, prevFy;
    private float scrollX, scrollY, prevDx, prevDy, lastScrollDx, lastScrollDy;
    private boolean scaling;
    private @Nullable Rect parentRect;
    /**
     * Both are zero until the first getTransformImpl, and getAlignedScaleType returns null while
     * either is not positive.
     */
    private int childWidth, childHeight;

    ZoomableScaleType(ScalingUtils.ScaleType fit) {
        this.fit = fit;
    }

    /**
     * The Rect is duplicated so that changing one copy's parent rectangle cannot change another's.
     */
    ZoomableScaleType(ZoomableScaleType other) {
        fit = other.fit;
        scale = other.scale;
        prevScale = other.prevScale;
        scaleFactor = other.scaleFactor;
        previousScaleFactor = other.previousScaleFactor;
        focusX = other.focusX;
        focusY = other.focusY;
        prevScaleFocusX = other.prevScaleFocusX;
        prevScaleFocusY = other.prevScaleFocusY;
        prevFx = other.prevFx;
        prevFy = other.prevFy;
        scrollX = other.scrollX;
        scrollY = other.scrollY;
        prevDx = other.prevDx;
        prevDy = other.prevDy;
        lastScrollDx = other.lastScrollDx;
        lastScrollDy = other.lastScrollDy;
        scaling = other.scaling;
        parentRect = other.parentRect == null ? null : new Rect(other.parentRect);
        childWidth = other.childWidth;
        childHeight = other.childHeight;
    }

    @Override
    public void getTransformImpl(Matrix outTransform, Rect parentRect, int childWidth, int childHeight,
                                 float focusX, float focusY, float scaleX, float scaleY) {
        // Kept for getAlignedScaleType, setScale and setDismissing, which run outside a transform
        // request.
        this.parentRect = new Rect(parentRect);
        this.childWidth = childWidth;
        this.childHeight = childHeight;
        // Order matters: fit, then scale about the parent centre, then offset, so the offset is in
        // parent pixels and is not scaled. With scale 2 and scrollX 10, the parent's centre point
        // lands 10 pixels right of centre.
        fit.getTransform(outTransform, parentRect, childWidth, childHeight, focusX, focusY);
        outTransform.postScale(scale, scale, parentRect.exactCenterX(), parentRect.exactCenterY());
        outTransform.postTranslate(scrollX, scrollY);
    }

    // region Public Properties
    @Override public float getScale() { return scale; }
    @Override public float getFocusX() { return focusX; }
    @Override public float getFocusY() { return focusY; }
    @Override public float getPrevScaleFocusX() { return prevScaleFocusX; }
    @Override public float getPrevScaleFocusY() { return prevScaleFocusY; }
    @Override public float getPrevScale() { return prevScale; }
    @Override public float getPrevFx() { return prevFx; }
    @Override public float getPrevFy() { return prevFy; }
    @Override public float getPrevDx() { return prevDx; }
    @Override public float getPrevDy() { return prevDy; }
    @Override public float getScrollX() { return scrollX; }
    @Override public float getScrollY() { return scrollY; }
    @Override public float getScaleFactor() { return scaleFactor; }
    /**
     * The initial fit is always scale 1; zoom is applied on top of it.
     */
    @Override public float getInitialScale() { return 1f; }
    @Override public float getPreviousScaleFactor() { return previousScaleFactor; }
    /**
     * Reflects the last translate only; reset zeroes both, so both checks then read false.
     */
    @Override public boolean isScrollingRight() { return lastScrollDx > 0; }
    @Override public boolean isScrollingDown() { return lastScrollDy > 0; }
    @Override public @Nullable Rect getParentRect() { return parentRect; }
    @Override public boolean isScaled() { return scale > 1f + EPSILON; }
    @Override public boolean isScaling() { return scaling; }
    @Override public boolean isScaledDown() { return scale < 1f - EPSILON; }
    /**
     * Exact comparison, so any non-zero offset counts as translating.
     */
    @Override public boolean isTranslating() { return scrollX != 0 || scrollY != 0; }
    @Override public int getChildWidth() { return childWidth; }
    @Override public int getChildHeight() { return childHeight; }
    @Override public float getLastScrollDx() { return lastScrollDx; }
    @Override public float getLastScrollDy() { return lastScrollDy; }
    // endregion

    @Override
    public @Nullable SaneScaleType getZoomedScaleType() {
        // Keeps the fit, sizes and focus, and clears the offset so the zoom is centred on the
        // parent.
        ZoomableScaleType zoomed = new ZoomableScaleType(this);
        zoomed.scale = ZOOMED_SCALE;
        zoomed.scrollX = 0;
        zoomed.scrollY = 0;
        return zoomed;
    }

    @Override
    public @Nullable SaneScaleType getInitialScaleType() {
        // The same as the zoomed copy, but back at scale 1.
        ZoomableScaleType initial = new ZoomableScaleType(this);
        initial.scale = 1f;
        initial.scrollX = 0;
        initial.scrollY = 0;
        return initial;
    }

    /**
     * The same scale, moved so that no gap shows between an edge of a larger image and the
     * parent's edge, and a smaller image is centred. Null while the sizes are not known.
     */
    @Override
    public @Nullable SaneScaleType getAlignedScaleType() {
        if (parentRect == null || childWidth <= 0 || childHeight <= 0) return null;
        Matrix matrix = new Matrix();
        // Rebuilds the transform without the offset, using a centred focus, to find where the
        // scaled image lies before panning.
        fit.getTransform(matrix, parentRect, childWidth, childHeight, 0.5f, 0.5f);
        matrix.postScale(scale, scale, parentRect.exactCenterX(), parentRect.exactCenterY());
        RectF image = new RectF(0, 0, childWidth, childHeight);
        // image now holds the scaled image's bounds in parent coordinates.
        matrix.mapRect(image);
        ZoomableScaleType aligned = new ZoomableScaleType(this);
        aligned.scrollX = alignedOffset(scrollX, image.left, image.right, parentRect.left, parentRect.right);
        aligned.scrollY = alignedOffset(scrollY, image.top, image.bottom, parentRect.top, parentRect.bottom);
        return aligned;
    }

    private static float alignedOffset(float offset, float start, float end, float parentStart, float parentEnd) {
        // An image no larger than the parent on this axis is centred whatever the offset: bounds
        // 100 to 300 in a parent 0 to 1000 give 500 − 200 = 300.
        if (end - start <= parentEnd - parentStart) {
            return (parentStart + parentEnd) / 2f - (start + end) / 2f;
        }
        // A larger image's offset is clamped so it covers the parent: bounds −500 to 1500 in a
        // parent 0 to 1000 allow −500 to 500, so an offset of 800 becomes 500.
        return Math.max(parentEnd - end, Math.min(parentStart - start, offset));
    }

    @Override
    public boolean isNotAligned() {
        SaneScaleType aligned = getAlignedScaleType();
        // False while sizes are unknown; exact float comparison, so any difference counts.
        return aligned != null && (aligned.getScrollX() != scrollX || aligned.getScrollY() != scrollY);
    }

    @Override
    public void onScaleBegin(float focalX, float focalY) {
        // Fixes the pinch's base scale and first focus, which setScale measures from.
        scaling = true;
        prevScale = scale;
        prevScaleFocusX = focalX;
        prevScaleFocusY = focalY;
        focusX = focalX;
        focusY = focalY;
    }

    @Override
    public void setScaleFactor(float scaleFactor) {
        previousScaleFactor = this.scaleFactor;
        this.scaleFactor = scaleFactor;
    }

    @Override
    public void setScale(float scale) {
        this.scale = scale;
    }

    /**
     * scale is relative to the scale at onScaleBegin. The point under the focus stays there.
     */
    @Override
    public void setScale(float scale, float focalX, float focalY) {
        // The pinch total times the base scale: prevScale 2 and scale 1.5 give 3.
        float newScale = prevScale * scale;
        float centerX = parentRect == null ? 0 : parentRect.exactCenterX();
        float centerY = parentRect == null ? 0 : parentRect.exactCenterY();
        // Keeps the point under the focus fixed by scaling its offset from the centre by newScale
        // / this.scale. With centre 500, focus 600, scroll 0 and scale going from 1 to 2, scrollX
        // = 100 − 2·100 = −100, and the point at 600 maps back to 500 + 200 − 100 = 600.
        scrollX = focalX - centerX - newScale / this.scale * (focalX - centerX - scrollX);
        scrollY = focalY - centerY - newScale / this.scale * (focalY - centerY - scrollY);
        // Stores this step's ratio and moves the former one into previousScaleFactor.
        setScaleFactor(newScale / this.scale);
        this.scale = newScale;
        // prevFx and prevFy keep the focus from the previous pinch step.
        prevFx = focusX;
        prevFy = focusY;
        focusX = focalX;
        focusY = focalY;
    }

    @Override
    public void onScaleEnd() {
        scaling = false;
    }

    @Override
    public void align() {
        // Does nothing until the sizes are known.
        SaneScaleType aligned = getAlignedScaleType();
        if (aligned != null) {
            scrollX = aligned.getScrollX();
            scrollY = aligned.getScrollY();
        }
    }

    /**
     * Clears what the last gesture left; the scale and the offset stay.
     */
    @Override
    public void reset() {
        // prevScale = scale makes the next pinch start from the current scale.
        scaling = false;
        prevScale = scale;
        scaleFactor = 1f;
        previousScaleFactor = 1f;
        lastScrollDx = 0;
        lastScrollDy = 0;
    }

    @Override
    public void translate(float dx, float dy) {
        // prevDx and prevDy hold the offset before this move, not the move itself.
        prevDx = scrollX;
        prevDy = scrollY;
        lastScrollDx = dx;
        lastScrollDy = dy;
        scrollX += dx;
        scrollY += dy;
    }

    /**
     * Moves the image one parent height up or down, out of sight; a null direction keeps it.
     */
    @Override
    public @NotNull SaneScaleType setDismissing(@Nullable ScrollDirection disposalDirection) {
        // Without a parent rectangle the child height is used. With a parent 1920 high, DOWN sets
        // scrollY to 1920, replacing any drag offset.
        float distance = parentRect == null ? childHeight : parentRect.height();
        if (disposalDirection == ScrollDirection.DOWN) scrollY = distance;
        else if (disposalDirection == ScrollDirection.UP) scrollY = -distance;
        // Changes this instance in place and returns it, unlike the copying methods above.
        return this;
    }
}
