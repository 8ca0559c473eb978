/*
 * Draws one row of a delivery drop-down list as a composable lazy-list item lambda that receives
 * the item scope, index, composer and change flags. It first merges change bits for the scope,
 * index and item name, and skips the row when the composer is skipping and nothing was reported
 * changed. The "self_delivery" entry gets a localized label, and any other name is shown as is.
 * The row gets a remembered click action bound to the callback and index, and is marked selected
 * when its name equals selectPlatform. A divider follows every row except the one at itemList's
 * last index.
 */
package com.fensaren.module_order.manual_order.view

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.fensaren.module_order.R
import order.manual.ui.IndexedClickAction
import order.manual.ui.deliverySingleDropDownListItem
import ui.common.CommonDivider

class DeliverySingleDropDownListItemContent(
    @JvmField val items: List<String>,
    @JvmField val selectPlatform: String,
    @JvmField val onItemClick: Function1<Int, Unit>,
    @JvmField val dirty: Int,
    @JvmField val itemList: List<Any?>,
) : Function4<LazyItemScope, Int, Composer, Int, Unit> {

    override fun invoke(
        scope: LazyItemScope,
        index: Int,
        composer: Composer,
        changedFlags: Int,
    ) {
        var current = composer
        var flags = changedFlags
        // Bits 0x0E track the scope, bits 0x70 track the index.
        if (flags and 0x0E == 0) {
            flags = flags or if (current.changed(scope)) 0x04 else 0x02
        }
        if (flags and 0x70 == 0) {
            flags = flags or if (current.changed(index)) 0x20 else 0x10
        }
        // Here 0x92 is the pattern built above when neither the scope nor the index was reported
        // changed.
        if (flags and 0x2DB == 0x92 && current.skipping) {
            current.skipToGroupEnd()
            return
        }
        // Indexes items, while the divider check below uses itemList, so both lists must cover
        // this index.
        val itemName = items[index]
        // Masking leaves the 0x380 item bits clear, so the check below always recomputes them from
        // itemName.
        val keyAndIndexFlags = (flags and 0x70) or (flags and 0x0E)
        var resolvedFlags = keyAndIndexFlags
        if (keyAndIndexFlags and 0x70 == 0) {
            resolvedFlags = resolvedFlags or if (current.changed(index)) 0x20 else 0x10
        }
        // Bits 0x380 track the item itself.
        if (keyAndIndexFlags and 0x0380 == 0) {
            resolvedFlags = resolvedFlags or if (current.changed(itemName)) 0x0100 else 0x80
        }
        if (resolvedFlags and 0x16D1 == 0x490 && current.skipping) {
            current.skipToGroupEnd()
            return
        }
        current.startReplaceableGroup(254657617)
        val displayText = if (itemName == "self_delivery") {
            stringResource(R.string.order_self_delivery, current, 0)
        } else {
            itemName
        }
        current.endReplaceableGroup()
        // Remember the click action keyed on the callback and the index.
        current.startReplaceableGroup(511388516)
        val clickChanged = current.changed(onItemClick) or current.changed(index as Any?)
        var onClick = current.rememberedValue()
        // Composer.Empty means nothing is remembered yet, so the first composition always builds
        // the action.
        if (clickChanged || onClick === Composer.Empty) {
            onClick = IndexedClickAction(onItemClick, index)
            current.updateRememberedValue(onClick)
        }
        current.endReplaceableGroup()
        @Suppress("UNCHECKED_CAST")
        deliverySingleDropDownListItem(
            text = displayText,
            isSelected = itemName == selectPlatform,
            onClick = onClick as Function0<Unit>,
            composer = current,
            changed = 0,
            default = 0,
        )
        // Compares against itemList's last index, so only the final row of that list gets no
        // divider.
        if (index != itemList.lastIndex) {
            CommonDivider(
                modifier = Modifier
                    .background(Color.White)
                    .padding(horizontal = 16.dp),
                composer = current,
                changed = 0,
                default = 6,
                indentColor = Color(0UL),
                indentLeft = 0f,
            )
        }
    }
}
