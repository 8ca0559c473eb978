/*
 * Builds the body of a dialog that edits one cart item's quantity, remark and takeaway flag.
 * NewSelectSingleDishAttrDialog shows the dish name and price, then the quantity editor, a remark
 * field and, unless hidden, the takeaway checkbox. Edits go straight into the observable values on
 * ShopCartModel (saleNum, remark, isTakeAway) and into the view model's saleNumText, so
 * recomposition redraws each part as the values change. The quantity editor keeps saleNumText and
 * saleNum in step. When the count drops to zero it can remove the item being edited and call
 * onDismissRequest.
 */
package app.order.view2

import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.relocation.BringIntoViewRequester
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.Image
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.ExperimentalComposeUiApi
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.onFocusEvent
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.platform.LocalSoftwareKeyboardController
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardCapitalization
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.VisualTransformation
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import com.fensaren.module_order.R
import com.fensaren.module_order.common.model.ShopCartModel
import com.fensaren.module_order.common.model.getItemPrice
import com.fensaren.module_order.common.model.hasDualPrice
import com.fensaren.module_order.common.view_model.OrderBaseViewModel
import app.ext.clickableNoIndication
import app.tabs.CommonButton
import app.common.util.PriceFormatter
import theme.AppColors
import theme.AppShapes
import theme.AppTypography
import ui.common.AppTextField

/**
 * Lays out the dialog content in one column with its children centered; the caller supplies the
 * surrounding dialog. onDismissRequest is handed to the quantity editor so that editor can close
 * the dialog, and hideTakeaway drops both the takeaway row and its trailing 24 dp spacer.
 */
