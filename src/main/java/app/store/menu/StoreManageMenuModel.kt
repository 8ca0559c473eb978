/*
 * A store-management menu entry whose name and optional tip are Int values, and which can nest
 * child entries. The id defaults to a fresh random UUID, so two entries built with the same other
 * fields still differ under data-class equality. is_expand is Compose state, so toggling it
 * recomposes whatever reads it.
 */
package app.store.menu

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import java.util.UUID

data class StoreManageMenuModel(
    val id: String = UUID.randomUUID().toString(),
    var name: Int = 0,
    var tip: Int? = null,
    var config_name: String = "",
    var child_menus: MutableList<StoreManageMenuModel>? = mutableListOf(),
    var is_expand: MutableState<Boolean> = mutableStateOf(false),
    var is_child: Boolean = false
)
