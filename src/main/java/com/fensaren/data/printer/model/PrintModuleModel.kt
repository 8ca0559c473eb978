/*
 * One print module of a receipt split type in `TemplateSettingModel.print_modules`. No caller reads
 * its contents yet.
 */
package com.fensaren.data.printer.model

class PrintModuleModel
