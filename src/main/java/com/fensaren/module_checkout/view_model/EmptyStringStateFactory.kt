/*
 * Each call returns a new, unshared Compose MutableState whose initial value is empty.
 */
package com.fensaren.module_checkout.view_model

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf

object EmptyStringStateFactory : () -> MutableState<String> {
    override fun invoke(): MutableState<String> {
        return mutableStateOf("")
    }
}
