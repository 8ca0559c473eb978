/*
 * The receipt-template details fetched from the server, kept for the whole app by "shopId_type"
 * so that each print does not fetch its template again. Cleared when the shop's receipt templates
 * are set up anew (ShopUtil.initReceiptTemplates), so changed templates are fetched again.
 */
package com.fensaren.data.printer.repository

import com.fensaren.data.printer.model.NewReceiptTemplateModel
import java.util.concurrent.ConcurrentHashMap

class PrinterTemplateCache private constructor() {

    // Concurrent because several print coroutines may look up templates at once.
    private val templates = ConcurrentHashMap<String, NewReceiptTemplateModel>()

    operator fun get(key: String): NewReceiptTemplateModel? = templates[key]

    operator fun set(key: String, template: NewReceiptTemplateModel) {
        templates[key] = template
    }

    fun clear() {
        templates.clear()
    }

    companion object {
        private val shared = PrinterTemplateCache()

        fun instance(): PrinterTemplateCache = shared
    }
}
