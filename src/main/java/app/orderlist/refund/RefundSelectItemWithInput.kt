/*
 * Draws a selectable refund option whose label row turns into a free-text entry with a character
 * counter once it is selected. The caller owns both the selection and the typed text, passing them
 * in and receiving changes through the two callbacks. When focus lands inside the box, a coroutine
 * scrolls it into view after a short wait.
 */
package app.orderlist.refund

import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.relocation.BringIntoViewRequester
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.onFocusEvent
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import app.ext.clickableNoIndication
import com.fensaren.module_order_list.R
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import theme.AppColors2
import theme.AppShapes
import theme.AppTypography
import ui.common.AppTextField

/**
 * Stateless: isSelected switches the border, background and label colours and decides whether the
 * text field exists. value is only echoed back, so the caller must store what onValueChange
 * reports or typing will have no effect.
 */
@OptIn(ExperimentalFoundationApi::class)
@Composable
internal fun RefundSelectItemWithInput(
    label: String,
    isSelected: Boolean,
    value: String,
    bringIntoViewRequester: BringIntoViewRequester,
    onValueChange: (String) -> Unit,
    onSelect: () -> Unit,
) {
    // This scope is tied to the composition, so a pending scroll coroutine is cancelled if this
    // item leaves the screen.
    val scope = rememberCoroutineScope()
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .clickableNoIndication { onSelect() }
            .border(
                1.dp,
                color = if (isSelected) AppColors2.accent() else AppColors2.divider(),
                shape = AppShapes.rounded()
            )
            .onFocusEvent { state ->
                if (state.isFocused) {
                    // Each focus gain starts its own coroutine, which waits 300 ms before asking
                    // the requester to bring this box into view.
                    scope.launch {
                        delay(300)
                        bringIntoViewRequester.bringIntoView()
                    }
                }
            }
            .background(color = if (isSelected) Color.White else AppColors2.unselectedBackground()),
    ) {
        Column(
            modifier = Modifier.align(Alignment.CenterStart),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // When selected, the bottom padding drops to 0 so the text field's own 8 dp top
            // padding sits directly under the label. Unselected, 16 dp on top and bottom centre
            // the label.
            Text(
                label,
                modifier = Modifier.padding(
                    top = 16.dp,
                    start = 16.dp,
                    bottom = if (isSelected) 0.dp else 16.dp
                ),
                style = AppTypography.body().copy(
                    color = if (isSelected) AppColors2.accent() else AppColors2.textPrimary()
                )
            )
            // The field is composed only while selected. On deselect it is removed, but the text
            // survives because the caller holds it.
            if (isSelected) {
                AppTextField(
                    value = value,
                    onValueChange = onValueChange,
                    modifier = Modifier
                        .fillMaxWidth()
                        .height(72.dp)
                        .background(color = Color.White)
                        .padding(start = 16.dp, end = 8.dp, top = 8.dp, bottom = 8.dp),
                    placeholder = stringResource(id = R.string.enter_other_reason),
                    placeholderStyle = AppTypography.body().copy(color = AppColors2.textHint()),
                    textStyle = AppTypography.body().copy(color = AppColors2.textPrimary()),
                    bottomItem = {
                        Box(modifier = Modifier) {
                            // The counter shows value.length in UTF-16 chars against 50, so
                            // "hello" gives "5/50".
                            Text(
                                "${value.length}/50",
                                modifier = Modifier.align(Alignment.BottomEnd),
                                style = AppTypography.caption()
                                    .copy(color = AppColors2.textHint())
                            )
                        }
                    }
                )
            }
        }
    }
}
