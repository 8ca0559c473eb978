/*
 * A share of a dish as a fraction (numerator / denominator), e.g. 1/3 when a dish is split
 * between three bills, with the fraction arithmetic the bill screens use.
 */
package com.fensaren.data.checkout.model

data class ShareQuantity(
    val numerator: Int = 0,
    val denominator: Int = 1,
)

operator fun ShareQuantity.plus(other: ShareQuantity): ShareQuantity {
    return ShareQuantity(
        numerator * other.denominator + other.numerator * denominator,
        denominator * other.denominator
    ).simplified()
}

/**
 * The same fraction in lowest terms, with a positive denominator.
 */
fun ShareQuantity.simplified(): ShareQuantity {
    if (denominator == 0) return this
    val divisor = gcd(kotlin.math.abs(numerator), kotlin.math.abs(denominator)).coerceAtLeast(1)
    val sign = if (denominator < 0) -1 else 1
    return ShareQuantity(sign * numerator / divisor, sign * denominator / divisor)
}

/**
 * The whole units of the fraction (7/3 gives 2).
 */
fun ShareQuantity.integerPart(): Int = if (denominator == 0) 0 else numerator / denominator

/**
 * What is left after the whole units, in lowest terms (7/3 gives 1/3; 6/3 gives 0/1).
 */
fun ShareQuantity.decimalPart(): ShareQuantity {
    if (denominator == 0) return ShareQuantity(0, 1)
    val rest = ShareQuantity(numerator % denominator, denominator).simplified()
    return if (rest.numerator == 0) ShareQuantity(0, 1) else rest
}

private tailrec fun gcd(a: Int, b: Int): Int = if (b == 0) a else gcd(b, a % b)
