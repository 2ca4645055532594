/*
 * Holds the attribute id array for RecyclerView styling and one named index into it per attribute.
 * Code that reads styled attributes can use these constants to find each value by position instead
 * of by id.
 */
package androidx.recyclerview;

public abstract class R$styleable
{
    public static int RecyclerView_android_clipToPadding;
    public static int RecyclerView_android_descendantFocusability;
    public static int RecyclerView_android_orientation;
    public static int RecyclerView_fastScrollEnabled;
    public static int RecyclerView_fastScrollHorizontalThumbDrawable;
    public static int RecyclerView_fastScrollHorizontalTrackDrawable;
    public static int RecyclerView_fastScrollVerticalThumbDrawable;
    public static int RecyclerView_fastScrollVerticalTrackDrawable;
    public static int RecyclerView_layoutManager;
    public static int RecyclerView_reverseLayout;
    public static int RecyclerView_spanCount;
    public static int RecyclerView_stackFromEnd;
    public static int[] RecyclerView;
    
    static {
        // The order of the ids matters, because each index constant set below is a position in
        // this array. Reordering entries without changing those constants would make every lookup
        // read the wrong attribute.
        R$styleable.RecyclerView = new int[] { 16842948, 16842987, 16842993, 2130969764, 2130969765, 2130969766, 2130969767, 2130969768, 2130970042, 2130970495, 2130970638, 2130970655 };
        // The twelve index constants run from 0 to 11, one for each of the array's twelve entries.
        R$styleable.RecyclerView_android_orientation = 0;
        R$styleable.RecyclerView_android_clipToPadding = 1;
        R$styleable.RecyclerView_android_descendantFocusability = 2;
        R$styleable.RecyclerView_fastScrollEnabled = 3;
        R$styleable.RecyclerView_fastScrollHorizontalThumbDrawable = 4;
        R$styleable.RecyclerView_fastScrollHorizontalTrackDrawable = 5;
        R$styleable.RecyclerView_fastScrollVerticalThumbDrawable = 6;
        R$styleable.RecyclerView_fastScrollVerticalTrackDrawable = 7;
        R$styleable.RecyclerView_layoutManager = 8;
        R$styleable.RecyclerView_reverseLayout = 9;
        R$styleable.RecyclerView_spanCount = 10;
        R$styleable.RecyclerView_stackFromEnd = 11;
    }
}
