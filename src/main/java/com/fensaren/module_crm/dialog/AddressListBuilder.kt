/*
 * Fills a LazyListScope with one DialogSelectAddressItem per delivery address of the customer.
 * Every row reads the shared selectedIndex state to show which address is chosen. Tapping a row
 * writes its own index back through SelectAddressAction. Its edit callback, an EditAddressAction,
 * opens the launcher with that row's address in the given scope.
 */
package com.fensaren.module_crm.dialog

import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import com.fensaren.data.crm.model.CustomerDeliveryAddress
import com.fensaren.data.crm.model.CustomerModel
import kotlinx.coroutines.CoroutineScope

/**
 * 构建地址列表项的 LazyListScope 内容构建块。
 */
internal class AddressListBuilder(
    private val customer: CustomerModel,
    private val selectedIndex: MutableState<Int>,
    private val scope: CoroutineScope,
    private val launcher: ManagedActivityResultLauncher<CustomerDeliveryAddress, CustomerDeliveryAddress>,
) : (LazyListScope) -> Unit {
    override fun invoke(listScope: LazyListScope) {
        buildList(listScope)
    }

    private fun buildList(listScope: LazyListScope) {
        // Throws if delivery_address is null, so this must only run for a customer whose address
        // list is set; an empty list simply yields no rows.
        val deliveryAddress = customer.delivery_address!!
        // With key = null, Compose keys rows by position, so a row's remembered state follows its
        // index rather than its address when the list changes.
        listScope.items(
            count = deliveryAddress.size,
            key = null,
            contentType = AddressItemContentType(
                items = deliveryAddress,
            ),
        ) { itemIndex ->
            val item = deliveryAddress[itemIndex]
            DialogSelectAddressItem(
                selectedIndex = getSelectedIndex(selectedIndex),
                itemIndex = itemIndex,
                item = item,
                onSelected = remember(selectedIndex, itemIndex) {
                    // Remembered on selectedIndex and itemIndex, so the row gets the same callback
                    // object across recompositions until either changes.
                    SelectAddressAction(itemIndex, selectedIndex)
                },
                onPositiveCallback = EditAddressAction(
                    scope = scope,
                    address = item,
                    launcher = launcher,
                ),
            )
        }
    }
}
