/*
 * Draws d_2.a with state and distance unchanged and a fixed contentColor from b_2.q().
 */
package com.fensaren.module_table.bar_tab.ui.page

import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.Dp
import q0.d_2
import q0.h
import q7.b_2

object BarTabListPageLambda {
    @Composable
    fun renderContent(state: h, distance: Dp) {
      d_2.a(state, distance, contentColor = b_2.q())
    }
}
