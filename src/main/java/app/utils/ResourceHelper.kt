package app.utils

import androidx.annotation.StringRes
import com.blankj.utilcode.util.Utils

/** Reads the app's string resources outside a Compose or Activity context. */
object ResourceHelper {

    /** The string [resId], filled with [formatArgs] when given. */
    @JvmStatic
    fun getString(@StringRes resId: Int, vararg formatArgs: Any?): String {
        val resources = Utils.getApp().resources
        return if (formatArgs.isEmpty()) resources.getString(resId) else resources.getString(resId, *formatArgs)
    }
}
