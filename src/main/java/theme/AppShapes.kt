package theme

import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.ui.unit.dp

/** The app's corner shapes for Compose screens, by role. */
object AppShapes {
    val ArrowButtonShape: RoundedCornerShape = RoundedCornerShape(8.dp)
    val button: RoundedCornerShape = RoundedCornerShape(8.dp)
    val buttonShape: RoundedCornerShape = RoundedCornerShape(8.dp)
    val card: RoundedCornerShape = RoundedCornerShape(8.dp)
    val cardShape: RoundedCornerShape = RoundedCornerShape(8.dp)
    val chip: RoundedCornerShape = RoundedCornerShape(50)
    val clipShape: RoundedCornerShape = RoundedCornerShape(8.dp)
    val cornerShape4: RoundedCornerShape = RoundedCornerShape(4.dp)
    val dialog: RoundedCornerShape = RoundedCornerShape(12.dp)
    val dialogShape: RoundedCornerShape = RoundedCornerShape(12.dp)
    val indicatorShape: RoundedCornerShape = RoundedCornerShape(50)
    val inputField: RoundedCornerShape = RoundedCornerShape(4.dp)
    val inputShape: RoundedCornerShape = RoundedCornerShape(4.dp)
    val keyShape: RoundedCornerShape = RoundedCornerShape(4.dp)
    val large: RoundedCornerShape = RoundedCornerShape(12.dp)
    val medium: RoundedCornerShape = RoundedCornerShape(8.dp)
    val panel: RoundedCornerShape = RoundedCornerShape(12.dp)
    val PriceBoxShape: RoundedCornerShape = RoundedCornerShape(8.dp)
    val rounded: RoundedCornerShape = RoundedCornerShape(8.dp)
    val roundedMedium: RoundedCornerShape = RoundedCornerShape(8.dp)
    val roundedShape: RoundedCornerShape = RoundedCornerShape(8.dp)
    val roundedSmall: RoundedCornerShape = RoundedCornerShape(4.dp)
    val shape: RoundedCornerShape = RoundedCornerShape(8.dp)
    val small: RoundedCornerShape = RoundedCornerShape(4.dp)
    val tag: RoundedCornerShape = RoundedCornerShape(50)

    fun avatar(): RoundedCornerShape = RoundedCornerShape(50)
    fun badge(): RoundedCornerShape = RoundedCornerShape(50)
    fun badgeShape(): RoundedCornerShape = RoundedCornerShape(50)
    fun bannerShape(): RoundedCornerShape = RoundedCornerShape(12.dp)
    fun barShape(): RoundedCornerShape = RoundedCornerShape(8.dp)
    fun borderShape(): RoundedCornerShape = RoundedCornerShape(8.dp)
    fun bottom(): RoundedCornerShape = RoundedCornerShape(topStart = 12.dp, topEnd = 12.dp)
    fun button(): RoundedCornerShape = button
    fun buttonShape(): RoundedCornerShape = buttonShape
    fun card(): RoundedCornerShape = card
    fun cardShape(): RoundedCornerShape = cardShape
    fun checkbox(): RoundedCornerShape = RoundedCornerShape(4.dp)
    fun checkBoxShape(): RoundedCornerShape = RoundedCornerShape(4.dp)
    fun chip(): RoundedCornerShape = chip
    fun chipShape(): RoundedCornerShape = RoundedCornerShape(50)
    fun circle(): RoundedCornerShape = RoundedCornerShape(50)
    fun cornerShape(): RoundedCornerShape = RoundedCornerShape(8.dp)
    fun dialog(): RoundedCornerShape = dialog
    fun dialogShape(): RoundedCornerShape = dialogShape
    fun dot(): RoundedCornerShape = RoundedCornerShape(50)
    fun dotShape(): RoundedCornerShape = RoundedCornerShape(50)
    fun expandButtonShape(): RoundedCornerShape = RoundedCornerShape(8.dp)
    fun field(): RoundedCornerShape = RoundedCornerShape(4.dp)
    fun fieldShape(): RoundedCornerShape = RoundedCornerShape(4.dp)
    fun iconShape(): RoundedCornerShape = RoundedCornerShape(8.dp)
    fun indicatorItemShape(): RoundedCornerShape = RoundedCornerShape(50)
    fun indicatorShape(): RoundedCornerShape = indicatorShape
    fun input(): RoundedCornerShape = RoundedCornerShape(4.dp)
    fun inputField(): RoundedCornerShape = inputField
    fun inputShape(): RoundedCornerShape = inputShape
    fun itemShape(): RoundedCornerShape = RoundedCornerShape(8.dp)
    fun key(): RoundedCornerShape = RoundedCornerShape(4.dp)
    fun keyShape(): RoundedCornerShape = keyShape
    fun large(): RoundedCornerShape = large
    fun markShape(): RoundedCornerShape = RoundedCornerShape(50)
    fun medium(): RoundedCornerShape = medium
    fun optionShape(): RoundedCornerShape = RoundedCornerShape(4.dp)
    fun orderCardShape(): RoundedCornerShape = RoundedCornerShape(8.dp)
    fun panelShape(): RoundedCornerShape = RoundedCornerShape(12.dp)
    fun picker(): RoundedCornerShape = RoundedCornerShape(8.dp)
    fun pillShape(): RoundedCornerShape = RoundedCornerShape(50)
    fun priceBlockShape(): RoundedCornerShape = RoundedCornerShape(8.dp)
    fun priceChipShape(): RoundedCornerShape = RoundedCornerShape(50)
    fun remarkBarShape(): RoundedCornerShape = RoundedCornerShape(8.dp)
    fun remarkShape(): RoundedCornerShape = RoundedCornerShape(8.dp)
    fun round(): RoundedCornerShape = RoundedCornerShape(50)
    fun rounded(): RoundedCornerShape = rounded
    fun roundedCorner(): RoundedCornerShape = RoundedCornerShape(8.dp)
    fun roundedShape(): RoundedCornerShape = roundedShape
    fun search(): RoundedCornerShape = RoundedCornerShape(4.dp)
    fun searchShape(): RoundedCornerShape = RoundedCornerShape(4.dp)
    fun seatItemShape(): RoundedCornerShape = RoundedCornerShape(8.dp)
    fun selectBoxShape(): RoundedCornerShape = RoundedCornerShape(4.dp)
    fun selectShape(): RoundedCornerShape = RoundedCornerShape(4.dp)
    fun shape(): RoundedCornerShape = shape
    fun small(): RoundedCornerShape = small
    fun smallShape(): RoundedCornerShape = RoundedCornerShape(4.dp)
    fun statusIndicatorShape(): RoundedCornerShape = RoundedCornerShape(50)
    fun tableShape(): RoundedCornerShape = RoundedCornerShape(8.dp)
    fun tabShape(): RoundedCornerShape = RoundedCornerShape(4.dp)
    fun tag(): RoundedCornerShape = tag
    fun tagShape(): RoundedCornerShape = RoundedCornerShape(50)
    fun timerShape(): RoundedCornerShape = RoundedCornerShape(8.dp)
    fun tipsShape(): RoundedCornerShape = RoundedCornerShape(8.dp)
    fun unitLabel(): RoundedCornerShape = RoundedCornerShape(8.dp)
}
