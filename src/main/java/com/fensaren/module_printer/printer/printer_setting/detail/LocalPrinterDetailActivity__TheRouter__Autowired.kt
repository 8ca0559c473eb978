/*
 * Copies values onto the ten @Autowired fields of a LocalPrinterDetailActivity. autowiredInject
 * does nothing for any other object. For the activity, it walks every element of TheRouter.parserList and, for
 * each field, calls that element's parse(...) with a Kotlin type name, the activity and a AutowiredItem
 * describing the field, then casts the result to the field's nullable type. A result is written
 * only when it is non-null, so a field keeps its initializer, or a value from an earlier lookup,
 * when the lookups return null. Each field is looked up twice, first with an empty name and then
 * with its @Autowired name. Each lookup sits in its own try block, so one failure never skips the
 * others.
 */
package com.fensaren.module_printer.printer.printer_setting.detail

import androidx.annotation.Keep
import com.therouter.TheRouter
import com.therouter.router.AutowiredItem

/**
 * Injects the router parameters into the fields of [LocalPrinterDetailActivity].
 */
@Keep
object LocalPrinterDetailActivity__TheRouter__Autowired {
    @JvmStatic
    val TAG: String = "Created by jdoe, and KSP Version is 1.3.0."

    @JvmStatic
    val THEROUTER_APT_VERSION = "1.3.0"

