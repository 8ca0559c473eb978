package theme

import androidx.compose.ui.graphics.Color

/** The colours of the order and table screens, by role. */
object AppColorSet {
    val background: Color = ThemePalette.PageBackground
    val closeButtonBackground: Color = ThemePalette.PageBackground
    val customButton: Color = ThemePalette.Brand
    val divider: Color = ThemePalette.Divider
    val header: Color = ThemePalette.TextPrimary
    val highlight: Color = ThemePalette.Brand
    val pageBackground: Color = ThemePalette.PageBackground
    val panelBackground: Color = ThemePalette.PageBackground
    val priceHighlight: Color = ThemePalette.Brand
    val priceText: Color = ThemePalette.TextPrimary
    val primary: Color = ThemePalette.Brand
    val surface: Color = ThemePalette.Surface
    val textPrimary: Color = ThemePalette.TextPrimary
    val textSecondary: Color = ThemePalette.TextSecondary

    fun amountCardBackground(): Color = ThemePalette.Surface
    fun cardBackground(): Color = ThemePalette.Surface
    fun confirm(): Color = ThemePalette.Brand
    fun confirmBackground(): Color = ThemePalette.BrandLight
    fun contentBackground(): Color = ThemePalette.PageBackground
    fun customNew(): Color = ThemePalette.Brand
    fun deleteBackground(): Color = ThemePalette.ErrorLight
    fun dialogBackground(): Color = ThemePalette.Surface
    fun divider(): Color = divider
    fun emptyText(): Color = ThemePalette.TextHint
    fun endShiftButton(): Color = ThemePalette.Brand
    fun getPrimaryTextColor(): Color = ThemePalette.TextPrimary
    fun getSecondaryTextColor(): Color = ThemePalette.TextSecondary
    fun headerBackground(): Color = ThemePalette.PageBackground
    fun highlight(): Color = highlight
    fun hint(): Color = ThemePalette.TextHint
    fun neutralBackground(): Color = ThemePalette.PageBackground
    fun openPriceTagBackground(): Color = ThemePalette.WarningLight
    fun openPriceTagText(): Color = ThemePalette.Warning
    fun pageBackground(): Color = pageBackground
    fun primary(): Color = primary
    fun primaryButton(): Color = ThemePalette.Brand
    fun primaryText(): Color = ThemePalette.TextPrimary
    fun remarkBackground(): Color = ThemePalette.PageBackground
    fun secondary(): Color = ThemePalette.TextSecondary
    fun secondaryText(): Color = ThemePalette.TextSecondary
    fun selectedBackground(): Color = ThemePalette.BrandLight
    fun statusText(): Color = ThemePalette.TextSecondary
    fun surface(): Color = surface
    fun tableHeaderBackground(): Color = ThemePalette.BrandLight
    fun tableHeaderText(): Color = ThemePalette.Brand
    fun tableRowEven(): Color = ThemePalette.BrandLight
    fun tableRowOdd(): Color = ThemePalette.BrandLight
    fun tableRowText(): Color = ThemePalette.Brand
    fun tagBackground(): Color = ThemePalette.PageBackground
    fun tagText(): Color = ThemePalette.TextPrimary
    fun takeawayBackground(): Color = ThemePalette.WarningLight
    fun takeawayTagBackground(): Color = ThemePalette.WarningLight
    fun takeawayText(): Color = ThemePalette.Warning
    fun text(): Color = ThemePalette.TextPrimary
    fun textAccent(): Color = ThemePalette.Brand
    fun textHint(): Color = ThemePalette.TextHint
    fun textOnStatus(): Color = Color.White
    fun textPrimary(): Color = textPrimary
    fun textSecondary(): Color = textSecondary
}
