/*
 * Renders a full-screen modal where the user picks one voucher from a list and confirms it.
 * CouponDialog keeps the current pick in remembered state, seeded from `model`. Each grid cell
 * built by showCouponItem writes into that state only when isCanSelect accepts the item. The
 * footer button passes the picked item to onConfirm. An empty list replaces the grid with
 * showEmptyView, formatDiscount builds each cell's second text line, and onDismissRequest is
 * invoked only from the close icon.
 */
package com.fensaren.module_checkout.ui.view

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.items
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp

import app.common.util.TextFormatter
import app.ext.clickWithEffect
import app.ext.clickableNoIndication
import app.format.MoneyFormatter
import com.blankj.utilcode.util.StringUtils
import com.fensaren.data.crm.model.UserCouponListModel
import com.fensaren.module_checkout.R
import theme.AppColors
import theme.AppColors2
import theme.AppShapes
import theme.AppTypography

/**
 * A non-null `model` enables Confirm from the first frame, even when no listed item shares its id
 * and so none is highlighted.
 */
@Composable
fun CouponDialog(
    model: UserCouponListModel?,
    couponList: List<UserCouponListModel>,
    isCanSelect: (UserCouponListModel) -> Boolean,
    onConfirm: (UserCouponListModel) -> Unit,
    onDismissRequest: () -> Unit
) {
    // remember has no key, so `model` is read only on first composition; a different `model`
    // passed later is ignored while the dialog stays composed.
    val selectModel = remember { mutableStateOf(model) }

    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(color = AppColors2.dialogMask())
            // absorbs clicks on the dimmed area
            .clickableNoIndication { },
        contentAlignment = Alignment.Center
    ) {
        // The panel is a fixed 600 by 640 dp whatever the screen size, and the grid height below
        // depends on it.
        Box(
            modifier = Modifier
                .width(600.dp)
                .height(640.dp)
                .clip(shape = AppShapes.dialogShape())
                .background(color = AppColors.dialogBackground()),
            contentAlignment = Alignment.Center
        ) {
            Column(
                modifier = Modifier.fillMaxSize(),
                verticalArrangement = Arrangement.spacedBy(20.dp),
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .background(color = AppColors.panelBackground())
                        .height(72.dp)
                        .padding(horizontal = 20.dp),
                    horizontalArrangement = Arrangement.spacedBy(16.dp),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    // The left spacer balances the close icon on the right, so the weighted title
                    // stays roughly centred in the header.
                    Spacer(modifier = Modifier.width(40.dp))
                    Text(
                        text = "Select Voucher",
                        modifier = Modifier.weight(1F),
                        textAlign = TextAlign.Center,
                        style = AppTypography.title().copy(color = AppColors2.titleText())
                    )
                    Image(
                        painter = painterResource(R.drawable.ic_dialog_close),
                        contentDescription = null,
                        modifier = Modifier
                            .size(24.dp)
                            .clickableNoIndication {
                                onDismissRequest.invoke()
                            }
                    )
                }

                // The empty view takes weight(1F) like the grid does, so the footer stays pinned
                // to the bottom either way.
                if (couponList.isEmpty()) {
                    Box(
                        modifier = Modifier.weight(1F),
                        contentAlignment = Alignment.Center
                    ) {
                        showEmptyView()
                    }
                } else {
                    // Scrolling is enabled only above four items because four fit without it. The
                    // grid gets 640 minus 72 header, 100 footer, two 20 dp gaps and 12 top
                    // padding, which is 416 dp. Two rows of 200 dp cells plus one 12 dp gap need
                    // 412 dp.
                    LazyVerticalGrid(
                        columns = GridCells.Fixed(2),
                        modifier = Modifier
                            .padding(top = 12.dp)
                            .width(520.dp)
                            .weight(1F)
                            .heightIn(max = 4000.dp),
                        verticalArrangement = Arrangement.spacedBy(12.dp),
                        horizontalArrangement = Arrangement.spacedBy(12.dp),
                        userScrollEnabled = couponList.size > 4
                    ) {
                        items(couponList) { item ->
                            val title = item.coupon?.title ?: ""
                            val content = formatDiscount(item)
                            // Selection is matched by id rather than by instance, so a rebuilt
                            // list with equal ids keeps its highlight.
                            val isSelected = item.id == selectModel.value?.id

                            showCouponItem(
                                title = title,
                                content = content,
                                isSelected = isSelected,
                                isEnable = isCanSelect.invoke(item),
                                height = 200
                            ) {
                                // Disabled cells never reach this lambda, because showCouponItem
                                // drops their taps.
                                selectModel.value = item
                            }
                        }
                    }
                }

                Box(
                    modifier = Modifier
                        .fillMaxWidth()
                        .height(100.dp)
                        .background(color = AppColors.panelBackground())
                        .padding(horizontal = 40.dp, vertical = 20.dp),
                    contentAlignment = Alignment.Center
                ) {
                    // Both the enabled flag and the pressed colour depend only on whether
                    // something is picked, not on whether that pick is still selectable.
                    val canClick = selectModel.value != null
                    val backgroundColor = if (selectModel.value != null) {
                        AppColors2.accent()
                    } else {
                        AppColors2.disabledButton()
                    }

                    Box(
                        modifier = Modifier
                            .fillMaxSize()
                            .clip(shape = AppShapes.dialogShape())
                            .background(color = AppColors.buttonBackground())
                            .clickWithEffect(
                                enabled = canClick,
                                pressedColor = backgroundColor,
                                borderColor = AppColors2.buttonBorder()
                            ) {
                                // The null check keeps onConfirm from ever receiving null. The
                                // dialog does not close itself here; that is left to the caller.
                                selectModel.value?.let {
                                    onConfirm.invoke(it)
                                }
                            },
                        contentAlignment = Alignment.Center
                    ) {
                        Text(
                            text = "Confirm",
                            style = AppTypography.body().copy(color = AppColors2.titleText())
                        )
                    }
                }
            }
        }
    }
}

