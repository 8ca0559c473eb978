/*
 * Builds the top bar of the bar tab list screen in Jetpack Compose as a 52dp white row that holds
 * a fixed-width search field and a row of status filter chips. The search field and the filter
 * chips both get the same BarTabListViewModel through viewModel(). They read and write its
 * searchText and tabFilter state directly, so typing or tapping a chip changes shared state and
 * recomposes whatever observes it. Each chip's label comes from getStatusText, given how many
 * viewModel.barTabs have that status. Its dot colour comes from getStatusColor.
 */
package app.bartab.view

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.VisualTransformation
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import app.ext.clickableNoIndication
import com.blankj.utilcode.util.StringUtils
import com.fensaren.module_table.R
import com.fensaren.module_table.bar_tab.BarTabListViewModel
import theme.AppColors
import theme.AppShapes
import theme.AppTypography

@Composable
fun BarTabListTopBarView() {
    // Padding comes after background, so the white fill covers the full width, including the 16dp
    // horizontal insets.
    val modifier = Modifier
        .fillMaxWidth()
        .height(52.dp)
        .background(Color.White)
        .padding(horizontal = 16.dp)

    Row(
        modifier = modifier,
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(23.dp)
    ) {
        //search
        BarTabListSearchTextField()
        //filter
        BarTabListStatusFilterView()
    }
}

@Composable
fun BarTabListSearchTextField() {
    val viewModel = viewModel<BarTabListViewModel>()

    // Clip, background and border all use the same field shape so the fill and outline line up.
    // Padding is applied last, so it only insets the icon and text inside the 180x32dp box.
    val modifier = Modifier
        .width(180.dp)
        .height(32.dp)
        .clip(AppShapes.fieldShape())
        .background(AppColors.surface, AppShapes.fieldShape())
        .border(
            width = 1.dp,
            color = AppColors.border,
            shape = AppShapes.fieldShape()
        )
        .padding(horizontal = 16.dp)

    Box(
        modifier = modifier,
        contentAlignment = Alignment.Center
    ) {
        Row(
            modifier = Modifier.fillMaxWidth(),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(10.dp)
        ) {
            Image(
                painter = painterResource(R.drawable.ic_bar_tab_search),
                contentDescription = null
            )
            // The text is read from viewModel.searchText and written back by onValueChange with
            // every newline removed, so pasted text such as "ab\ncd" is stored as "abcd" and the
            // query stays on one line.
            BasicTextField(
                value = viewModel.searchText.value,
                onValueChange = { text ->
                    viewModel.searchText.value = text.replace("\n", "")
                },
                modifier = Modifier.weight(1f),
                keyboardOptions = KeyboardOptions(
                    keyboardType = KeyboardType.Text,
                    imeAction = ImeAction.Done
                ),
                maxLines = 1,
                singleLine = true,
                visualTransformation = VisualTransformation.None,
                cursorBrush = SolidColor(AppColors.primary),
                decorationBox = { innerTextField ->
                    Box(contentAlignment = Alignment.TopStart) {
                        // The check uses isBlank, so whitespace-only input such as "  " still
                        // shows the placeholder. Because Box stacks its children, the placeholder
                        // sits under the typed spaces.
                        if (viewModel.searchText.value.isBlank()) {
                            Text(
                                text = stringResource(R.string.bar_tab_search_tab_name),
                                style = AppTypography.placeholderStyle.copy(color = AppColors.neutral)
                            )
                        }
                        // The editable text and cursor are only drawn if innerTextField is called.
                        // It is called after the placeholder, so it is drawn on top of it.
                        innerTextField()
                    }
                }
            )
        }
    }
}

@Composable
fun BarTabListStatusFilterView() {
    val viewModel = viewModel<BarTabListViewModel>()
    // The order of this list sets the order of the chips. Each string must match the values of
    // item.status and the branches of getStatusText and getStatusColor.
    val statuses = listOf("all", "auth", "full", "none")

    Row(
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(12.dp),
        modifier = Modifier.fillMaxWidth()
    ) {
        for (status in statuses) {
            // The list is recounted for each status on every recomposition. A status that no tab
            // has gives 0. For "all" the count is passed along, but getStatusText does not use it.
            val quantity = viewModel.barTabs.count { item -> item.status == status }
            BarTabListStatusFilterItemView(
                text = getStatusText(status, quantity),
                color = getStatusColor(status),
                selected = viewModel.tabFilter.value == status,
                onClick = {
                    viewModel.tabFilter.value = status
                }
            )
        }
    }
}

/**
 * When color is null, the chip shows no dot, only the label.
 */
@Composable
fun BarTabListStatusFilterItemView(
    text: String,
    color: Color? = null,
    selected: Boolean,
    onClick: () -> Unit
) {
    // clickableNoIndication comes before padding, so the whole chip, padding included, responds to
    // taps. The chip is at least 99dp wide and grows with longer labels.
    val modifier = Modifier
        .widthIn(min = 99.dp)
        .height(32.dp)
        .clip(AppShapes.chipShape())
        .background(AppColors.surface, AppShapes.chipShape())
        .border(
            width = 1.dp,
            color = if (selected) AppColors.primary else AppColors.border,
            shape = AppShapes.chipShape()
        )
        .clickableNoIndication(onClick = { onClick() })
        .padding(horizontal = 12.dp, vertical = 7.dp)

    Box(modifier = modifier, contentAlignment = Alignment.Center) {
        Row(
            horizontalArrangement = Arrangement.spacedBy(4.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            if (color != null) {
                // The outer 18dp circle draws a 1dp outline and then pads by 1dp. This leaves 16dp
                // for the inner filled dot, since the border itself takes up no layout space.
                Box(
                    modifier = Modifier
                        .size(18.dp)
                        .border(
                            width = 1.dp,
                            color = AppColors.border,
                            shape = AppShapes.dotShape()
                        )
                        .padding(1.dp),
                    contentAlignment = Alignment.TopStart
                ) {
                    Box(
                        modifier = Modifier
                            .fillMaxSize()
                            .background(color, AppShapes.dotShape())
                    )
                }
            }
            Text(
                text = text,
                style = AppTypography.labelStyle.copy(
                    color = if (selected) AppColors.primary else AppColors.secondaryText
                )
            )
        }
    }
}

/**
 * Formats a localized label, passing the count as a string argument; for example, "auth" with 3
 * fills the authorized string with "3". "all" and any unrecognized status fall to the else branch,
 * which uses the all label and drops the count.
 */
fun getStatusText(status: String, quantity: Int): String {
    return when (status) {
        "auth" -> StringUtils.getString(R.string.bar_tab_status_authorized, quantity.toString())
        "full" -> StringUtils.getString(R.string.bar_tab_status_exceeded, quantity.toString())
        "none" -> StringUtils.getString(R.string.bar_tab_status_unauthorized, quantity.toString())
        else -> StringUtils.getString(R.string.bar_tab_status_all)
    }
}

/**
 * "all" and unknown statuses return null, which makes BarTabListStatusFilterItemView skip the
 * coloured dot.
 */
fun getStatusColor(status: String): Color? {
    return when (status) {
        "all" -> null
        "auth" -> AppColors.authorized
        "full" -> AppColors.exceeded
        "none" -> AppColors.neutral
        else -> null
    }
}
