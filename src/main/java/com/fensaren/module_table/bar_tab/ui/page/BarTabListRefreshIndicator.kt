/*
 * Draws SwipeRefreshIndicator with state and distance unchanged and a fixed contentColor from AppColors2.primary().
 */
package com.fensaren.module_table.bar_tab.ui.page

import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.Dp
import com.google.accompanist.swiperefresh.SwipeRefreshIndicator
import com.google.accompanist.swiperefresh.SwipeRefreshState
import theme.AppColors2

object BarTabListRefreshIndicator {
    @Composable
    fun renderContent(state: SwipeRefreshState, distance: Dp) {
      SwipeRefreshIndicator(state, distance, contentColor = AppColors2.primary())
    }
}
