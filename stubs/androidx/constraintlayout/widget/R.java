// Stand-in for the R class of androidx.constraintlayout (constraintlayout 2.1.4), which its AAR does not ship
// and whose resources are not compiled here: just the styleable fields that ConstraintLayout and its LayoutParams
// read. The styleable is empty, so ConstraintLayout reads none of its own XML attributes and lays its children
// out with their default constraints.
package androidx.constraintlayout.widget;

public final class R {
    public static final class styleable {
        public static int[] ConstraintLayout_Layout = {};
        public static int
            ConstraintLayout_Layout_android_maxHeight, ConstraintLayout_Layout_android_maxWidth,
            ConstraintLayout_Layout_android_minHeight, ConstraintLayout_Layout_android_minWidth,
            ConstraintLayout_Layout_android_orientation, ConstraintLayout_Layout_constraintSet,
            ConstraintLayout_Layout_guidelineUseRtl, ConstraintLayout_Layout_layoutDescription,
            ConstraintLayout_Layout_layout_constrainedHeight, ConstraintLayout_Layout_layout_constrainedWidth,
            ConstraintLayout_Layout_layout_constraintBaseline_creator,
            ConstraintLayout_Layout_layout_constraintBaseline_toBaselineOf,
            ConstraintLayout_Layout_layout_constraintBaseline_toBottomOf,
            ConstraintLayout_Layout_layout_constraintBaseline_toTopOf,
            ConstraintLayout_Layout_layout_constraintBottom_creator,
            ConstraintLayout_Layout_layout_constraintBottom_toBottomOf,
            ConstraintLayout_Layout_layout_constraintBottom_toTopOf,
            ConstraintLayout_Layout_layout_constraintCircle,
            ConstraintLayout_Layout_layout_constraintCircleAngle,
            ConstraintLayout_Layout_layout_constraintCircleRadius,
            ConstraintLayout_Layout_layout_constraintDimensionRatio,
            ConstraintLayout_Layout_layout_constraintEnd_toEndOf,
            ConstraintLayout_Layout_layout_constraintEnd_toStartOf,
            ConstraintLayout_Layout_layout_constraintGuide_begin,
            ConstraintLayout_Layout_layout_constraintGuide_end,
            ConstraintLayout_Layout_layout_constraintGuide_percent,
            ConstraintLayout_Layout_layout_constraintHeight,
            ConstraintLayout_Layout_layout_constraintHeight_default,
            ConstraintLayout_Layout_layout_constraintHeight_max,
            ConstraintLayout_Layout_layout_constraintHeight_min,
            ConstraintLayout_Layout_layout_constraintHeight_percent,
            ConstraintLayout_Layout_layout_constraintHorizontal_bias,
            ConstraintLayout_Layout_layout_constraintHorizontal_chainStyle,
            ConstraintLayout_Layout_layout_constraintHorizontal_weight,
            ConstraintLayout_Layout_layout_constraintLeft_creator,
            ConstraintLayout_Layout_layout_constraintLeft_toLeftOf,
            ConstraintLayout_Layout_layout_constraintLeft_toRightOf,
            ConstraintLayout_Layout_layout_constraintRight_creator,
            ConstraintLayout_Layout_layout_constraintRight_toLeftOf,
            ConstraintLayout_Layout_layout_constraintRight_toRightOf,
            ConstraintLayout_Layout_layout_constraintStart_toEndOf,
            ConstraintLayout_Layout_layout_constraintStart_toStartOf,
            ConstraintLayout_Layout_layout_constraintTag, ConstraintLayout_Layout_layout_constraintTop_creator,
            ConstraintLayout_Layout_layout_constraintTop_toBottomOf,
            ConstraintLayout_Layout_layout_constraintTop_toTopOf,
            ConstraintLayout_Layout_layout_constraintVertical_bias,
            ConstraintLayout_Layout_layout_constraintVertical_chainStyle,
            ConstraintLayout_Layout_layout_constraintVertical_weight,
            ConstraintLayout_Layout_layout_constraintWidth,
            ConstraintLayout_Layout_layout_constraintWidth_default,
            ConstraintLayout_Layout_layout_constraintWidth_max,
            ConstraintLayout_Layout_layout_constraintWidth_min,
            ConstraintLayout_Layout_layout_constraintWidth_percent,
            ConstraintLayout_Layout_layout_editor_absoluteX, ConstraintLayout_Layout_layout_editor_absoluteY,
            ConstraintLayout_Layout_layout_goneMarginBaseline, ConstraintLayout_Layout_layout_goneMarginBottom,
            ConstraintLayout_Layout_layout_goneMarginEnd, ConstraintLayout_Layout_layout_goneMarginLeft,
            ConstraintLayout_Layout_layout_goneMarginRight, ConstraintLayout_Layout_layout_goneMarginStart,
            ConstraintLayout_Layout_layout_goneMarginTop, ConstraintLayout_Layout_layout_marginBaseline,
            ConstraintLayout_Layout_layout_optimizationLevel,
            ConstraintLayout_Layout_layout_wrapBehaviorInParent;
    }
}
