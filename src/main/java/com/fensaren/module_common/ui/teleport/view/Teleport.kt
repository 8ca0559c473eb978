/*
 * Hands content to a TeleportItemStore under a TeleportKey so it is drawn elsewhere, or draws it in
 * place when host or owner is null.
 */
package com.fensaren.module_common.ui.teleport.view

import android.content.Context
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.DisposableEffect
import androidx.compose.ui.platform.LocalContext
import androidx.lifecycle.ViewModelStoreOwner
import androidx.lifecycle.viewmodel.compose.LocalViewModelStoreOwner
import com.fensaren.module_common.ui.teleport.TeleportKey
import teleport.TeleportItem
import teleport.TeleportItemStore

@Composable
fun Teleport(
    host: TeleportItemStore?,
    key: TeleportKey,
    context: Context,
    owner: ViewModelStoreOwner?,
    content: @Composable () -> Unit
) {

    if (owner == null || host == null) {
        content()
        return
    }

    // Keyed on a constant, so registration runs once on entering composition and is not redone
    // when the arguments change.
    DisposableEffect(null) {
        host.put(
            key,
            TeleportItem {
                // The caller's owner and Context are supplied again so the content keeps them
                // wherever the host draws it.
                CompositionLocalProvider(
                    LocalViewModelStoreOwner provides owner,
                    LocalContext provides context
                ) {
                    content()
                }
            }
        )

        onDispose {
            host.remove(key)
        }
    }
}
