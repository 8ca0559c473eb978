/*
 * One calculator key: its label, its key number and a layout weight.
 */
package com.fensaren.module_common.calculator.model

data class CalculatorNumberModel(val text: String = "",
                                  val keyboardNumber: Int,
                                  val weight: Float = 1f)
