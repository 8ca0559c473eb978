/*
 * Holds one shared composable lambda that wraps a caller's inner text field in a compact white
 * row, left-aligned and vertically centred. Its type matches the decoration-box shape a text field
 * takes.
 */
package dialog

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

// Lambda implementation storage
object AddCustomerSingletons {
    /**
     * As a val on an object, this lambda is created once and shared by every caller. Width is
     * capped at 40dp, height fixed at 32dp.
     */
    val addCustomerLambda: @Composable (@Composable () -> Unit) -> Unit = { innerTextField ->
        Row(horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically,
            modifier = Modifier
                .widthIn(0.dp, 40.dp)
                .height(32.dp)
                .background(Color.White)
                .padding(horizontal = 8.dp, vertical = 2.dp)) {
            // The supplied inner field is drawn here, inside the padding.
            innerTextField()
        }
    }
}
