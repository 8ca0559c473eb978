package com.fensaren.data.order.model.cloud_print

/**
 * The shop's cloud printers; no screen reads its content.
 */
class CloudPrinterListModel
