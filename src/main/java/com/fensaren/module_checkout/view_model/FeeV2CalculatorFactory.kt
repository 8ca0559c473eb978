package com.fensaren.module_checkout.view_model

import fee.FeeV2Calculator

/**
 * Each call builds a new FeeV2Calculator, and no instance is cached.
 */
object FeeV2CalculatorFactory : () -> FeeV2Calculator {
    override fun invoke(): FeeV2Calculator {
        return FeeV2Calculator()
    }
}
