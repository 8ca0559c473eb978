/*
 * Wraps a pizza builder as a composable function object. Invoking it lays out a full-size
 * LazyColumn on the given list state, with 20 dp of bottom and end padding. Its single item is
 * PizzaBuilderView, which receives the zone flag, view model, cart and the combo, option and
 * add-on collections. The list content lambda is remembered. The static comboItems adds the item
 * to whatever LazyListScope it is given, so it can be called without an instance.
 */
package com.fensaren.module_order.common.view

import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.fensaren.module_order.common.model.ShopCartModel
import com.fensaren.module_order.common.view_model.OrderBaseViewModel

class ComboLazyColumnContent(
    private val listState: LazyListState,
    private val isFastZone: Boolean,
    private val viewModel: OrderBaseViewModel,
    private val currentShopCart: ShopCartModel,
    private val mItemComboList: List<Any?>,
    private val mItemCompleteOptions: List<Any?>,
    private val mItemAddOnGroups: Set<Any?>
): @Composable ()-> Unit{
    @Composable
    override fun invoke(){
        LazyColumn(
            modifier = Modifier.fillMaxSize(),
            state = listState,
            contentPadding = PaddingValues(bottom = 20.dp, end = 20.dp),
            content = remember(
                isFastZone,
                viewModel,
                currentShopCart,
                mItemComboList,
                mItemCompleteOptions,
                mItemAddOnGroups
            ){
                {
                    comboItems(
                        isFastZone,
                        viewModel,
                        currentShopCart,
                        mItemComboList,
                        mItemCompleteOptions,
                        mItemAddOnGroups,
                        this
                    )
                }
            }

        )
    }
    companion object {
        /**
         * Adds exactly one item to the scope, however many entries the lists hold, so an empty
         * combo list still yields one PizzaBuilderView.
         */
        fun comboItems(
            isFastZone: Boolean,
            viewModel: OrderBaseViewModel,
            currentShopCart: ShopCartModel,
            mItemComboList: List<Any?>,
            mItemCompleteOptions: List<Any?>,
            mItemAddOnGroups: Set<Any?>,
            scope: LazyListScope
        ) {
            scope.item {
                PizzaBuilderView(
                    isFastZone,
                    viewModel,
                    currentShopCart,
                    mItemComboList,
                    mItemCompleteOptions = mItemCompleteOptions,
                    mItemAddOnGroups = mItemAddOnGroups
                )
            }
        }
    }

}
