/*
 * Declares a ViewModel subclass that holds no state and defines no members.
 */
package com.fensaren.module_printer.printer.printer_setting.ui.template.view_model

import androidx.lifecycle.ViewModel

class PrintContentsViewModel : ViewModel() {

}
