package app.pricing

import org.junit.Assert.assertEquals
import org.junit.Test

/** The checkout's cash rounding: the difference between an amount and its rounded value. */
class PriceRounderTest {

    @Test
    fun floorCeilAndRoundGiveTheDifferenceToTheRoundedAmount() {
        assertEquals(34L, PriceRounder.roundPrice("floor", "units", 1234))
        assertEquals(-66L, PriceRounder.roundPrice("ceil", "units", 1234))
        assertEquals(34L, PriceRounder.roundPrice("round", "units", 1234))
        assertEquals(-50L, PriceRounder.roundPrice("round", "units", 1250))
    }

    @Test
    fun roundingToFiveHundredKeepsTheAmountsCents() {
        // 300.50 rounds to 500.00.
        assertEquals(-19950L, PriceRounder.roundPrice("round", "five_hundred", 30050))
    }

    @Test
    fun unknownRuleOrUnitAndNonPositiveAmountsLeaveNothingToRound() {
        assertEquals(0L, PriceRounder.roundPrice(null, "units", 1234))
        assertEquals(0L, PriceRounder.roundPrice("floor", null, 1234))
        assertEquals(0L, PriceRounder.roundPrice("bankers", "units", 1234))
        assertEquals(0L, PriceRounder.roundPrice("floor", "units", 0))
    }
}
