/*
 * Converts between dp and pixels using the density of the current composition, so these can only
 * be called from composable code.
 */
package app.format

import androidx.compose.runtime.Composable
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.dp

object DensityUtils {
    @Composable
    fun dpToPx(value: Float): Float {
        val density = LocalDensity.current
        return with(density) { value.dp.toPx() }
    }
    
    /**
     * Returns the dp amount as a plain Float.
     */
    @Composable
    fun pxToDp(value: Int): Float {
        val density = LocalDensity.current
        return with(density) { value.toDp().value }
    }
}
