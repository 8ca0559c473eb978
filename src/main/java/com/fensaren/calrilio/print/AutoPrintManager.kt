package com.fensaren.calrilio.print

import com.fensaren.data.printer.repository.PrinterRepository
import user.UserRepository

/**
 * The application's automatic printing, injected into CalriLioApplication so that it lives as
 * long as the process: the signed-in user, the printers and the app-wide PrintJobScheduler.
 */
class AutoPrintManager(
    val userRepository: UserRepository,
    val printerRepository: PrinterRepository,
    val printJobScheduler: PrintJobScheduler,
)
