/*
 * Draws the rows of an exposed dropdown menu, one per string in items. Clicking a row first sets
 * the shared Boolean state to false, then reports the row's index through onSelect. The row whose
 * index equals selectedIndex is drawn in the primary color and shows a tinted check image.
 */
package app.scale.dropdown

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.material.DropdownMenuItem
import androidx.compose.material.ExperimentalMaterialApi
import androidx.compose.material.ExposedDropdownMenuBoxScope
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import tablet.hoxxes.ps.R
import theme.AppColors2
import theme.AppTypography

/**
 * Holds the menu's data and callbacks. Content must be called from an ExposedDropdownMenuBox,
 * because it needs that box's scope to size each row.
 */
@OptIn(ExperimentalMaterialApi::class)
class DropdownMenuContent(
    private val items: List<String>,
    private val scope: ExposedDropdownMenuBoxScope,
    private val state: MutableState<Boolean>,
    private val onSelect: (Int) -> Unit,
    private val width: Int,
    private val selectedIndex: Int,
) {

    /**
     * Extension on ColumnScope, so it can only be called inside column-style menu content, such as
     * an ExposedDropdownMenu body.
     */
    @OptIn(ExperimentalMaterialApi::class)
    @Composable
    fun ColumnScope.Content() {
        // exposedDropdownSize is a member of ExposedDropdownMenuBoxScope, so the stored scope must
        // be the receiver for the row modifier to compile.
        with(scope) {
            // Each row passes its position in items to onSelect. Because the state is set to false
            // before onSelect runs, the menu is closed even if the callback throws.
            items.forEachIndexed { index, it ->
                DropdownMenuItem(
                    onClick = {
                        state.value = false
                        onSelect(index)
                    },
                    modifier = Modifier
                        .height(40.dp)
                        .exposedDropdownSize(),
                    contentPadding = PaddingValues(horizontal = 12.dp),
                    content = {
                        Box(Modifier.fillMaxSize()) {
                            // SpaceBetween puts the text at the start and the check image at the
                            // end. Rows that are not selected have only the text.
                            Row(
                                Modifier
                                    .align(Alignment.CenterStart)
                                    .fillMaxWidth(),
                                horizontalArrangement = Arrangement.SpaceBetween,
                                verticalAlignment = Alignment.CenterVertically,
                            ) {
                                // TextStyle.copy takes color as its first parameter. For example,
                                // with selectedIndex 1, only the second row gets the primary
                                // color. With -1, no row is highlighted.
                                Text(
                                    text = it,
                                    style = AppTypography.body().copy(if (selectedIndex == index) AppColors2.primary() else AppColors2.textColor())
                                )
                                // Uses the same comparison as the text color, so the check image
                                // and the highlight always appear on the same row.
                                if (selectedIndex == index) {
                                    Image(
                                        painter = painterResource(R.drawable.ic_selected_printer),
                                        contentDescription = null,
                                        modifier = Modifier.size(22.dp),
                                        colorFilter = ColorFilter.tint(AppColors2.primary())
                                    )
                                }
                            }
                        }
                    }
                )
            }
        }
    }
}
