package ui.common

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.size
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import theme.AppColors2
import theme.AppTypography

/** The view of an empty list or page: an optional picture [iconRes] above the [text], centred. */
@Composable
fun EmptyStateView(
    modifier: Modifier = Modifier,
    iconRes: Int? = null,
    text: String = ""
) {
    Box(modifier = modifier, contentAlignment = Alignment.Center) {
        Column(
            horizontalAlignment = Alignment.CenterHorizontally,
            verticalArrangement = Arrangement.spacedBy(12.dp)
        ) {
            if (iconRes != null) {
                Image(painter = painterResource(iconRes), contentDescription = null, modifier = Modifier.size(120.dp))
            }
            if (text.isNotEmpty()) {
                Text(text = text, style = AppTypography.body.copy(color = AppColors2.textSecondary), textAlign = TextAlign.Center)
            }
        }
    }
}
