/*
 * A ConstraintLayout header bar that inflates its own binding and reads its XML attributes once,
 * at construction. Its public setters call the same private helpers that the attribute handlers
 * use. Each text or icon helper also sets the visibility of its target view, so empty input hides
 * that view. The bar style decides which navigation icons are shown, and a single navigation
 * listener is attached to all of them.
 */
package com.fenvevo.designlib.circuitui.components

import android.content.Context
import android.content.res.TypedArray
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import androidx.annotation.DrawableRes
import androidx.constraintlayout.widget.ConstraintLayout
import com.fenvevo.designlib.circuitui.R
import com.fenvevo.designlib.circuitui.databinding.SumupHeaderBarBinding
import com.fenvevo.designlib.circuitui.extensions.gone
import com.fenvevo.designlib.circuitui.extensions.visible
import com.fenvevo.designlib.circuitui.models.SumUpHeaderBarStyle
import com.fenvevo.designlib.circuitui.models.SumUpHeaderBarTitleSuperscriptTitleStyle
import com.fenvevo.designlib.circuitui.utils.ViewUtils

class SumUpHeaderBar @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr) {

    /**
     * Declared before the init block so the views already exist when attributes are applied,
     * because property initializers and init blocks run in source order.
     */
    val binding: SumupHeaderBarBinding = SumupHeaderBarBinding.inflate(
        LayoutInflater.from(context),
        this
    )

    init {
        // Both default style arguments are 0, so the constructor's defStyleAttr is not used when
        // resolving these attributes.
        handleAttributes(
            context
                .theme
                .obtainStyledAttributes(attrs, R.styleable.SumUpHeaderBar, 0, 0)
        )
    }

    /**
     * The same action is attached to all three navigation icons, so it fires whichever icon the
     * current style is showing.
     */
    fun setNavigationOnClickListener(action: () -> Unit) {
        with(binding) {
            navigationIcon.setOnClickListener { action() }
            chevronNavigationIcon.setOnClickListener { action() }
            homeNavigationIcon.setOnClickListener { action() }
        }
    }

    fun setOnActionItemClickListener(action: () -> Unit) {
        binding.actionItem.setOnClickListener { action() }
    }

    fun setOnOverflowMenuItemClickListener(action: () -> Unit) {
        binding.overflowMenuItem.setOnClickListener { action() }
    }

    private fun setElevation(scrollY: Int) {
        setElevation(if (scrollY > 0) resources.getDimension(R.dimen.sumup_header_bar_elevation) else 0f)
    }

    fun setStyle(headerBarStyle: SumUpHeaderBarStyle) {
        setHeaderBarStyle(headerBarStyle)
    }

    fun setSuperscriptTitle(superscriptTitle: CharSequence?) {
        setSuperscriptTitleText(superscriptTitle)
    }

    fun setTitle(titleText: CharSequence?) {
        setTitleText(titleText)
    }

    /**
     * This overload hides the action icon when given resource id 0; the Drawable overload hides it
     * when given null.
     */
    fun setActionIcon(@DrawableRes resourceId: Int) {
        setActionItemIcon(resourceId)
    }

    fun setActionIcon(drawableIcon: Drawable?) {
        setActionItemIcon(drawableIcon)
    }

    fun setOverflowMenuIcon(@DrawableRes resourceId: Int) {
        setOverflowMenuItem(resourceId)
    }

    fun setOverflowMenuIcon(drawableIcon: Drawable?) {
        setOverflowMenuItem(drawableIcon)
    }

    fun setActionEnabled(enabled: Boolean) {
        setActionItemEnabled(enabled)
    }

    fun setTitleAndSuperscriptStyles(style: SumUpHeaderBarTitleSuperscriptTitleStyle) {
        setTitleSuperscriptTitleStyle(style)
    }

