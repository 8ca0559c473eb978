package com.fensaren.module_checkout.view_model

import app.common.util.PriceFormatter
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test

/**
 * The amount input's limits: the amount typed stays within the maximum and a percentage within
 * 100%, and a prefilled amount is confirmed as it is but replaced by the next key typed.
 */
class AmountInputViewModelTest {

    private val digit = 1
    private val special = 0
    private val done = 199

    @Before
    fun setUp() {
        PriceFormatter.defaultDecimalPlaces = 2
        PriceFormatter.accuracyExponent = 2
    }

    private fun AmountInputViewModel.type(vararg digits: Int) {
        digits.forEach { onKeyPress(digit, it, it.toString()) }
    }

    @Test
    fun typedAmountIsHeldAtTheMaximumAndConfirmedThere() {
        val vm = AmountInputViewModel()
        vm.bindListener()
        vm.setMaxValue(500)

        vm.type(1, 2, 3)
        assertEquals("123", vm.getMainModel().calculatorValue.value)
        // 12.34 is over 5.00, so the input falls back to the maximum.
        vm.type(4)
        assertEquals("500", vm.getMainModel().calculatorValue.value)

        var confirmed = -1L
        vm.onKeyPress(special, done, plainCall = { confirmed = it })
        assertEquals(500L, confirmed)
    }

    @Test
    fun percentageIsCappedAtAHundred() {
        val vm = AmountInputViewModel()
        vm.bindListener()
        vm.setMode(1)

        vm.type(1, 5, 0, 0, 0)
        assertEquals("10000", vm.getSecondaryModel().calculatorValue.value)
        assertEquals("100%", vm.getSecondaryModel().showText.value)
        // The main amount is left as it was.
        assertEquals("", vm.getMainModel().calculatorValue.value)
    }

    @Test
    fun prefilledAmountIsConfirmedAsIsButReplacedByTheNextDigit() {
        val vm = AmountInputViewModel()
        vm.bindListener()

        vm.applyCalculatorValue(1250)
        var confirmed = -1L
        vm.onKeyPress(special, done, plainCall = { confirmed = it })
        assertEquals(1250L, confirmed)

        vm.type(7)
        assertEquals("7", vm.getMainModel().calculatorValue.value)
    }
}
