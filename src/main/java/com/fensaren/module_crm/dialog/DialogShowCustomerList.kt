/*
 * Shows a customer picker dialog with three parts: a search bar that takes typed or scanned input,
 * a paged table of customers, and a bottom bar that either opens the add-customer form or passes
 * the selected row to the view model. DialogShowCustomerList builds the layout and links the
 * parts. The composables that need data each look up CRMViewModel through viewModel() and share
 * one CustomerListState, so the keyword, the selected row (currentPage) and the add-form flag are
 * read and written in place. A single FocusRequester goes to the search bar, the list and the
 * empty view so focus can be moved back to the search bar. The table's columns are defined three
 * times, as header titles, weights and per-column cell content, and the three must keep the same
 * order and length.
 */
package com.fensaren.module_crm.dialog

import androidx.compose.foundation.background
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.defaultMinSize
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.layout.wrapContentWidth
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.onKeyEvent
import androidx.compose.ui.platform.LocalClipboardManager
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.material.Text
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.paging.compose.collectAsLazyPagingItems
import com.blankj.utilcode.util.ColorUtils
import com.fensaren.data.crm.model.CustomerDeliveryAddress
import com.fensaren.data.crm.model.CustomerModel
import com.fensaren.module_common.model.LoadState
import com.fensaren.module_common.ui.view.ButtonSize
import com.fensaren.module_common.ui.view.CommonListView
import com.fensaren.module_crm.CRMViewModel
import com.fensaren.module_crm.R
import app.customer.state.CustomerEditorState
import app.customer.state.CustomerListState
import app.ext.clickableNoIndication
import dialog.CustomerListSingletons
import theme.AppColors2
import theme.AppShapes
import theme.AppTypography
import com.google.accompanist.flowlayout.FlowRow
import ui.common.CommonCloseableDialog
import ui.common.CommonDivider
import ui.common.SearchBarView
import ui.PrimaryButton
import ui.SecondaryButton
import ui.AppLogger
import app.common.util.PriceFormatter

@Composable
fun DialogShowCustomerList(
    state: CustomerListState,
    onRead: (() -> Unit)? = null,
) {
    val viewModel = viewModel<CRMViewModel>()
    // Remembered across recompositions so the customer picked from a reload cell stays set while
    // DialogReloadCustomer below is shown.
    val customerEditor = remember {
        CustomerEditorState()
    }
    // Destructures the one requester that createRefs yields; the same instance is handed to the
    // search bar, the list and the empty view.
    val (textInputFocusRequester) = remember { FocusRequester.createRefs() }
    // The key stays true while either the list or the add form is open, so opening the add form
    // from the list does not clear the keyword. The cleanup runs when the key flips: when both
    // close (true to false), and also when one opens after both were closed (false to true).
    // Either way the old keyword and paging items are dropped.
    DisposableEffect(state.isRefreshing || state.formState.isTermsAccepted) {
        onDispose {
            state.searchKeyword.value = ""
            viewModel.setCustomerPagingItems(null)
        }
    }
    // Opening the dialog (isRefreshing turning true while the add form is down) loads the customer
    // list the first time and refreshes it after that. Declared after the effect above, so on a
    // key change it is disposed first, while the previous paging items are still set.
    DisposableEffect(state.isRefreshing) {
        DialogShowCustomerListOnDispose(state, viewModel)
    }
    // Rechecked on every recomposition; once loading has completed, the paging flow is collected
    // here in composition and the resulting items are stored in the view model, where the list and
    // bottom bar read them.
    if (viewModel.getLoadState().value == LoadState.Completed) {
        viewModel.setCustomerPagingItems(viewModel.getCustomerPagingFlow()?.collectAsLazyPagingItems())
    }
    // Visibility follows state.isRefreshing alone, and dismissing only sets it to false, which in
    // turn fires the cleanup effects above.
    CommonCloseableDialog(
        modifier = Modifier
            .width(871.dp)
            .height(525.dp),
        showDialog = state.isRefreshing,
        onDismissRequest = {
            state.isRefreshing = false
        }
    ) {
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .wrapContentHeight(),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            Row(
                modifier = Modifier
                    .padding(start = 24.dp)
                    .padding(end = 70.dp)
                    .height(72.dp)
                    .fillMaxWidth(),
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.SpaceBetween
            ) {
                Text(
                    text = stringResource(R.string.customer_list_title),
                    modifier = Modifier,
                    textAlign = TextAlign.Start,
                    style = AppTypography.title().copy(color = AppColors2.textPrimary()),
                )
                // Pushes the search, read and scan controls to the end of the header row.
                Spacer(modifier = Modifier.weight(1f))
                Row(
                    verticalAlignment = Alignment.CenterVertically,
                    horizontalArrangement = Arrangement.spacedBy(12.dp)
                ) {
                    CustomerSearchView(
                        textInputFocusRequester,
                        state = state
                    )
                    // The card-read button appears only when the caller supplies onRead.
                    onRead?.let {
                        ReadView(onRead)
                    }
                    ScanView { viewModel.startScan() }

                }
            }
            CommonDivider(color = AppColors2.divider())
            // Gives the table all height left between the header row and the bottom bar.
            Box(modifier = Modifier.weight(1f)) {
                CustomerListView(
                    textInputFocusRequester,
                    state = state,
                    onItemClick = { customerEditor.selectCustomer(it) }
                )
            }
            CommonDivider(color = AppColors2.divider())
            CustomerBottomOperate(state)
        }

    }
    // Drawn outside the list dialog so the add form can show on top of it.
    if (state.formState.isTermsAccepted) {
        DialogAddCustomer(state.formState)
    }
    // After a reload finishes, the list is refreshed without a keyword.
    DialogReloadCustomer(customerEditor) {
        viewModel.refreshCustomerList()
    }
}

