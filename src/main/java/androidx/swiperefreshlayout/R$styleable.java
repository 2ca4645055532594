/*
 * Holds attribute id arrays for colour state lists, font families, gradients and the swipe refresh
 * layout. Only the swipe refresh array has a named index, for its spinner background colour.
 */
package androidx.swiperefreshlayout;

public abstract class R$styleable
{
    public static int SwipeRefreshLayout_swipeRefreshLayoutProgressSpinnerBackgroundColor;
    public static int[] ColorStateListItem;
    public static int[] FontFamily;
    public static int[] FontFamilyFont;
    public static int[] GradientColor;
    public static int[] GradientColorItem;
    public static int[] SwipeRefreshLayout;
    
    static {
        R$styleable.ColorStateListItem = new int[] { 16843173, 16843551, 16844359, 2130968942, 2130970024 };
        R$styleable.FontFamily = new int[] { 2130969816, 2130969817, 2130969818, 2130969819, 2130969820, 2130969821, 2130969822, 2130969823 };
        R$styleable.FontFamilyFont = new int[] { 16844082, 16844083, 16844095, 16844143, 16844144, 2130969814, 2130969824, 2130969825, 2130969826, 2130971085 };
        R$styleable.GradientColor = new int[] { 16843165, 16843166, 16843169, 16843170, 16843171, 16843172, 16843265, 16843275, 16844048, 16844049, 16844050, 16844051 };
        R$styleable.GradientColorItem = new int[] { 16843173, 16844052 };
        // The swipe refresh array has a single entry, so the only valid index into it is 0.
        R$styleable.SwipeRefreshLayout = new int[] { 2130970839 };
        // Index of the spinner background colour attribute within the one-entry array above.
        R$styleable.SwipeRefreshLayout_swipeRefreshLayoutProgressSpinnerBackgroundColor = 0;
    }
}
