/*
 * Derives the account menu's caller-ID enabled state from two stored preferences.
 */
package com.fensaren.module_home.new_ui

import app.navigation.account.AccountMenuState
import com.blankj.utilcode.util.Utils
import preference.PreferenceStore

/** Body of the coroutine launched by updateCallerIDSetting. */
class CallerIdSettingUpdater {
    suspend operator fun invoke() {
        val isEnable:Boolean = PreferenceStore.get(Utils.getApp(), "preference_key_caller_id", false)
        val port:String = PreferenceStore.get(Utils.getApp(), "preference_key_caller_id_port_string", "")
        // Needs the switch on and a non-empty port, so a true switch with an empty port still
        // gives false.
        AccountMenuState.callerIdEnabled.value = isEnable && port.length>0
    }
}
