package helpers

import android.app.Activity
import android.content.Context
import android.content.res.Resources
import com.blankj.utilcode.util.LanguageUtils
import java.util.Locale

/**
 * Keeps every screen in the language the app applied (LanguageUtils), falling back to the
 * system's language when none was applied.
 */
object LocaleHelper {

    private fun appLocale(): Locale =
        LanguageUtils.getAppliedLanguage() ?: LanguageUtils.getSystemLanguage()

    /** Puts the app's language on the activity's resources. */
    fun applyLocale(activity: Activity) {
        adjustResources(activity.resources)
    }

    /** Makes the app's language the default of the process, for formatting done outside views. */
    fun initLocale(context: Context) {
        val locale = appLocale()
        if (Locale.getDefault() != locale) {
            Locale.setDefault(locale)
        }
        adjustResources(context.resources)
    }

    /** Updates [res] only when its language differs from the app's. */
    @Suppress("DEPRECATION")
    fun adjustResources(res: Resources) {
        val locale = appLocale()
        val config = res.configuration
        if (config.locales.isEmpty || config.locales[0] != locale) {
            config.setLocale(locale)
            res.updateConfiguration(config, res.displayMetrics)
        }
    }
}
