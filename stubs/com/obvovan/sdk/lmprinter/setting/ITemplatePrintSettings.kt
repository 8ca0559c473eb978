/*
 * Stand-in for the Brother label printer SDK's common face of the per-series template print
 * settings (the SDK is not served by the registry this project builds from): the model they are
 * for and how many copies to print.
 */
package com.obvovan.sdk.lmprinter.setting

import com.obvovan.sdk.lmprinter.PrinterModel

interface ITemplatePrintSettings {
    val printerModel: PrinterModel
    var numCopies: Int
}
