/*
 * Factory creating a new empty Compose snapshot-state map from string keys to lists of cart items,
 * so composition tracks its changes.
 */
package com.fensaren.module_order.common.view_model

import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.runtime.snapshots.SnapshotStateMap
import com.fensaren.module_order.common.model.ShopCartModel

internal class ShopCartMapFactory : Function0<SnapshotStateMap<String, List<ShopCartModel>>> {
    override fun invoke():
        SnapshotStateMap<String, List<ShopCartModel>>
    {
        return mutableStateMapOf()
    }
}
