/*
 * Keeps composable lambdas as properties of one object, each built once on first use and reused on
 * every access: a list header, white text and icon close marks, and a white button label.
 */
package galneza.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.Icon
import androidx.compose.material.Text
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.sp
import com.fensaren.module_home.R
import com.fensaren.module_home.change_schedule.shift_detail.view.DeJaVooGalneZaListTopView
import theme.AppTypography

object DeJaVooSingletons {
    val listTopView: @Composable () -> Unit = {
        DeJaVooGalneZaListTopView()
    }
    
    /**
     * Draws the same white 20sp cross as settlementResultCloseText, but the two are separate
     * lambda instances.
     */
    val closeText: @Composable () -> Unit = {
        Text("✕", color = Color.White, fontSize = 20.sp)
    }
    
    val settlementResultCloseText: @Composable () -> Unit = {
        Text("✕", color = Color.White, fontSize = 20.sp)
    }
    
    /**
     * The RowScope receiver means this can only be passed to slots that run inside a Row, such as
     * Button content.
     */
    val gotItButtonText: @Composable RowScope.() -> Unit = {
        Text(stringResource(R.string.got_it), style = AppTypography.buttonTextStyle().copy(color = Color.White))
    }
    
    val closeIcon: @Composable () -> Unit = {
        Icon(Icons.Default.Close, "Close", tint = Color.White)
    }
}
