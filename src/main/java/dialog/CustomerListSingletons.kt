/*
 * Holds one shared composable lambda that draws a divider in the theme's divider colour.
 */
package dialog

import androidx.compose.material.Divider
import androidx.compose.runtime.Composable
import theme.AppColors2

// Lambda implementation storage
object CustomerListSingletons {
    val customerListLambda: @Composable () -> Unit = {
        Divider(color = AppColors2.dividerColor())
    }
}
