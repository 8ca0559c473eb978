package ui.common

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import app.ext.clickableNoIndication
import com.fensaren.module_common.R
import theme.AppColors2
import theme.AppTypography

/**
 * A page's top bar: [title] centred on the whole bar and, when [back] is true, a back arrow at the
 * start that calls [onBack].
 */
@Composable
fun TitleBar(
    title: String,
    modifier: Modifier = Modifier,
    back: Boolean = true,
    onBack: () -> Unit = {},
) {
    Box(
        modifier = modifier
            .fillMaxWidth()
            .height(60.dp)
            .padding(horizontal = 16.dp),
        contentAlignment = Alignment.CenterStart
    ) {
        // The text spans the full width under the icon, so the title stays centred on the bar.
        Text(
            text = title,
            modifier = Modifier.fillMaxWidth().padding(horizontal = 40.dp),
            style = AppTypography.title.copy(color = AppColors2.textPrimary),
            textAlign = TextAlign.Center,
            maxLines = 1,
            overflow = TextOverflow.Ellipsis
        )
        if (back) {
            Image(
                painter = painterResource(R.drawable.ic_common_arrow_back),
                contentDescription = null,
                modifier = Modifier
                    .size(24.dp)
                    .clickableNoIndication(onClick = onBack)
            )
        }
    }
}