/**
 * Derives the cell's look from two flags, where disabled takes precedence over selected for
 * background and text colours. The border and check mark follow isSelected alone. For example,
 * isEnable false with isSelected true gives the disabled background and title colour, yet an
 * accent border and the check mark.
 */
@Composable
private fun showCouponItem(
    title: String,
    content: String,
    isSelected: Boolean,
    isEnable: Boolean,
    height: Int,
    onSelect: () -> Unit
) {
    val borderColor = if (isSelected) {
        AppColors2.accent()
    } else {
        AppColors.disabledBackground()
    }

    val backgroundColor = if (!isEnable) {
        AppColors.disabledBackground()
    } else if (isSelected) {
        Color.White
    } else {
        AppColors.panelBackground()
    }

    Box(
        modifier = Modifier
            .fillMaxWidth()
            .height(height.dp)
            .clip(shape = AppShapes.itemShape())
            .background(color = backgroundColor, shape = AppShapes.itemShape())
            .border(width = 1.dp, color = borderColor, shape = AppShapes.itemShape())
            .clickableNoIndication () {
                // Taps on disabled cells are swallowed without feedback, so the caller's onSelect
                // runs only for enabled items.
                if (isEnable) {
                    onSelect.invoke()
                }
            },
        contentAlignment = Alignment.Center
    ) {
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(horizontal = 20.dp, vertical = 50.dp),
            verticalArrangement = Arrangement.SpaceEvenly,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            val t1Color = if (!isEnable) {
                AppColors.disabledTitle()
            } else if (isSelected) {
                AppColors2.accent()
            } else {
                Color.White
            }
            Text(
                text = title,
                style = AppTypography.headline().copy(color = t1Color),
                textAlign = TextAlign.Center,
                overflow = TextOverflow.Ellipsis
            )

            val contentColor = if (!isEnable) {
                AppColors.disabledText()
            } else {
                AppColors2.accent()
            }
            Text(
                text = content,
                style = AppTypography.body().copy(color = contentColor),
                textAlign = TextAlign.Center,
                overflow = TextOverflow.Ellipsis
            )
        }

        // Box stacks its children, so the check mark is drawn over the text column in the top-end
        // corner.
        if (isSelected) {
            Image(
                painter = painterResource(R.drawable.ic_common_text_selected),
                contentDescription = null,
                modifier = Modifier
                    .align(Alignment.TopEnd)
                    .size(20.dp)
            )
        }
    }
}

/**
 * Fills whatever space its parent gives it and centres an illustration above the no-coupon
 * message.
 */
@Composable
private fun showEmptyView() {
    Column(
        modifier = Modifier.fillMaxSize(),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Image(
            painter = painterResource(R.drawable.ic_empty_normal),
            contentDescription = null,
            modifier = Modifier.width(160.dp).height(124.dp)
        )

        Text(
            text = stringResource(R.string.seat_order_no_coupon_found),
            modifier = Modifier.padding(top = 12.dp),
            style = AppTypography.caption().copy(color = AppColors2.hintText()),
        )
    }
}

/**
 * Builds the cell's discount line as the formatted value, a space, then the voucher_percent
 * string. That suffix is appended for every discount type.
 */
private fun formatDiscount(model: UserCouponListModel): String {
    val sb = StringBuilder()
    val content = when (model.coupon?.discount_type) {
        "fixed" -> {
            // A missing rule or amount falls back to 0 and is still formatted as currency rather
            // than hidden.
            val discount = model.coupon?.discount_rule?.discount ?: 0L
            MoneyFormatter.formatCurrency(discount)
        }

        "percent" -> {
            val percent = model.coupon?.discount_rule?.discount_percent ?: 0.0
            // Zero decimal places are requested for the percentage.
            TextFormatter.formatPercent(percent, 0)
        }

        else -> {
            ""
        }
    }
    // For an unknown or null discount_type the value is empty, so the result starts with a space
    // followed by the suffix.
    sb.append(content).append(" ").append(StringUtils.getString(R.string.voucher_percent))
    return sb.toString()
}
