/*
 * Fills MainActivity.pageName by asking every parser in TheRouter.parserList for a String value. Each
 * injector is queried twice, first with an empty key and then with the key "page_name", and any
 * non-null answer overwrites the field, so later answers win. A failure in one lookup never stops
 * the others, and a null answer leaves the field as it was.
 */
package com.fensaren.calrilio.main.ui

import androidx.annotation.Keep
import com.therouter.TheRouter
import com.therouter.router.AutowiredItem

@Keep
object MainActivity__TheRouter__Autowired {
    @JvmStatic
    val TAG: String = "Created by routerdev, and KSP Version is 1.3.0."

    @JvmStatic
    val THEROUTER_APT_VERSION: String = "1.3.0"

    @JvmStatic
    fun autowiredInject(obj: Any) {
        // Any receiver that is not a MainActivity is ignored silently, leaving its fields
        // untouched.
        if (obj !is MainActivity) return
        val injector_0 = obj

        val childInjectorProviders = TheRouter.parserList
        // Order matters: with injectors A then B, lookups run A-empty, A-page_name, B-empty,
        // B-page_name, so B returning "cart" beats A returning "home".
        for (childInjector in childInjectorProviders) {
            try {
                val __injectValue = childInjector.parse<String?>(
                    "kotlin.String",
                    injector_0,
                    AutowiredItem(
                        "kotlin.String",
                        "",
                        0,
                        "",
                        "com.fensaren.calrilio.main.ui.MainActivity",
                        "pageName",
                        false,
                        "",
                    ),
                )

                if (__injectValue != null) {
                    injector_0.pageName = __injectValue
                }
            } catch (e: Exception) {
                // A ClassCastException from a non-String result also lands here; that lookup is
                // skipped and pageName keeps its previous value.
                if (TheRouter.isDebug) {
                    e.printStackTrace()
                }
            }

            try {
                val __injectValue = childInjector.parse<String?>(
                    "kotlin.String",
                    injector_0,
                    AutowiredItem(
                        "kotlin.String",
                        "page_name",
                        0,
                        "",
                        "com.fensaren.calrilio.main.ui.MainActivity",
                        "pageName",
                        false,
                        "No desc.",
                    ),
                )

                if (__injectValue != null) {
                    injector_0.pageName = __injectValue
                }
            } catch (e: Exception) {
                if (TheRouter.isDebug) {
                    e.printStackTrace()
                }
            }
        }
    }
}
