/*
 * Draws a dropdown panel of suggested tags under a customer form field, shown only while
 * state.isLoading is true. Its position and width come from the gap between state.bounds and
 * state.touchArea. Each recent tag row shows whether a tag with the same id is already in
 * state.tags, and a click toggles it there. A footer row under a divider passes the whole form
 * state to the view model's addTag. Panel heights switch on whether recentTags is empty.
 */
package com.fensaren.module_crm.dialog

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.wrapContentWidth
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.viewinterop.AndroidView
import androidx.lifecycle.viewmodel.compose.viewModel
import app.customer.state.CustomerFormState
import app.ext.clickableNoIndication
import com.fensaren.module_crm.CRMViewModel
import com.fensaren.module_crm.R
import theme.AppColors2
import theme.AppTypography
import ui.common.CommonDivider

@Composable
//标签列表
fun TagExpand(state: CustomerFormState) {
    val model = viewModel<CRMViewModel>()
    val density = LocalDensity.current
    // Offsets are measured from the touch area's corner, so the panel sits just below the field;
    // for example, a bounds.bottom of 300 and a touchArea.top of 100 give 200 px of top padding.
    val translateY = state.bounds.bottom - state.touchArea.top
    val translateX = state.bounds.left - state.touchArea.left
    // Pixel offsets are truncated to Int and then converted to dp with the current density.
    val rootTop = translateY.toInt()
    val rootLeft = translateX.toInt()
    val rootWidth = state.bounds.width.toInt()
    if (state.isLoading) {
        // With recent tags, the 114dp list plus the 28dp footer fit under the 152dp cap; with
        // none, only the 38dp footer shows over a 38dp background.
        Box(
            modifier = Modifier
                .padding(
                    top = with(density) {
                        rootTop.toDp()
                    },
                    start = with(density) {
                        rootLeft.toDp()
                    },
                )
                .width(with(density) {
                    rootWidth.toDp()
                })
                .heightIn(
                    max = 152.dp
                ),
            contentAlignment = Alignment.TopStart,
        ) {
            //列表背景
            AndroidView(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(
                        if (state.recentTags.isEmpty()) 38.dp
                        else 152.dp
                    ), factory = TagImageViewFactory
            )
            // As a later child of the Box, this column is drawn over the AndroidView background.
            Column(
                modifier = Modifier,
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                //标签列表
                if (state.recentTags.isNotEmpty()) {
                    LazyColumn(
                        modifier = Modifier.height(114.dp),
                    ) {
                        // The loop runs outside item, so selected and label are computed while the
                        // list content is built and then captured by each item's lambda.
                        state.recentTags.forEach {
                            //建议的标签，判断下当前是否选中
                            var selected = state.tags.any(predicate = { tag -> tag.id == it.id })
                            var label = it.name
                            item {
                                // The click handler uses the captured selected value. A selected
                                // tag is removed by id, which drops every matching entry; an
                                // unselected one is appended as the recent tag object itself.
                                DropDownTagItem(
                                    selected = selected,
                                    selectText = label.orEmpty(),
                                    onClick = {
                                        // Toggles the tag in the form's chosen tags.
                                        if (selected) state.tags.removeAll { tag -> tag.id == it.id } else state.tags.add(it)
                                    }
                                )
                            }
                        }
                    }
                }

                Column(
                    modifier = Modifier
                        .wrapContentWidth()
                        .height(
                            if (state.recentTags.isNotEmpty()) 28.dp
                            else 38.dp
                        ),
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.Start
                ) {
                    CommonDivider(
                        modifier = Modifier
                            .fillMaxWidth()
                            .height(1.dp),
                        color = AppColors2.divider()
                    )

                    // weight(1F) fills the footer height left after the 1dp divider; for example,
                    // 28 − 1 gives 27dp.
                    Box(
                        modifier = Modifier
                            .weight(1F)
                            .padding(start = 12.dp)
                            .clickableNoIndication {
                                model.addTag(state)
                            },
                        contentAlignment = Alignment.Center
                    ) {
                        // The label is "+" followed by the localized string, kept to one line.
                        Text(
                            text = "+" + stringResource(id = R.string.customer_add_new),
                            textAlign = TextAlign.Start,
                            maxLines = 1,
                            style = AppTypography.mediumText().copy(color = AppColors2.secondaryText()),
                        )
                    }

                }

            }

        }

    }
}
