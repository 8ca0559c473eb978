/*
 * Two values that label the application as being in the foreground or the background.
 */
package com.fensaren.module_common

enum class AppState {
    Foreground,
    Background,
}
