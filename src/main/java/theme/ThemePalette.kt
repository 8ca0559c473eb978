package theme

import androidx.compose.ui.graphics.Color

/** The colour values that the app's colour objects ([AppColors], [AppColors2], [AppColorSet]) hand out. */
internal object ThemePalette {
    val Brand = Color(0xFF3370FE)
    val BrandLight = Color(0xFFEBF1FF)
    val TextPrimary = Color(0xFF181C37)
    val TextSecondary = Color(0xFF6B6F80)
    val TextHint = Color(0xFF9B9FA9)
    val Disabled = Color(0xFFC4C7CF)
    val DisabledBackground = Color(0xFFF0F1F4)
    val Divider = Color(0xFFEAEDF1)
    val Border = Color(0xFFDCDFE6)
    val PageBackground = Color(0xFFF5F6FA)
    val Surface = Color(0xFFFFFFFF)
    val Pressed = Color(0xFFE3E5EA)
    val Error = Color(0xFFEF5555)
    val ErrorLight = Color(0xFFFFEEEE)
    val Success = Color(0xFF23A55A)
    val SuccessLight = Color(0xFFE6FAEF)
    val Warning = Color(0xFFFF8A00)
    val WarningLight = Color(0xFFFFEFE3)
    val Purple = Color(0xFFB251FF)
    val PurpleLight = Color(0xFFF5EBFF)
    val Mask = Color(0x99000000)
}
