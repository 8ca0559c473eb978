/*
 * The "code help" switch of development builds (toggled from the bill settings dialog's title):
 * held in memory for this run, its stored value kept under key() in the app's preferences.
 */
package config

object CodeHelpConfig {
    @Volatile
    private var enabled = false

    fun key(): String = "key_code_help"

    fun isEnabled(): Boolean = enabled

    fun setEnabled(enabled: Boolean) {
        this.enabled = enabled
    }
}
