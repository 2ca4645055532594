/*
 * Holds the style attribute resource id, set once in the static initializer.
 */
package androidx.recyclerview;

public abstract class R$attr
{
    public static int recyclerViewStyle;
    
    static {
        R$attr.recyclerViewStyle = 2130970481;
    }
}
