package theme

import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

// Single theme values that screens import one by one (colours, text styles and shapes by role).

val addSeatIconColor: Color = ThemePalette.Brand
val AmountTextColor: Color = ThemePalette.TextPrimary
val AmountTextStyle: TextStyle = TextStyle(fontSize = 20.sp, fontWeight = FontWeight.SemiBold)
val background: Color = ThemePalette.PageBackground
val backgroundColor: Color = ThemePalette.PageBackground
val BodyStyle: TextStyle = TextStyle(fontSize = 16.sp, fontWeight = FontWeight.Normal)
val bodyTextColor: Color = ThemePalette.TextPrimary
val BodyTextStyle: TextStyle = TextStyle(fontSize = 16.sp, fontWeight = FontWeight.Normal)
@get:JvmName("getbodyTextStyleValue") val bodyTextStyle: TextStyle = TextStyle(fontSize = 16.sp, fontWeight = FontWeight.Normal)
val ButtonShape: RoundedCornerShape = RoundedCornerShape(8.dp)
val ButtonTextStyle: TextStyle = TextStyle(fontSize = 16.sp, fontWeight = FontWeight.Medium)
val CardBackground: Color = ThemePalette.Surface
val cardShape: RoundedCornerShape = RoundedCornerShape(8.dp)
val closeIconColor: Color = ThemePalette.TextSecondary
val ColorBackground: Color = ThemePalette.PageBackground
val ColorButtonOutline: Color = ThemePalette.Border
val colorCardBackground: Color = ThemePalette.Surface
val ColorContentBackground: Color = ThemePalette.PageBackground
val colorDivider: Color = ThemePalette.Divider
val ColorHighlight: Color = ThemePalette.Brand
val colorNoteBackground: Color = ThemePalette.PageBackground
val ColorOrderAll: Color = ThemePalette.TextSecondary
val ColorOrderDelivery: Color = ThemePalette.Success
val ColorOrderDineIn: Color = ThemePalette.Brand
val ColorOrderSelfPickUp: Color = ThemePalette.Purple
val ColorOrderTakeAway: Color = ThemePalette.Warning
val ColorPanelBackground: Color = ThemePalette.PageBackground
val ColorPrimary: Color = ThemePalette.Brand
val ColorScrollbar: Color = ThemePalette.PageBackground
val ColorSecondaryButton: Color = ThemePalette.PageBackground
val ColorStatusActive: Color = ThemePalette.Brand
val ColorStatusCompleted: Color = ThemePalette.TextSecondary
val ColorStepperButton: Color = ThemePalette.Brand
val colorTextAccent: Color = ThemePalette.Brand
val colorTextPrimary: Color = ThemePalette.TextPrimary
@get:JvmName("getColorTextPrimaryValue") val ColorTextPrimary: Color = ThemePalette.TextPrimary
val colorTextSecondary: Color = ThemePalette.TextSecondary
@get:JvmName("getColorTextSecondaryValue") val ColorTextSecondary: Color = ThemePalette.TextSecondary
val colorTextTitle: Color = ThemePalette.TextPrimary
val DangerColor: Color = ThemePalette.Error
val descriptionTextColor: Color = ThemePalette.TextSecondary
val descriptionTextStyle: TextStyle = TextStyle(fontSize = 16.sp, fontWeight = FontWeight.Normal)
val DialogBodyTextStyle: TextStyle = TextStyle(fontSize = 16.sp, fontWeight = FontWeight.Normal)
val DialogTextColor: Color = ThemePalette.TextPrimary
val DisabledText: Color = ThemePalette.TextHint
val divider: Color = ThemePalette.Divider
val HeaderBackground: Color = ThemePalette.PageBackground
val ItemBackground: Color = ThemePalette.Surface
val ItemShape: RoundedCornerShape = RoundedCornerShape(8.dp)
val PageBackground: Color = ThemePalette.PageBackground
val pageBackgroundColor: Color = ThemePalette.PageBackground
val PanelBackground: Color = ThemePalette.PageBackground
val PrimaryButtonColor: Color = ThemePalette.Brand
val PrimaryTextColor: Color = ThemePalette.TextPrimary
@get:JvmName("getprimaryTextColorValue") val primaryTextColor: Color = ThemePalette.TextPrimary
val seatItemBackground: Color = ThemePalette.BrandLight
val seatItemShape: RoundedCornerShape = RoundedCornerShape(8.dp)
val seatNumberIconColor: Color = ThemePalette.BrandLight
val seatNumberTextStyle: TextStyle = TextStyle(fontSize = 20.sp, fontWeight = FontWeight.SemiBold)
val SecondaryButtonColor: Color = ThemePalette.PageBackground
val secondaryTextColor: Color = ThemePalette.TextSecondary
val SelectedBackground: Color = ThemePalette.BrandLight
val SelectedBodyStyle: TextStyle = TextStyle(fontSize = 16.sp, fontWeight = FontWeight.Medium)
val SelectedBorderColor: Color = ThemePalette.Brand
val SelectedBorderShape: RoundedCornerShape = RoundedCornerShape(4.dp)
val SelectedText: Color = ThemePalette.Brand
val shapeCard: RoundedCornerShape = RoundedCornerShape(8.dp)
val SmallTextStyle: TextStyle = TextStyle(fontSize = 12.sp, fontWeight = FontWeight.Normal)
val StepperShape: RoundedCornerShape = RoundedCornerShape(8.dp)
val SubTextColor: Color = ThemePalette.TextSecondary
val TextColorLink: Color = ThemePalette.Brand
val TextColorPrimary: Color = ThemePalette.TextPrimary
val TextColorSecondary: Color = ThemePalette.TextSecondary
val TextHighlight: Color = ThemePalette.Brand
val textPrimary: Color = ThemePalette.TextPrimary
@get:JvmName("getTextPrimaryValue") val TextPrimary: Color = ThemePalette.TextPrimary
val TextSecondary: Color = ThemePalette.TextSecondary
val TextStyleButton: TextStyle = TextStyle(fontSize = 16.sp, fontWeight = FontWeight.Medium)
val TextStyleStepper: TextStyle = TextStyle(fontSize = 16.sp, fontWeight = FontWeight.Normal)
val TextStyleStepperBig: TextStyle = TextStyle(fontSize = 24.sp, fontWeight = FontWeight.Bold)
val TextStyleTip: TextStyle = TextStyle(fontSize = 12.sp, fontWeight = FontWeight.Normal)
val TitleStyle: TextStyle = TextStyle(fontSize = 18.sp, fontWeight = FontWeight.SemiBold)
val titleTextColor: Color = ThemePalette.TextPrimary
val TitleTextStyle: TextStyle = TextStyle(fontSize = 18.sp, fontWeight = FontWeight.SemiBold)
@get:JvmName("gettitleTextStyleValue") val titleTextStyle: TextStyle = TextStyle(fontSize = 18.sp, fontWeight = FontWeight.SemiBold)
val ToppingItemStyle: TextStyle = TextStyle(fontSize = 14.sp, fontWeight = FontWeight.Normal)
fun backButtonColor(): Color = ThemePalette.Brand
fun backgroundColor(): Color = backgroundColor
fun baseTextStyle(): TextStyle = TextStyle(fontSize = 16.sp, fontWeight = FontWeight.Normal)
fun bodyMedium(): TextStyle = TextStyle(fontSize = 14.sp, fontWeight = FontWeight.Normal)
fun bodyTextStyle(): TextStyle = bodyTextStyle
fun buttonShape(): RoundedCornerShape = RoundedCornerShape(8.dp)
fun card(): RoundedCornerShape = RoundedCornerShape(8.dp)
fun cardShape(): RoundedCornerShape = cardShape
fun colorCardBackground(): Color = colorCardBackground
fun colorError(): Color = ThemePalette.Error
fun colorHighlight(): Color = ThemePalette.Brand
fun colorInProgress(): Color = ThemePalette.Brand
fun colorSuccess(): Color = ThemePalette.Success
fun colorTextPrimary(): Color = colorTextPrimary
fun colorTextSecondary(): Color = colorTextSecondary
fun colorWarning(): Color = ThemePalette.Warning
fun dangerColor(): Color = ThemePalette.Error
fun divider(): Color = divider
fun dividerColor(): Color = ThemePalette.Divider
fun highlightColor(): Color = ThemePalette.Brand
fun labelColor(): Color = ThemePalette.TextSecondary
fun labelTextStyle(): TextStyle = TextStyle(fontSize = 14.sp, fontWeight = FontWeight.Normal)
fun linkColor(): Color = ThemePalette.Brand
fun primary(): Color = ThemePalette.Brand
fun primaryButtonColor(): Color = ThemePalette.Brand
fun primaryButtonDisabledColor(): Color = ThemePalette.DisabledBackground
fun selectedTextColor(): Color = ThemePalette.Brand
fun shadowColor(): Color = ThemePalette.TextPrimary
fun smallTextStyle(): TextStyle = TextStyle(fontSize = 12.sp, fontWeight = FontWeight.Normal)
fun subtitleTextStyle(): TextStyle = TextStyle(fontSize = 14.sp, fontWeight = FontWeight.Normal)
fun textColor(): Color = ThemePalette.TextPrimary
fun textHint(): Color = ThemePalette.TextHint
fun textPrimary(): Color = textPrimary
fun textPrimaryColor(): Color = ThemePalette.TextPrimary
fun textSecondary(): Color = ThemePalette.TextSecondary
fun textSecondaryColor(): Color = ThemePalette.TextSecondary
fun textStyle(): TextStyle = TextStyle(fontSize = 16.sp, fontWeight = FontWeight.Normal)
fun textStyleBody(): TextStyle = TextStyle(fontSize = 16.sp, fontWeight = FontWeight.Normal)
fun textUnselected(): Color = ThemePalette.TextHint
fun titleColor(): Color = ThemePalette.TextPrimary
fun titleStyle(): TextStyle = TextStyle(fontSize = 18.sp, fontWeight = FontWeight.SemiBold)
fun titleTextStyle(): TextStyle = titleTextStyle
fun typeBody(): TextStyle = TextStyle(fontSize = 16.sp, fontWeight = FontWeight.Normal)
fun typeCaption(): TextStyle = TextStyle(fontSize = 12.sp, fontWeight = FontWeight.Normal)
fun typeLabel(): TextStyle = TextStyle(fontSize = 14.sp, fontWeight = FontWeight.Normal)
fun typeTab(): TextStyle = TextStyle(fontSize = 16.sp, fontWeight = FontWeight.Medium)
fun valueColor(): Color = ThemePalette.TextPrimary
fun valueTextStyle(): TextStyle = TextStyle(fontSize = 16.sp, fontWeight = FontWeight.Normal)

object StatusColors {
    fun warningText(): Color = ThemePalette.Warning
}

object AppPalette {
    fun switchCheckedTrack(): Color = ThemePalette.Brand
}

object TextStyles {
    fun headerTextStyle(): TextStyle = TextStyle(fontSize = 18.sp, fontWeight = FontWeight.SemiBold)
}

object ThemeColors {
    fun textColor(): Color = ThemePalette.TextPrimary
}

object ThemeTextStyles {
    fun messageStyle(): TextStyle = TextStyle(fontSize = 16.sp, fontWeight = FontWeight.Normal)
}
