package com.fensaren.module_checkout.view_model

import fee.FeeCalculator2

/**
 * Each call builds a new FeeCalculator2, and no instance is cached.
 */
object DefaultHelperFactory : () -> FeeCalculator2 {
    override fun invoke(): FeeCalculator2 {
        return FeeCalculator2()
    }
}
