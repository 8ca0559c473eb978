package widget

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp
import com.fensaren.hardware.screen2.getScaleValue

/** The customer display's greeting of the signed-in customer: their [name], centred (nothing while empty). */
@Composable
fun CustomerName(name: String) {
    Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
        if (name.isNotEmpty()) {
            Text(
                text = name,
                style = TextStyle(
                    color = Color.Black,
                    fontSize = getScaleValue(48).sp,
                    fontWeight = FontWeight.W600,
                )
            )
        }
    }
}