    /**
     * Accepts Any, but the type check below makes it a no-op for every object except
     * LocalPrinterDetailActivity; it returns nothing, so its only effect is the changed fields.
     */
    @JvmStatic
    fun autowiredInject(obj: Any) {
        // The smart cast from this check lets obj be used as the activity inside run.
        if (obj is LocalPrinterDetailActivity) {
            // run makes the activity the receiver, so the bare names assigned below, such as
            // isManuallyResolution, are the activity's own properties.
            obj.run {
                // The whole block of twenty lookups repeats once per element of TheRouter.parserList. If TheRouter.parserList is
                // empty, no field is touched; with two elements, a non-null value from the second
                // overwrites one from the first for the same field.
                TheRouter.parserList.forEach {
                    // Empty-name lookup for isManuallyResolution: the AutowiredItem carries the type name,
                    // an empty string where the later block passes the @Autowired name, the
                    // activity's class name and the field name. The named block at the next try
                    // runs after this one, so it wins whenever both return non-null; for example,
                    // true here and false there leaves false.
                    try {
                        val value = it.parse<Any?>(
                            "kotlin.Boolean", obj,
                            AutowiredItem(
                                "kotlin.Boolean",
                                "",
                                0,
                                "",
                                "com.fensaren.module_printer.printer.printer_setting.detail.LocalPrinterDetailActivity",
                                "isManuallyResolution",
                                false,
                                ""
                            )
                        ) as Boolean?
                        if (value != null) isManuallyResolution = value
                    } catch (e: Exception) {
                        // Any exception from a(...) or from the cast lands here and leaves the
                        // field as it was; the stack trace is printed only when TheRouter.isDebug returns
                        // true, and otherwise the failure is silent.
                        if (TheRouter.isDebug) e.printStackTrace()
                    }

                    // Named lookup using the same name as the activity's @Autowired annotation; a
                    // null result keeps whatever the empty-name lookup above wrote, or false from
                    // the field initializer.
                    try {
                        val value = it.parse<Any?>(
                            "kotlin.Boolean", obj,
                            AutowiredItem(
                                "kotlin.Boolean",
                                "printer_is_manually_resolution",
                                0,
                                "",
                                "com.fensaren.module_printer.printer.printer_setting.detail.LocalPrinterDetailActivity",
                                "isManuallyResolution",
                                false,
                                "No desc."
                            )
                        ) as Boolean?
                        if (value != null) isManuallyResolution = value
                    } catch (e: Exception) {
                        if (TheRouter.isDebug) e.printStackTrace()
                    }

                    // The as Float? cast is strict: a Double such as 384.0 or an Int such as 384
                    // throws ClassCastException, which the catch below absorbs, so
                    // printerManuallyResolution stays at 384f or its earlier value.
                    try {
                        val value = it.parse<Any?>(
                            "kotlin.Float", obj,
                            AutowiredItem(
                                "kotlin.Float",
                                "",
                                0,
                                "",
                                "com.fensaren.module_printer.printer.printer_setting.detail.LocalPrinterDetailActivity",
                                "printerManuallyResolution",
                                false,
                                ""
                            )
                        ) as Float?
                        if (value != null) printerManuallyResolution = value
                    } catch (e: Exception) {
                        if (TheRouter.isDebug) e.printStackTrace()
                    }

                    // Named lookup for printerManuallyResolution; it overrides the empty-name
                    // result above only when it returns a non-null Float.
                    try {
                        val value = it.parse<Any?>(
                            "kotlin.Float", obj,
                            AutowiredItem(
                                "kotlin.Float",
                                "printer_manually_resolution",
                                0,
                                "",
                                "com.fensaren.module_printer.printer.printer_setting.detail.LocalPrinterDetailActivity",
                                "printerManuallyResolution",
                                false,
                                "No desc."
                            )
                        ) as Float?
                        if (value != null) printerManuallyResolution = value
                    } catch (e: Exception) {
                        if (TheRouter.isDebug) e.printStackTrace()
                    }

                    // The Int lookups are not grouped per field: printerWidth empty-name,
                    // settingTypeValue empty-name, settingTypeValue named, then printerWidth
                    // named. Each field's named lookup still comes after its empty-name lookup, so
                    // the precedence is the same as for the other types.
                    try {
                        val value = it.parse<Any?>(
                            "kotlin.Int", obj,
                            AutowiredItem(
                                "kotlin.Int",
                                "",
                                0,
                                "",
                                "com.fensaren.module_printer.printer.printer_setting.detail.LocalPrinterDetailActivity",
                                "printerWidth",
                                false,
                                ""
                            )
                        ) as Int?
                        if (value != null) printerWidth = value
                    } catch (e: Exception) {
                        if (TheRouter.isDebug) e.printStackTrace()
                    }

                    // Empty-name lookup for settingTypeValue, whose final value decides the mode
                    // chosen in onCreate: 1 gives ADD_PRINTER, while 0, 2 or any other number
                    // gives PRINTER_SETTINGS.
                    try {
                        val value = it.parse<Any?>(
                            "kotlin.Int", obj,
                            AutowiredItem(
                                "kotlin.Int",
                                "",
                                0,
                                "",
                                "com.fensaren.module_printer.printer.printer_setting.detail.LocalPrinterDetailActivity",
                                "settingTypeValue",
                                false,
                                ""
                            )
                        ) as Int?
                        if (value != null) settingTypeValue = value
                    } catch (e: Exception) {
                        if (TheRouter.isDebug) e.printStackTrace()
                    }

                    // Named lookup for settingTypeValue; if it returns 1 after the empty-name
                    // lookup returned 2, the field ends as 1 and the activity opens in add mode.
                    try {
                        val value = it.parse<Any?>(
                            "kotlin.Int", obj,
                            AutowiredItem(
                                "kotlin.Int",
                                "printer_setting_type",
                                0,
                                "",
                                "com.fensaren.module_printer.printer.printer_setting.detail.LocalPrinterDetailActivity",
                                "settingTypeValue",
                                false,
                                "No desc."
                            )
                        ) as Int?
                        if (value != null) settingTypeValue = value
                    } catch (e: Exception) {
                        if (TheRouter.isDebug) e.printStackTrace()
                    }

                    // Named lookup for printerWidth, placed after the settingTypeValue pair; a
                    // null leaves the empty-name result, or 0 from the field initializer.
                    try {
                        val value = it.parse<Any?>(
                            "kotlin.Int", obj,
                            AutowiredItem(
                                "kotlin.Int",
                                "printer_width",
                                0,
                                "",
                                "com.fensaren.module_printer.printer.printer_setting.detail.LocalPrinterDetailActivity",
                                "printerWidth",
                                false,
                                "No desc."
                            )
                        ) as Int?
                        if (value != null) printerWidth = value
                    } catch (e: Exception) {
                        if (TheRouter.isDebug) e.printStackTrace()
                    }

                    // The six String fields follow another order: all six empty-name lookups come
                    // first, sorted by field name, then the six named lookups, sorted by
                    // annotation name and starting with deviceName's further down.
                    try {
                        val value = it.parse<Any?>(
                            "kotlin.String", obj,
                            AutowiredItem(
                                "kotlin.String",
                                "",
                                0,
                                "",
                                "com.fensaren.module_printer.printer.printer_setting.detail.LocalPrinterDetailActivity",
                                "deviceName",
                                false,
                                ""
                            )
                        ) as String?
                        if (value != null) deviceName = value
                    } catch (e: Exception) {
                        if (TheRouter.isDebug) e.printStackTrace()
                    }

                    // deviceSn is passed to loadPrinter as it stands, so if this lookup and the
                    // later printer_device_sn lookup both give null, it stays at its initializer.
                    try {
                        val value = it.parse<Any?>(
                            "kotlin.String", obj,
                            AutowiredItem(
                                "kotlin.String",
                                "",
                                0,
                                "",
                                "com.fensaren.module_printer.printer.printer_setting.detail.LocalPrinterDetailActivity",
                                "deviceSn",
                                false,
                                ""
                            )
                        ) as String?
                        if (value != null) deviceSn = value
                    } catch (e: Exception) {
                        if (TheRouter.isDebug) e.printStackTrace()
                    }

                    // Empty-name lookup for printerBrand; as in every String block, a non-String
                    // result such as a number makes the cast throw, and the field keeps its
                    // current value.
                    try {
                        val value = it.parse<Any?>(
                            "kotlin.String", obj,
                            AutowiredItem(
                                "kotlin.String",
                                "",
                                0,
                                "",
                                "com.fensaren.module_printer.printer.printer_setting.detail.LocalPrinterDetailActivity",
                                "printerBrand",
                                false,
                                ""
                            )
                        ) as String?
                        if (value != null) printerBrand = value
                    } catch (e: Exception) {
                        if (TheRouter.isDebug) e.printStackTrace()
                    }

                    // Empty-name lookup for printerMode; the later printer_mode lookup can
                    // override it.
                    try {
                        val value = it.parse<Any?>(
                            "kotlin.String", obj,
                            AutowiredItem(
                                "kotlin.String",
                                "",
                                0,
                                "",
                                "com.fensaren.module_printer.printer.printer_setting.detail.LocalPrinterDetailActivity",
                                "printerMode",
                                false,
                                ""
                            )
                        ) as String?
                        if (value != null) printerMode = value
                    } catch (e: Exception) {
                        if (TheRouter.isDebug) e.printStackTrace()
                    }

                    // If neither this lookup nor the printer_resolution lookup returns a String,
                    // printerResolution keeps "180dpi" from the activity's initializer.
                    try {
                        val value = it.parse<Any?>(
                            "kotlin.String", obj,
                            AutowiredItem(
                                "kotlin.String",
                                "",
                                0,
                                "",
                                "com.fensaren.module_printer.printer.printer_setting.detail.LocalPrinterDetailActivity",
                                "printerResolution",
                                false,
                                ""
                            )
                        ) as String?
                        if (value != null) printerResolution = value
                    } catch (e: Exception) {
                        if (TheRouter.isDebug) e.printStackTrace()
                    }

                    // Last empty-name lookup; from here on, each String field's named lookup runs
                    // and can replace what that field's block above wrote.
                    try {
                        val value = it.parse<Any?>(
                            "kotlin.String", obj,
                            AutowiredItem(
                                "kotlin.String",
                                "",
                                0,
                                "",
                                "com.fensaren.module_printer.printer.printer_setting.detail.LocalPrinterDetailActivity",
                                "printerType",
                                false,
                                ""
                            )
                        ) as String?
                        if (value != null) printerType = value
                    } catch (e: Exception) {
                        if (TheRouter.isDebug) e.printStackTrace()
                    }

                    // First named String lookup; its name matches the field's annotation, which
                    // differs from the field name deviceName.
                    try {
                        val value = it.parse<Any?>(
                            "kotlin.String", obj,
                            AutowiredItem(
                                "kotlin.String",
                                "preference_key_device_name",
                                0,
                                "",
                                "com.fensaren.module_printer.printer.printer_setting.detail.LocalPrinterDetailActivity",
                                "deviceName",
                                false,
                                "No desc."
                            )
                        ) as String?
                        if (value != null) deviceName = value
                    } catch (e: Exception) {
                        if (TheRouter.isDebug) e.printStackTrace()
                    }

                    // Named lookup for printerBrand; it replaces the empty-name result only with a
                    // non-null String.
                    try {
                        val value = it.parse<Any?>(
                            "kotlin.String", obj,
                            AutowiredItem(
                                "kotlin.String",
                                "printer_brand",
                                0,
                                "",
                                "com.fensaren.module_printer.printer.printer_setting.detail.LocalPrinterDetailActivity",
                                "printerBrand",
                                false,
                                "No desc."
                            )
                        ) as String?
                        if (value != null) printerBrand = value
                    } catch (e: Exception) {
                        if (TheRouter.isDebug) e.printStackTrace()
                    }

                    // Named lookup for deviceSn, run after the printer_brand one because the named
                    // blocks follow annotation-name order, not field order.
                    try {
                        val value = it.parse<Any?>(
                            "kotlin.String", obj,
                            AutowiredItem(
                                "kotlin.String",
                                "printer_device_sn",
                                0,
                                "",
                                "com.fensaren.module_printer.printer.printer_setting.detail.LocalPrinterDetailActivity",
                                "deviceSn",
                                false,
                                "No desc."
                            )
                        ) as String?
                        if (value != null) deviceSn = value
                    } catch (e: Exception) {
                        if (TheRouter.isDebug) e.printStackTrace()
                    }

                    // Named lookup for printerMode; an exception here, as in every block, leaves
                    // the other fields' assignments intact.
                    try {
                        val value = it.parse<Any?>(
                            "kotlin.String", obj,
                            AutowiredItem(
                                "kotlin.String",
                                "printer_mode",
                                0,
                                "",
                                "com.fensaren.module_printer.printer.printer_setting.detail.LocalPrinterDetailActivity",
                                "printerMode",
                                false,
                                "No desc."
                            )
                        ) as String?
                        if (value != null) printerMode = value
                    } catch (e: Exception) {
                        if (TheRouter.isDebug) e.printStackTrace()
                    }

                    // Named lookup for printerResolution; a non-null String replaces both the
                    // empty-name result and the initializer.
                    try {
                        val value = it.parse<Any?>(
                            "kotlin.String", obj,
                            AutowiredItem(
                                "kotlin.String",
                                "printer_resolution",
                                0,
                                "",
                                "com.fensaren.module_printer.printer.printer_setting.detail.LocalPrinterDetailActivity",
                                "printerResolution",
                                false,
                                "No desc."
                            )
                        ) as String?
                        if (value != null) printerResolution = value
                    } catch (e: Exception) {
                        if (TheRouter.isDebug) e.printStackTrace()
                    }

                    // Final lookup of the pass: once it finishes, the next element of TheRouter.parserList, if
                    // any, repeats all twenty lookups against the values already written.
                    try {
                        val value = it.parse<Any?>(
                            "kotlin.String", obj,
                            AutowiredItem(
                                "kotlin.String",
                                "printer_type",
                                0,
                                "",
                                "com.fensaren.module_printer.printer.printer_setting.detail.LocalPrinterDetailActivity",
                                "printerType",
                                false,
                                "No desc."
                            )
                        ) as String?
                        if (value != null) printerType = value
                    } catch (e: Exception) {
                        if (TheRouter.isDebug) e.printStackTrace()
                    }
                }
            }
        }
    }
}
