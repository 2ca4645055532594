/*
 * Holds the one-entry blur view attribute array and the index of its overlay colour.
 */
package com.eightbitlab.blurview;

public abstract class R$styleable
{
    public static int BlurView_blurOverlayColor;
    public static int[] BlurView;
    
    static {
        R$styleable.BlurView = new int[] { 2130969033 };
        R$styleable.BlurView_blurOverlayColor = 0;
    }
}
