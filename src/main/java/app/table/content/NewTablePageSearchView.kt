/*
 * Builds a table search page: a fixed-height header holding a search bar and a cancel control,
 * followed by the table content. Both composables share state through the TableViewModel. The
 * search bar is handed viewModel.searchInput, and submitting calls changeSearchInput with that
 * same value. The cancel control writes searchInput and gotoSearchFlag directly. The page applies
 * the top and bottom padding itself and passes only the start and end insets down to the content
 * view.
 */
package app.table.content

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.calculateEndPadding
import androidx.compose.foundation.layout.calculateStartPadding
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.platform.LocalLayoutDirection
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import app.ext.clickableNoIndication
import app.upgrade.ui.NewHomeOrderSearchBar
import com.fensaren.module_home.R
import com.fensaren.module_table.view_model.TableViewModel
import theme.AppColors
import theme.AppShapes
import theme.AppTypography

@Composable
fun NewHomeOrderSearchHeaderView(viewModel: TableViewModel) {
    // The search bar and the cancel control are siblings in one Box, so they overlap in the same
    // 60dp area: the bar stays centered and the cancel control is pinned to the end, inside the
    // 20dp horizontal padding.
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .height(60.dp)
            .background(AppColors.headerBackground())
            .padding(horizontal = 20.dp),
        contentAlignment = Alignment.Center
    ) {
        // onSearch ignores any argument and passes the current searchInput value back to
        // changeSearchInput, so a submit reuses whatever the field already holds.
        NewHomeOrderSearchBar(
            hint = stringResource(R.string.common_table),
            width = 620.dp,
            searchKeyword = viewModel.searchInput,
            onSearch = {
                viewModel.changeSearchInput(viewModel.searchInput.value)
            }
        )
        // Cancel button: clears the search input and resets the flag
        Box(
            modifier = Modifier
                .height(40.dp)
                .widthIn(100.dp)
                .clip(AppShapes.cornerShape())
                .background(AppColors.searchBackground())
                .align(Alignment.CenterEnd)
                .clickableNoIndication {
                    // These writes go straight to the state holders and do not call
                    // changeSearchInput, so whatever that method does is skipped on cancel.
                    viewModel.searchInput.value = ""
                    viewModel.gotoSearchFlag.value = false
                },
            contentAlignment = Alignment.Center
        ) {
            Row(
                modifier = Modifier.padding(horizontal = 16.dp),
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalAlignment = Alignment.Top)
            {
                // The icon has no content description, so accessibility services rely on the Text
                // beside it for the label.
                Image(
                    painter = painterResource(R.drawable.ic_home_search_cancel),
                    contentDescription = null,
                    modifier = Modifier
                        .height(20.dp)
                )

                Text(
                    text = stringResource(R.string.common_cancel),
                    style = AppTypography.bodyTextStyle().copy(color = AppColors.cancelTextColor())
                )
            }
        }
    }
}

@Composable
fun NewTablePageSearchView(
    viewModel: TableViewModel,
    paddingValues: PaddingValues
) {
    // Only vertical padding is applied here, so the header background spans the full width,
    // including the horizontal inset area.
    Column(
        modifier = Modifier.fillMaxSize().background(AppColors.pageBackground())
            .padding(top = paddingValues.calculateTopPadding(), bottom = paddingValues.calculateBottomPadding()),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        NewHomeOrderSearchHeaderView(viewModel)
        // Only the horizontal insets are passed on; top and bottom are already applied above.
        val layoutDirection = LocalLayoutDirection.current
        // Start and end are resolved with the current layout direction, so in a right-to-left
        // layout the start inset is taken from the right edge.
        NewTablePageContentView(
            true,
            viewModel,
            PaddingValues(
                start = paddingValues.calculateStartPadding(layoutDirection),
                end = paddingValues.calculateEndPadding(layoutDirection)
            )
        )
    }
}
