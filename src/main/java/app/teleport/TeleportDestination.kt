/*
 * Looks up the item stored under the given key and draws its content, or draws nothing when either
 * is missing.
 */
package app.teleport

import androidx.compose.runtime.Composable
import com.fensaren.module_common.ui.teleport.TeleportKey
import teleport.TeleportItemStore

@Composable
fun TeleportDestination(
    manager: TeleportItemStore,
    key: TeleportKey,
) {
    val item = manager.get(key)?: return
    // A stored item whose content is null also draws nothing.
    item.content?.invoke()
}
