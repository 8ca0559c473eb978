/*
 * Renders a two-page horizontal pager in which both pages show SelectExtraView for the cart's
 * selectSkuIndex. Page 0 takes the view model's option list, main category name and option values.
 * Page 1 takes the needing list, extra category name and needing values. Each page gets the map
 * state passed in for it, run through its own unwrap helper. The caller owns pagerState, so code
 * outside this object can read or change the current page.
 */
package com.fensaren.module_order.common.view

import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.Modifier
import com.google.accompanist.pager.HorizontalPager
import com.google.accompanist.pager.PagerState
import com.fensaren.module_order.common.model.ShopCartModel
import com.fensaren.module_order.common.model.selectSkuIndex
import com.fensaren.module_order.common.view_model.OrderBaseViewModel

object SelectExtraPagerContent {

    @Composable
    fun renderPager(
        paddingValues: PaddingValues,
        pagerState: PagerState, viewModel: OrderBaseViewModel,
        shopCart: ShopCartModel,
        optionMapState: MutableState<Map<String, SnapshotStateList<Pair<Int, Int>>>>,
        needingMapState: MutableState<Map<String, SnapshotStateList<Pair<Int, Int>>>>
    ) {
        // The count must match the two when branches below: a third page would hit no branch and
        // render empty.
        HorizontalPager(
            count = 2,
            modifier = Modifier.fillMaxSize().padding(paddingValues),
            state = pagerState
        ) { index ->
            when (index) {
                // Both pages get the same viewModel and SKU index; only the list, providers and
                // map differ.
                0 -> SelectExtraView(
                    viewModel,
                    shopCart.selectSkuIndex,
                    viewModel.extraOptionList,
                    categoryProvider = viewModel.mainCategoryName,
                    customItemsProvider = viewModel.extraOptionValues,
                    customizeOptionMapWrapper = unwrapSelectExtraOptionMapWrapper(
                        optionMapState
                    )
                )

                // The needing page mirrors page 0 but uses the extra category name.
                1 -> SelectExtraView(
                    viewModel,
                    shopCart.selectSkuIndex,
                    viewModel.extraNeedingList,
                    categoryProvider = viewModel.extraCategoryName,
                    customItemsProvider = viewModel.extraNeedingValues,
                    customizeOptionMapWrapper = unwrapSelectExtraNeedingMapWrapper(
                        needingMapState
                    )
                )
            }
        }

    }

}
