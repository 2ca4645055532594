/*
 * Holds the resource id of the noise drawable, set once at class load.
 */
package com.eightbitlab.blurview;

public abstract class R$drawable
{
    public static int blue_noise;
    
    static {
        R$drawable.blue_noise = 2131230884;
    }
}
