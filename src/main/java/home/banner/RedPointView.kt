/*
 * Draws a red dot as two concentric primaryRed circles centered in a 20dp canvas: a 3dp inner
 * circle, and a 10dp outer circle that is passed an extra 0.5f argument.
 */
package home.banner

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import app.common.util.DrawHelper
import app.common.util.dp2px
import theme.AppColors2

@Composable
fun RedPointView() {
    val innerRadius = dp2px(3f)
    val outerRadius = dp2px(10f)

    Canvas(modifier = Modifier.size(20.dp), onDraw = {
        DrawHelper.drawCircle(this,AppColors2.primaryRed(),innerRadius,center)
        DrawHelper.drawCircle(this,AppColors2.primaryRed(),outerRadius,center,0.5f)
    })
}