    /**
     * Forces the bar's height to exactly the theme's actionBarSize, converted to pixels, whatever
     * height the parent requests.
     */
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(
            MeasureSpec.makeMeasureSpec(
                widthMeasureSpec,
                MeasureSpec.EXACTLY
            ),
            MeasureSpec.makeMeasureSpec(
                ViewUtils.obtainDimenAttributeValueInPx(context, android.R.attr.actionBarSize).toInt(),
                MeasureSpec.EXACTLY
            )
        )
    }

    /**
     * Every attribute is read before recycle, because a TypedArray must not be accessed after it
     * has been recycled.
     */
    private fun handleAttributes(typedArray: TypedArray) {
        typedArray.run {
            handleSuperscriptTitle(this)
            handleTitle(this)
            handleActionItemIcon(this)
            handleOverflowMenuItemIcon(this)
            handleHeaderBarStyle(this)
            handleHeaderBarTitleSuperscriptTitleStyle(this)
            handleActionItemEnabled(this)
        }
        typedArray.recycle()
    }

    private fun handleSuperscriptTitle(typedArray: TypedArray) {
        // getString returns null when the attribute is absent, and null hides the superscript
        // view.
        typedArray.getString(R.styleable.SumUpHeaderBar_sumupHeaderBarSuperscriptTitle)
            .run {
                setSuperscriptTitleText(this)
            }
    }

    private fun setSuperscriptTitleText(headerSuperscriptTitle: CharSequence?) {
        with(binding.superscriptTitleText) {
            text = headerSuperscriptTitle
            // Blank text also hides the view. For example, "  " is still set as the text, but the
            // view is gone.
            when (headerSuperscriptTitle.isNullOrBlank()) {
                true -> gone()
                false -> visible()
            }
        }
    }

    private fun handleTitle(typedArray: TypedArray) {
        typedArray.getString(R.styleable.SumUpHeaderBar_sumupHeaderBarTitle)
            .run {
                setTitleText(this)
            }
    }

    private fun setTitleText(headerTitle: CharSequence?) {
        with(binding.titleText) {
            text = headerTitle
            when (headerTitle.isNullOrBlank()) {
                true -> gone()
                false -> visible()
            }
        }
    }

    private fun handleActionItemIcon(typedArray: TypedArray) {
        // A new TypedValue has resourceId 0. If the attribute is missing, getValue leaves it at 0,
        // so the action icon ends up hidden.
        TypedValue()
            .also {
                typedArray.getValue(R.styleable.SumUpHeaderBar_sumupHeaderBarActionItemIcon, it)
            }
            .run {
                setActionItemIcon(resourceId)
            }
    }

    private fun setActionItemIcon(@DrawableRes resourceId: Int) {
        with(binding.actionItem) {
            // 0 is never a valid resource id, so it serves as the "no icon" value.
            when (resourceId) {
                0 -> gone()
                else -> {
                    setImageResource(resourceId)
                    visible()
                }
            }
        }
    }

    private fun setActionItemIcon(drawableIcon: Drawable?) {
        with(binding.actionItem) {
            when (drawableIcon) {
                null -> gone()
                else -> {
                    setImageDrawable(drawableIcon)
                    visible()
                }
            }
        }
    }

    private fun handleOverflowMenuItemIcon(typedArray: TypedArray) {
        // Same approach as the action icon: a missing attribute leaves resourceId at 0, which
        // hides the overflow item.
        TypedValue()
            .also {
                typedArray.getValue(
                    R.styleable.SumUpHeaderBar_sumupHeaderBarOverflowMenuItemIcon,
                    it
                )
            }
            .run {
                setOverflowMenuItem(resourceId)
            }
    }

    private fun setOverflowMenuItem(@DrawableRes resourceId: Int) {
        with(binding.overflowMenuItem) {
            when (resourceId) {
                0 -> gone()
                else -> {
                    setImageResource(resourceId)
                    visible()
                }
            }
        }
    }

    private fun setOverflowMenuItem(drawableIcon: Drawable?) {
        with(binding.overflowMenuItem) {
            when (drawableIcon) {
                null -> gone()
                else -> {
                    setImageDrawable(drawableIcon)
                    visible()
                }
            }
        }
    }

    private fun handleActionItemEnabled(typedArray: TypedArray) {
        // Defaults to true, so the action item stays enabled unless the attribute turns it off.
        typedArray.getBoolean(
            R.styleable.SumUpHeaderBar_sumupHeaderBarActionItemEnabled,
            true
        ).let {
            setActionEnabled(it)
        }
    }

    private fun setActionItemEnabled(enabled: Boolean) {
        with(binding.actionItem) {
            isEnabled = enabled
            // A disabled item stays visible but is drawn at 0.38 alpha. Because isEnabled is
            // false, touches no longer trigger its click listener.
            alpha = when (enabled) {
                true -> 1f
                false -> 0.38f
            }
        }
    }

    private fun setTitleSuperscriptTitleStyle(style: SumUpHeaderBarTitleSuperscriptTitleStyle) {
        // Swapped only exchanges styling. superscriptTitleText gets the headline appearance and
        // titleText gets the small body style, while each view keeps its own text.
        val (titleView, superscriptTitleView) = with(binding) {
            if (style == SumUpHeaderBarTitleSuperscriptTitleStyle.Swapped) {
                superscriptTitleText to titleText
            } else {
                titleText to superscriptTitleText
            }
        }
        superscriptTitleView.setTextAppearance(R.style.SumUpTextBody)
        // Called after setTextAppearance because applying an appearance can replace an earlier
        // size. By default, setTextSize takes scaled pixels, so this is 12sp.
        superscriptTitleView.setTextSize(12f)
        titleView.setTextAppearance(R.style.SumUpTextHeadline_4)
    }

    private fun handleHeaderBarStyle(typedArray: TypedArray) {
        // A missing attribute defaults to Navigational. first throws NoSuchElementException if the
        // stored integer matches no entry's attributeValue.
        val attributeValue = typedArray.getInt(
            R.styleable.SumUpHeaderBar_sumupHeaderBarStyle,
            SumUpHeaderBarStyle.Navigational.attributeValue
        )
        SumUpHeaderBarStyle.values()
            .first { it.attributeValue == attributeValue }
            .run {
                setHeaderBarStyle(this)
            }
    }

    private fun handleHeaderBarTitleSuperscriptTitleStyle(typedArray: TypedArray) {
        // Same lookup as the bar style, but a missing attribute defaults to Normal.
        val attributeValue = typedArray.getInt(
            R.styleable.SumUpHeaderBar_sumupHeaderBarTitleSuperscriptTitleStyle,
            SumUpHeaderBarTitleSuperscriptTitleStyle.Normal.attributeValue
        )
        SumUpHeaderBarTitleSuperscriptTitleStyle.values
            .first { it.attributeValue == attributeValue }
            .run {
                setTitleSuperscriptTitleStyle(this)
            }
    }

    private fun setHeaderBarStyle(headerBarStyle: SumUpHeaderBarStyle) {
        // Navigational and Closable both use navigationIcon and differ only in the drawable their
        // style supplies. BackToHome uses the chevronNavigationIcon and homeNavigationIcon pair
        // instead.
        when (headerBarStyle) {
            SumUpHeaderBarStyle.Navigational -> {
                setUpPrimaryNavigationType(headerBarStyle.navigationIcon)
            }
            SumUpHeaderBarStyle.Closable -> {
                setUpPrimaryNavigationType(headerBarStyle.navigationIcon)
            }
            SumUpHeaderBarStyle.BackToHome -> {
                setUpSecondaryNavigationType(headerBarStyle.navigationIcon)
            }
        }
    }

    private fun setUpPrimaryNavigationType(@DrawableRes navigationIcon: Int) {
        // Hides the back-to-home pair first, so switching from BackToHome leaves only
        // navigationIcon showing.
        setBackToHomeVisibility(View.GONE)
        binding.navigationIcon.run {
            visibility = View.VISIBLE
            setImageResource(navigationIcon)
        }
    }

    private fun setUpSecondaryNavigationType(@DrawableRes navigationIcon: Int) {
        // Only homeNavigationIcon receives the style's drawable. chevronNavigationIcon just
        // becomes visible, keeping whatever image the layout gives it.
        binding.navigationIcon.visibility = View.GONE
        setBackToHomeVisibility(View.VISIBLE)
        binding.homeNavigationIcon.setImageResource(navigationIcon)
    }

    private fun setBackToHomeVisibility(visibility: Int) {
        binding.chevronNavigationIcon.setVisibility(visibility)
        binding.homeNavigationIcon.setVisibility(visibility)
    }
}
