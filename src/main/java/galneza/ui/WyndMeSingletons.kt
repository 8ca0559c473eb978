/*
 * Keeps two composable lambdas in one object, built once and reused: a list header from
 * wyndMeGalneZaListTopView and a white close icon.
 */
package galneza.ui

import androidx.compose.material.Icon
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import com.fensaren.module_home.change_schedule.shift_detail.view.wyndMeGalneZaListTopView

object WyndMeSingletons {
    val listTopView: @Composable () -> Unit = {
        wyndMeGalneZaListTopView()
    }
    
    /**
     * The "Close" content description is the text accessibility services announce for this icon.
     */
    val closeIcon: @Composable () -> Unit = {
        Icon(Icons.Default.Close, "Close", tint = Color.White)
    }
}
