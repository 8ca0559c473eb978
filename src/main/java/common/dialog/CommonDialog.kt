/*
 * Draws a fixed-width white dialog card with the caller's column content and a close icon pinned
 * to the top-right corner. The card is a Box that lays out the padded Column first and the icon
 * after it, so the icon draws over the content. Tapping the icon calls onClose.
 */
package common.dialog

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import com.fensaren.module_common.R
import com.fensaren.module_common.ext.click
import theme.AppShapes

/**
 * The modifier argument goes to the inner Column, not the card, so callers can pad or size the
 * content while the card stays 396 dp wide. The horizontal argument sets how the content's
 * children line up across that column.
 */
@Composable
fun CommonDialog(
    modifier: Modifier = Modifier,
    horizontal: Alignment.Horizontal = Alignment.Start,
    onClose: () -> Unit,
    content: @Composable ColumnScope.() -> Unit
) {
    Box(
        modifier = Modifier
            .width(396.dp)
            .background(Color.White, AppShapes.dialogShape())
            // no-op click handler on the dialog body
            .click {},
        contentAlignment = Alignment.TopEnd
    ) {
        Column(
            modifier = modifier
                .fillMaxWidth()
                .padding(40.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = horizontal
        ) {
            content()
        }
        // Declared after the Column so it draws on top. Its 24 dp padding plus 22 dp size reaches
        // 46 dp in from the top-right corner, which is past the column's 40 dp padding.
        Image(
            painter = painterResource(R.drawable.icon_common_dialog_close),
            contentDescription = null,
            modifier = Modifier
                .padding(24.dp)
                .size(22.dp)
                .align(Alignment.TopEnd)
                .click { onClose() }
        )
    }
}
