/*
 * Keyed store of TeleportItem values in a Compose snapshot state map, so composables that read
 * items recompose on put or remove.
 */
package teleport

import androidx.compose.runtime.mutableStateMapOf
import com.fensaren.module_common.ui.teleport.TeleportKey

class TeleportItemStore {
    val items = mutableStateMapOf<TeleportKey, TeleportItem>()

    fun get(key: TeleportKey): TeleportItem? = items[key]

    /**
     * Replaces any item already stored under the same key.
     */
    fun put(key: TeleportKey, item: TeleportItem) {
        items[key] = item
    }

    fun remove(key: TeleportKey) {
        items.remove(key)
    }
}