@Composable
fun CustomerSearchView(focusRequester: FocusRequester, state: CustomerListState) {

    val viewModel = viewModel<CRMViewModel>()

    Row(
        modifier = Modifier.width(320.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.SpaceBetween
    ) {
        // Keyed on Unit, so focus is requested once when the bar first enters composition, not on
        // each recomposition.
        LaunchedEffect(Unit) {
            focusRequester.requestFocus()
        }
        SearchBarView(
            placeholder = stringResource(R.string.customer_search_hint),
            modifier = Modifier
                .focusRequester(focusRequester = focusRequester)
                .onKeyEvent {
                    AppLogger.log("event.key: $it.key")
                    // The handler returns true for Enter and for every other key.
                    when (it.key) {
                        Key.Enter -> {
                            // Scanner input arrives as "<keyword>,uc"; only the keyword part is searched
                            val text = state.searchKeyword.value as? String
                            val keyword = text?.split(",")?.firstOrNull() ?: ""
                            val barcode = text?.split(",")?.lastOrNull() ?: ""
                            val normalizedBarcode =
                                barcode.replace(Regex("\r"), "").replace(Regex("\n"), "")
                            // Only the scanner suffix triggers this search; Enter on typed text
                            // runs no search here.
                            if (normalizedBarcode == "uc") {
                                state.searchKeyword.value = keyword
                                viewModel.refreshCustomerList(keyword)
                            }
                            return@onKeyEvent true
                        }

                        else -> return@onKeyEvent true
                    }
                },
            width = 509.dp,
            searchKeyword = state.searchKeyword,
            onValueChange = {
                if (!it.contains(",") && !it.contains(",uc")) {
                    viewModel.refreshCustomerList(it)
                }
            },
            onFocusChange = {
                if (!it && state.isRefreshing) {
                    // Focus is forced back whenever the bar loses it while the list is open, so
                    // scanner input always lands here; a closing list takes the bar's requester
                    // away as it goes. The empty view calls freeFocus before opening the add dialog.
                    focusRequester.requestFocus()
                }
            }
        )
    }
}

@Composable
fun CustomerListView(
    focusRequester: FocusRequester,
    state: CustomerListState,
    onItemClick: (CustomerModel) -> Unit
) {
    val viewModel = viewModel<CRMViewModel>()
    // Header titles and weights are built from the same top-up flag, giving seven columns with the
    // reload column and six without.
    CommonListView(
        itemModifier = Modifier.heightIn(min = 50.dp, max = 100.dp),
        modifier = Modifier.padding(horizontal = 12.dp),
        onRefresh = {
            viewModel.refreshCustomerList(state.searchKeyword.value)
        },
        emptyContent = { CustomerEmptyView(focusRequester, state = state) },
        headerList = getHeaderList(viewModel.getTopUpAllowed().value),
        headerHeight = 46.dp,
        weights = getColumnWeights(viewModel.getTopUpAllowed().value),
        footer = CustomerListSingletons.customerListLambda,
        items = viewModel.getCustomerPagingItems(),
        itemContent = { index, customerModel ->
            CustomerListItem(
                index = index,
                item = customerModel,
                onReloadClick = { onItemClick(customerModel) }
            )
        },
        selectedIndex = state.currentPage.value,
        listItemClick = { clickedIndex ->
            state.currentPage.value = clickedIndex
            focusRequester.captureFocus()
        },
        normalColor = AppColors2.surface(),
    )
}

@Composable
fun CustomerEmptyView(focusRequester: FocusRequester, state: CustomerListState) {
    val clipboardManager = LocalClipboardManager.current
    Column(
        modifier = Modifier
            .fillMaxSize()
            .verticalScroll(rememberScrollState()),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Image(
            painter = painterResource(id = R.drawable.ic_empty_normal),
            contentDescription = null,
            modifier = Modifier
                .width(160.dp)
                .height(124.dp)
        )
        // The keyword is wrapped in quotes before being passed as the resource's format argument.
        Text(
            text = stringResource(R.string.address_no_search_results, "\"${state.searchKeyword.value}\""),
            modifier = Modifier.padding(top = 11.dp),
            style = AppTypography.body().copy(color = AppColors2.textSecondary())
        )
        Spacer(modifier = Modifier.size(16.dp))
        // The copy-and-add button is offered only when there was a keyword to search.
        if (state.searchKeyword.value.isNotEmpty()) {
            Column(
                modifier = Modifier.fillMaxWidth(),
                verticalArrangement = Arrangement.spacedBy(8.dp),
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                val newCustomer = stringResource(R.string.address_copy_and_add_new_customer)
                PrimaryButton(
                    modifier = Modifier.defaultMinSize(minWidth = 200.dp),
                    contentModifier =Modifier.padding(horizontal = 20.dp),
                    text = newCustomer,
                    size = ButtonSize.Small,
                    onClick = {
                        focusRequester.freeFocus()
                        clipboardManager.setText(AnnotatedString(state.searchKeyword.value))
                        state.formState.resetWithBasicInfo()
                        state.formState.isTermsAccepted = true
                    }
                )
            }
        }
    }
}

@Composable
fun CustomerListItem(index: Int, item: CustomerModel, onReloadClick: () -> Unit) {
    // Missing id, phone and email show this placeholder; a missing name shows as blank instead.
    val empty = "_"
    when (index) {
        0 -> {
            Text(
                text = item.user_id ?: empty,
                maxLines = 1,
                style = AppTypography.body().copy(color = AppColors2.textPrimary())
            )
        }

        1 -> {
            Text(
                text = item.name.orEmpty(),
                style = AppTypography.body().copy(color = AppColors2.textPrimary())
            )
        }

        2 -> {
            Text(
                text = PriceFormatter.formatWithCurrency(item.wallet ?: 0L),
                modifier = Modifier
                    .padding(vertical = 14.dp),
                style = AppTypography.body().copy(color = AppColors2.textPrimary())
            )
        }

        3 -> {
            Text(
                text = item.phone ?: empty,
                modifier = Modifier
                    .padding(vertical = 14.dp),
                style = AppTypography.body().copy(color = AppColors2.textPrimary())
            )
        }

        4 -> {
            Text(
                text = item.email ?: empty,
                modifier = Modifier
                    .padding(vertical = 14.dp),
                style = AppTypography.body().copy(color = AppColors2.textPrimary())
            )
        }

        5 -> {
            FlowRow(
                modifier = Modifier
                    .padding(end = 10.dp)
                    .heightIn(min = 50.dp, max = 100.dp)
                    .fillMaxWidth()
                    .padding(vertical = 8.dp),
                crossAxisSpacing = 8.dp
            ) {
                // At most three tags are shown, the fourth slot shows an ellipsis
                item.tags?.forEachIndexed { index, tagModel ->
                    if (index <= 3) {
                        Text(
                            text = if (index < 3) tagModel.name.orEmpty() else "...",
                            modifier = Modifier
                                .padding(end = 4.dp)
                                .height(22.dp)
                                .widthIn(max = 80.dp)
                                .clip(AppShapes.small())
                                .background(color = tagModel.color.takeUnless { it.isNullOrEmpty() }?.let { Color(ColorUtils.string2Int(it)) } ?: Color.Transparent)
                                .padding(horizontal = 6.dp),
                            overflow = TextOverflow.Ellipsis,
                            style = AppTypography.body().copy(color = AppColors2.textPrimary())
                        )
                    }
                }
            }
        }

        // Only composed when the table has the seventh column, which depends on the top-up flag.
        6 -> {
            Text(
                text = stringResource(R.string.reload_reload),
                modifier = Modifier
                    .clickableNoIndication {
                        onReloadClick()
                    }
                    .padding(vertical = 14.dp),
                style = AppTypography.body().copy(color = AppColors2.primary())
            )
        }
    }
}

@Composable
fun getHeaderList(allowTopUp: Boolean): Array<String> {
    return buildList {
        add(stringResource(R.string.customer_id))
        add(stringResource(R.string.customer_new_name))
        add(stringResource(R.string.reload_balance))
        add(stringResource(R.string.customer_new_phone))
        add(stringResource(R.string.customer_new_email))
        add(stringResource(R.string.customer_new_tag))
        if (allowTopUp) {
            add(stringResource(R.string.order_operate))
        }
    }.toTypedArray()
}

/**
 * Must return as many weights, in the same order, as getHeaderList returns titles for the same
 * flag; the phone and email columns get the largest share and the action column the smallest.
 */
fun getColumnWeights(allowTopUp: Boolean): Array<Float> {
    return buildList {
        add(0.8f)
        add(0.8f)
        add(0.8f)
        add(1f)
        add(1f)
        add(0.8f)
        if (allowTopUp) {
            add(0.5f)
        }
    }.toTypedArray()
}

/**
 * Unlike the empty view's button, this also replaces the delivery address with a fresh
 * CustomerDeliveryAddress and copies nothing to the clipboard before opening the add form.
 */
@Composable
fun AddNewCustomerView(state: CustomerListState) {

    Row(
        modifier = Modifier.clickableNoIndication {
            state.formState.resetWithBasicInfo()
            state.formState.deliveryAddress.value = CustomerDeliveryAddress()
            state.formState.isTermsAccepted = true
        },
        horizontalArrangement = Arrangement.spacedBy(4.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        Image(
            painter = painterResource(R.drawable.ic_tips_enter),
            contentDescription = null,
            modifier = Modifier.size(16.dp)
        )
        Text(
            text = stringResource(R.string.customer_add_new),
            color = AppColors2.textOnPrimary(),
            overflow = TextOverflow.Ellipsis,
            maxLines = 1,
            style = AppTypography.body()
        )
    }
}

@Composable
private fun ReadView(onClick: () -> Unit) {
    Row(
        modifier = Modifier
            .height(24.dp)
            .clip(AppShapes.small())
            .background(AppColors2.surface())
            .padding(horizontal = 8.dp)
            .clickableNoIndication {
                onClick()
            },
        horizontalArrangement = Arrangement.spacedBy(4.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        Image(
            painter = painterResource(R.drawable.ic_card_reader_icon),
            contentDescription = null,
            modifier = Modifier.size(16.dp),
            colorFilter = ColorFilter.tint(AppColors2.primary())
        )
        Text(
            text = stringResource(R.string.card_read),
            modifier = Modifier,
            style = AppTypography.body().copy(color = AppColors2.primary())
        )
    }
}

@Composable
private fun ScanView(onClick: () -> Unit) {
    Row(
        modifier = Modifier
            .height(24.dp)
            .clip(AppShapes.small())
            .background(AppColors2.surface())
            .padding(horizontal = 8.dp)
            .clickableNoIndication {
                onClick()
            },
        horizontalArrangement = Arrangement.spacedBy(4.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        Image(
            painter = painterResource(R.drawable.customer_scan),
            contentDescription = null,
            modifier = Modifier.size(16.dp),
            colorFilter = ColorFilter.tint(AppColors2.primary())
        )
        Text(
            text = stringResource(R.string.common_scan),
            modifier = Modifier,
            style = AppTypography.body().copy(color = AppColors2.primary())
        )
    }
}

@Composable
fun CustomerBottomOperate(state: CustomerListState) {
    val viewModel = viewModel<CRMViewModel>()
    Row(
        modifier = Modifier
            .padding(horizontal = 40.dp)
            .height(88.dp)
            .wrapContentWidth(),
        horizontalArrangement = Arrangement.spacedBy(16.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // Weighted spacer that pushes the buttons to the row's end.
        Box(modifier = Modifier.size(5.dp).weight(1f))
        AddNewCustomerView(state)
        // With a loaded list of zero customers, the add-to-list button is left out. When no paging
        // items are set, the comparison is false and the button still shows.
        if (viewModel.getCustomerPagingItems()?.itemCount == 0) {
            return
        }
        SecondaryButton(
            modifier = Modifier
                .width(152.dp)
                .height(40.dp),
            text = stringResource(R.string.customer_add_to_list),
            onClick = {
                state.isRefreshing = false
                viewModel.getCustomerPagingItems()?.let {
                    // Guards against a stale or unset selection. For example, with 5 items a
                    // currentPage of 5 or of -1 falls outside 0..4, so onChooseCustomer is not
                    // called.
                    if (state.currentPage.value in 0..<it.itemCount) {
                        viewModel.onChooseCustomer(
                            it[state.currentPage.value],
                        )
                    }
                }
            }
        )
    }
}
