/*
 * Draws the CDS page as a three-column grid of fixed 404 by 202 dp cards: an add card first, then
 * one card per entry of the view model's cdsList. The add card opens the detail screen through
 * AddItemAction with mode 0 and a new CDSModel. Each entry card has a delete button, handled by
 * the view model, and a settings button that opens the same detail screen with mode 1 and that
 * entry. CDSView and CDSItemView each call viewModel(), which returns one shared CDSViewModel
 * while they sit under the same ViewModelStoreOwner, so a deletion acts on the list the grid
 * reads.
 */
package cds.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import app.ext.clickableWithClearFocus
import app.ext.clickableNoIndication
import app.navigation.ModuleNavigator
import com.fensaren.data.cds.model.CDSModel
import com.fensaren.module_common.ui.view.ButtonSize
import com.fensaren.calrilio.main.cds.CDSViewModel
import tablet.hoxxes.ps.R
import theme.AppColors
import theme.AppShapes
import theme.AppTypography
import ui.common.ActionButton

@Composable
fun AddCDSItemView() {
    Column(
        modifier = Modifier
            .width(404.dp)
            .height(202.dp)
            .background(color = Color.White, shape = AppShapes.card())
            .border(1.dp, color = AppColors.accent(), shape = AppShapes.card())
            .padding(16.dp)
            .clickableNoIndication(onClick = AddItemAction),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Text(text = "+" + stringResource(R.string.cds_add), style = AppTypography.headline().copy(
            color = AppColors.accent()))
        Spacer(modifier = Modifier.height(4.dp))
        Text(text = stringResource(R.string.cds_add_tip), style = AppTypography.caption().copy(
            color = AppColors.textHint()
        ))
    }
}

/**
 * With the fixed 202 dp height, SpaceBetween keeps the device name at the top of the card and the
 * buttons at the bottom.
 */
@Composable
fun CDSItemView(cdsModel: CDSModel) {
    val vm = viewModel<CDSViewModel>()
    Column(
        modifier = Modifier
            .width(404.dp)
            .height(202.dp)
            .background(color = Color.White, shape = AppShapes.card())
            .padding(horizontal = 16.dp, vertical = 24.dp),
        verticalArrangement = Arrangement.SpaceBetween,
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .wrapContentHeight(),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.Top,
        ) {
            Text(
                text = cdsModel.deviceName,
                style = AppTypography.body().copy(color = AppColors.textPrimary())
            )
        }
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .wrapContentHeight(),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.Top,
        ) {
            // Both buttons have weight 1f, so they split what the row has left after the spacer.
            // The card is 404 dp wide, 372 dp after padding and 360 dp after the 12 dp spacer, so
            // each button gets 180 dp and the weight sets that width.
            ActionButton(
                modifier = Modifier
                    .width(92.dp * 2 + 8.dp)
                    .weight(1f),
                text = stringResource(R.string.common_delete),
                onClick = { vm.deleteCds(cdsModel) },
                size = ButtonSize.Large
            )
            Spacer(modifier = Modifier.width(12.dp))
            ActionButton(
                modifier = Modifier
                    .width(92.dp * 2 + 8.dp)
                    .weight(1f),
                text = stringResource(R.string.dish_setting),
                onClick = { ModuleNavigator.openCdsDetail(1, cdsModel) },
                size = ButtonSize.Large
            )
        }
    }
}

@Composable
fun CDSView() {
    val vm = viewModel<CDSViewModel>()
    // EmptyAction does nothing, so any effect of tapping empty space comes from
    // clickableWithClearFocus itself.
    LazyVerticalGrid(
        columns = GridCells.Fixed(3),
        modifier = Modifier
            .fillMaxSize()
            .background(AppColors.pageBackground())
            .clickableWithClearFocus(onClick = EmptyAction),
        contentPadding = PaddingValues(16.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp),
        horizontalArrangement = Arrangement.spacedBy(12.dp),
    ){
        // The add card always takes the first cell, so entry i lands in cell i + 1. With three
        // columns, entries 0 and 1 share the first row with it and entry 2 starts the second row.
        item {
            AddCDSItemView()
        }
        // If cdsList is empty, only the add card is shown.
        items(vm.cdsList.size) {
            CDSItemView(vm.cdsList[it])
        }
    }
}
