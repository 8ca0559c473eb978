/*
 * A receipt template's detail (`receipts_template/detail`) for one shop and template type, handed
 * to `PrintLineFactory.parseAndPrint` with the print content. No caller reads its fields yet.
 */
package com.fensaren.data.printer.model

class NewReceiptTemplateModel
