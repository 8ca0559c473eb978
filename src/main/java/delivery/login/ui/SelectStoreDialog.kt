/*
 * Shows a dialog that lists the stores held by the login view model and lets the user mark one,
 * then submit it. The selection lives only in the view model's count field. Each row writes its
 * own index there on click and shows its check icon by comparing count with that index. The
 * confirm button reads count back to pick the store whose store_id goes to selectStore. Dismissing
 * and cancelling both call logFailed and then clear showDialog, the flag passed to the dialog as
 * showDialog.
 */
package delivery.login.ui

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.layout.wrapContentSize
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel

import app.ext.clickableNoIndication

import com.fensaren.module_common.ui.view.ButtonArrangement
import com.fensaren.module_delivery.R
import com.fensaren.module_delivery.shopee_food.login.model.Store
import com.fensaren.module_delivery.shopee_food.login.viewmodel.ShopeeLoginViewModel

import theme.AppColors2
import theme.AppTypography

import ui.common.CommonCloseableDialog
import ui.common.CommonDivider
import ui.common.dialogButtons
import androidx.compose.ui.window.DialogProperties

@Composable
fun SelectStoreDialog() {
    // viewModel() returns the instance kept by the nearest ViewModelStoreOwner, so this dialog and
    // every StoreListItem share one count as long as they sit under the same owner.
    val model = viewModel<ShopeeLoginViewModel>()

    // With dismissOnClickOutside off, an outside tap does not reach this close path; a dismiss
    // request such as a back press, or the cancel button, calls logFailed before clearing
    // showDialog.
    CommonCloseableDialog(
        modifier = Modifier
            .width(398.dp)
            .height(304.dp),
        showDialog = model.showDialog,
        onDismissRequest = {
            model.logFailed()
            model.showDialog = false
        },
        properties = DialogProperties(dismissOnClickOutside = false, usePlatformDefaultWidth = false)
    ) {
        Column(
            modifier = Modifier
                .padding(40.dp)
                .fillMaxWidth()
                .wrapContentHeight(),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            Text(
                text = stringResource(R.string.choose_store),
                modifier = Modifier.wrapContentSize(),
                style = AppTypography.titleMedium().copy(color = AppColors2.textPrimary())
            )

            Spacer(Modifier.size(8.dp))
            // The same list is captured by the confirm lambda below, so confirm indexes the list
            // these rows were built from; a null list leaves the area empty.
            val storeList = model.getStoreList()
            LazyColumn(
                modifier = Modifier
                    .height(96.dp)
                    .weight(1f),
            ) {
                if (storeList != null) {
                    // A null entry gets no row but still gets a divider, and each row receives its
                    // position in storeList, so count stays aligned with the list rather than with
                    // the visible rows.
                    items(storeList.size) {index ->
                        storeList[index]?.let {
                            Spacer(Modifier.size(4.dp))
                            StoreListItem(it, index)
                        }
                        CommonDivider(color = AppColors2.divider())
                    }
                }
            }

            CommonDivider(color = AppColors2.divider())
            Spacer(Modifier.size(32.dp))

            dialogButtons(
                arrangement = ButtonArrangement.Horizontal,
                confirmText = stringResource(R.string.common_confirm),
                cancelText = stringResource(R.string.common_cancel),
                onConfirm = {
                    if (storeList != null) {
                        // count is used only after the range check: with three stores, count 2
                        // selects the third store's store_id, while -1 or 3 makes confirm do
                        // nothing, as does a null entry at that index.
                        val selectedIndex = model.count
                        if (selectedIndex >= 0 && selectedIndex < storeList.size) {
                            val store = storeList[selectedIndex]
                            if (store != null) {
                                model.selectStore(store.store_id)
                            }
                        }
                    }
                },
                onCancel = {
                    model.logFailed()
                    model.showDialog = false
                }
            )
        }
    }
}

@Composable
fun StoreListItem(
    store: Store,
    index: Int) {
    val model = viewModel<ShopeeLoginViewModel>()
    Row (modifier = Modifier
        .height(56.dp)
        .clickableNoIndication() {
            // A click only records this row's position; nothing is submitted until confirm.
            model.count = index
        },
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.Start
        ) {

            // toString turns a null name into text instead of failing; long names are cut to one
            // ellipsized line inside 274dp.
            Text(
                text = store.store_name.toString(),
                modifier = Modifier.width(274.dp),
                overflow = TextOverflow.Ellipsis,
                maxLines = 1,
                style = AppTypography.bodyMedium().copy(color = AppColors2.textPrimary(), textAlign = TextAlign.Start)
            )

            // Only the row whose index equals count shows the selection icon; if count matches no
            // index, no row shows it.
            if (model.count == index) {
                Image(painter = painterResource(R.drawable.ic_store_select),
                    contentDescription = null,
                    modifier = Modifier.padding(start = 22.dp)
                        .size(28.dp, 28.dp))
            }
    }
}