@OptIn(ExperimentalFoundationApi::class)
@Composable
fun NewSelectSingleDishAttrDialog(
    viewModel: OrderBaseViewModel,
    shopCartModel: ShopCartModel,
    hideTakeaway: Boolean = false,
    onDismissRequest: () -> Unit,
) {
    val isRemarkInputFocused = remember { mutableStateOf(false) }
    val bringIntoViewRequester = remember { BringIntoViewRequester() }
    val scope = rememberCoroutineScope()
    Column(
        modifier = Modifier.fillMaxWidth(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // An empty name skips the title, so the 24 dp spacer below becomes the first item in the
        // column; a long name is cut to two lines with an ellipsis.
        if (shopCartModel.dishModel.name.isNotEmpty()) {
            Text(
                text = shopCartModel.dishModel.name,
                style = AppTypography.title().copy(color = AppColors.titleText()),
                textAlign = TextAlign.Start,
                maxLines = 2,
                overflow = TextOverflow.Ellipsis
            )
        }
        Spacer(modifier = Modifier.height(24.dp))
        // A dish with a dual price is drawn by SelectDishAttrPriceView; any other dish shows the
        // single value from getItemPrice, formatted with its currency on one ellipsized line.
        if (shopCartModel.hasDualPrice()) {
            SelectDishAttrPriceView(shopCartModel, Alignment.CenterHorizontally)
        } else {
            val priceStr = PriceFormatter.formatWithCurrency(
                shopCartModel.getItemPrice()
            )
            Text(
                text = priceStr,
                style = AppTypography.title().copy(color = AppColors.priceText()),
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
            )
        }
        Spacer(modifier = Modifier.height(32.dp))
        NewSelectSingleDishAttrQuantityEditView(shopCartModel, viewModel, onDismissRequest)
        Spacer(modifier = Modifier.height(32.dp))
        // The field's shape, background and padding are set on this modifier instead of inside
        // AppTextField, and the focus handler below is attached to the same chain.
        val textfieldModifier = Modifier.fillMaxWidth()
            .height(112.dp)
            .clip(AppShapes.inputShape())
            .background(AppColors.inputBackground())
            .padding(start = 16.dp, top = 16.dp, end = 8.dp, bottom = 8.dp)
            .onFocusEvent { focusState ->
                if (focusState.isFocused) {
                    // On gaining focus, a coroutine waits 250 ms and then calls bringIntoView on
                    // the remembered requester, and the flag is set at once; losing focus only
                    // clears the flag.
                    scope.launch {
                        delay(250)
                        bringIntoViewRequester.bringIntoView()
                    }
                    isRemarkInputFocused.value = true
                } else {
                    isRemarkInputFocused.value = false
                }
            }
        // Input longer than 100 characters is cut to its first 100. For example, pasting 130
        // characters keeps characters 0 to 99, so the remark can never exceed the limit shown by
        // the counter.
        AppTextField(
            shopCartModel.remark.value,
            { newText ->
                if (newText.length > 100) {
                    shopCartModel.remark.value = newText.substring(0, 100)
                } else {
                    shopCartModel.remark.value = newText
                }
            },
            textfieldModifier,
            stringResource(R.string.order_add_item_remark_to_this),
            textStyle = AppTypography.body().copy(color = AppColors.secondaryText()),
            placeholderStyle = AppTypography.body().copy(color = AppColors.primaryText()),
            trailingIcon = {
                Box {
                    // The counter is drawn in the trailing-icon slot, aligned to the bottom-right
                    // corner of its Box.
                    val hasRemark = shopCartModel.remark.value.isNotBlank()
                    Text(
                        modifier = Modifier.align(Alignment.BottomEnd),
                        text = buildAnnotatedString {
                            withStyle(
                                style = SpanStyle(color = AppColors.secondaryText())
                            ) {
                                // The counter shows the current remark length over the fixed
                                // limit, for example 37/100 after 37 characters, and 100/100 once
                                // truncation has applied.
                                append(shopCartModel.remark.value.length.toString())
                            }
                            withStyle(
                                style = SpanStyle(color = AppColors.secondaryText())
                            ) {
                                append("/100")
                            }
                        },
                        style = AppTypography.caption(),
                    )
                }
            })
        Spacer(modifier = Modifier.height(24.dp))
        // The takeaway row is added only when hideTakeaway is false, so dialogs that hide it end
        // with the spacer after the remark field.
        if (!hideTakeaway) {
            NewSelectSingleDishAttrTakeawayView(shopCartModel, viewModel)
            Spacer(modifier = Modifier.height(24.dp))
        }
    }
}

/**
 * Draws a checkbox row for the takeaway flag, centered in a 40 dp tall strip. Tapping anywhere in
 * the row flips shopCartModel.isTakeAway and then calls viewModel.refreshScreen2, with no press
 * indication shown.
 */
@Composable
fun NewSelectSingleDishAttrTakeawayView(shopCartModel: ShopCartModel, viewModel: OrderBaseViewModel) {
    Box(
        modifier = Modifier.fillMaxWidth().height(40.dp),
        contentAlignment = Alignment.Center
    ) {
        Row(
            modifier = Modifier.fillMaxHeight()
                .clickableNoIndication {
                    shopCartModel.isTakeAway.value = !shopCartModel.isTakeAway.value
                    viewModel.refreshScreen2()
                },
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.Start
        ) {
            // When the box is checked its border is transparent and the select image fills the 24
            // dp box. When it is unchecked, only the checkbox-colored border is drawn.
            Box(modifier = Modifier.size(24.dp)
                .clip(RoundedCornerShape(4.dp))
                .border(2.dp, if (shopCartModel.isTakeAway.value) Color.Transparent else AppColors.checkboxBorder(),
                    RoundedCornerShape(4.dp)),
                contentAlignment = Alignment.Center) {
                if (shopCartModel.isTakeAway.value) {
                    Image(
                        painter = painterResource(R.drawable.ic_common_white_select),
                        contentDescription = null,
                        modifier = Modifier.fillMaxSize()
                    )
                }
            }
            Spacer(modifier = Modifier.width(8.dp))
            Text(text = stringResource(R.string.order_takeaway), style = AppTypography.body().copy(color = AppColors.primaryText()))
        }
    }
}

/**
 * Minus button, numeric quantity field and plus button. The field text (viewModel.saleNumText) and
 * shopCartModel.saleNum are kept in step by each handler.
 */
@OptIn(ExperimentalComposeUiApi::class, ExperimentalFoundationApi::class)
@Composable
fun NewSelectSingleDishAttrQuantityEditView(
    shopCartModel: ShopCartModel,
    viewModel: OrderBaseViewModel,
    onDismissRequest: () -> Unit
) {
    // Focus and keyboard handles used by the quantity field: the requester and scope serve the
    // delayed bringIntoView, and the keyboard controller and focus manager close input on Done.
    val bringIntoViewRequester = remember { BringIntoViewRequester() }
    val keyboardController = LocalSoftwareKeyboardController.current
    val focusManager = LocalFocusManager.current
    val scope = rememberCoroutineScope()
    val isFocusedGreat = remember {
        mutableStateOf(false)
    }
    val isFocusedSmall = remember {
        mutableStateOf(false)
    }
    Row(
        modifier = Modifier.fillMaxWidth().height(80.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(40.dp)
    ) {
        // The minus button decrements saleNum first and then copies the new number into
        // saleNumText, so the field shows the count left after the tap. For example, 3 becomes 2
        // and the field reads "2".
        CommonButton(
            backgroundColor = AppColors.buttonBackground(),
            modifier = Modifier.weight(weight = 1f).fillMaxHeight()
                .clip(AppShapes.buttonShape()),
            icon = painterResource(R.drawable.ic_common_decrease_white),
            pressedIcon = painterResource(R.drawable.ic_common_decrease_white),
            enabled = shopCartModel.saleNum.value <= 99,
            rippleColor = AppColors.accent(),
            iconSize = 40.dp,
            onClick = {
                shopCartModel.saleNum.value--
                viewModel.saleNumText.value = shopCartModel.saleNum.value.toString()
                if (viewModel.editingCartModel != null) {
                    // Reaching zero while viewModel.editingCartModel is set removes that cart item
                    // before the dialog closes.
                    if (shopCartModel.saleNum.value == 0) {
                        viewModel.removeCartItem(viewModel.editingCartModel!!)
                        onDismissRequest()
                    }
                } else {
                    // With no item under edit, reaching zero only closes the dialog; nothing is
                    // removed from the cart on this path.
                    if (shopCartModel.saleNum.value == 0) {
                        onDismissRequest()
                    }
                }
            })

        Box(
            modifier = Modifier.width(100.dp).fillMaxHeight()
                .border(2.dp, AppColors.primaryText(), AppShapes.buttonShape()),
            contentAlignment = Alignment.Center
        ) {
            // The field shows viewModel.saleNumText rather than saleNum, so the two can differ
            // while the user types. Digits are entered through the NumberPassword keyboard, and
            // the text is checked again in onValueChange.
            BasicTextField(
                value = viewModel.saleNumText.value,
                onValueChange = {
                    val isValidInput = it == "" || it.matches(Regex("^\\d+$"))
                    if (isValidInput) {
                        // Empty text counts as 0, and digits past Int's range count as too many.
                        val value = if (it.isNotEmpty()) it.toIntOrNull() ?: Int.MAX_VALUE else 0
                        // Only values from 1 to 99 update both the text and saleNum. Typing 150,
                        // or 99999999999, which fails toIntOrNull and counts as Int.MAX_VALUE, is
                        // ignored and the previous text stays. Leading zeros pass through: "05" is
                        // shown as typed and sets saleNum to 5.
                        if (value == 0) {
                            // Empty text or zero ("0", "00") clears the field but leaves saleNum
                            // at its last value. For example, deleting the digit of 7 leaves the
                            // field blank while saleNum is still 7.
                            viewModel.saleNumText.value = ""
                        } else if (value in 1..99) {
                            viewModel.saleNumText.value = it
                            shopCartModel.saleNum.value = value
                        }
                    }
                },
                modifier = Modifier.fillMaxWidth()
                    .onFocusEvent {
                        if (it.isFocused) {
                            // As with the remark field, the bringIntoView request runs 250 ms
                            // after the quantity field gains focus, in a coroutine tied to this
                            // composable's scope.
                            scope.launch {
                                delay(250)
                                bringIntoViewRequester.bringIntoView()
                            }
                        }
                    },
                textStyle = AppTypography.headline().copy(color = AppColors.primaryText(), textAlign = TextAlign.Center),
                keyboardOptions = KeyboardOptions(
                    capitalization = KeyboardCapitalization.Sentences,
                    autoCorrect = true,
                    keyboardType = KeyboardType.NumberPassword,
                    imeAction = ImeAction.Done
                ),
                keyboardActions = KeyboardActions(onDone = {
                    keyboardController?.hide()
                    focusManager.clearFocus()
                }),
                singleLine = true,
                maxLines = 1,
                visualTransformation = VisualTransformation.None,
                cursorBrush = SolidColor(AppColors.accent())
            )
        }
        // The plus button increments only while saleNum is below 99, so 98 becomes 99 and further
        // taps change nothing. After each increment, saleNumText is set to the new number so the
        // field matches the count.
        CommonButton(
            backgroundColor = AppColors.buttonBackground(),
            modifier = Modifier.weight(weight = 1f).fillMaxHeight()
                .clip(AppShapes.buttonShape()),
            icon = painterResource(R.drawable.ic_common_increase_white),
            pressedIcon = painterResource(R.drawable.ic_common_increase_white),
            enabled = shopCartModel.saleNum.value <= 99,
            rippleColor = AppColors.accent(),
            iconSize = 40.dp,
            onClick = {
                if (shopCartModel.saleNum.value < 99) {
                    shopCartModel.saleNum.value++
                    viewModel.saleNumText.value = shopCartModel.saleNum.value.toString()
                }
            })
    }
}
