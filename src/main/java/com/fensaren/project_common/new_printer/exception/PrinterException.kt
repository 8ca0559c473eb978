package com.fensaren.project_common.new_printer.exception

/**
 * A printer could not be reached or used.
 */
class PrinterException(message: String) : Exception(message)
