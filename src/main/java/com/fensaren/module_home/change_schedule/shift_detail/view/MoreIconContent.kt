/*
 * Draws a clickable "more" icon as a single lazy-list item. A click calls updateFlag to set the
 * shared MutableState flag to true, and code that reads that state can react to it. This class
 * only ever sets the flag to true and never resets it.
 */
package com.fensaren.module_home.change_schedule.shift_detail.view

import androidx.compose.foundation.Image
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import app.ext.clickableIcon
import com.fensaren.module_home.R

class MoreIconContent(private val state:MutableState<Boolean>):Function1<LazyItemScope,Unit> {


    @Composable
    override fun invoke(scope: LazyItemScope) {
        renderMoreIcon(scope)
    }

    @Composable
    private fun renderMoreIcon(scope: LazyItemScope) {
        Image(
            modifier = Modifier.clickableIcon {
                updateFlag(state,true)
            },
            painter = painterResource(id = R.drawable.ic_settlement_more_svg),
            contentDescription = ""
        )
    }



}
