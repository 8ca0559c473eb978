/*
 * A stand-in for the Star StarXpand SDK's ImageParameter (not served by a registry): a bitmap, the
 * width it is printed at, and how it is turned into dots.
 */
package com.starmicronics.stario10.starxpandcommand.printer

import android.graphics.Bitmap

class ImageParameter(val image: Bitmap, val width: Int) {
    var threshold: Int = 128
        private set
    var effectDiffusion: Boolean = true
        private set

    fun setThreshold(threshold: Int): ImageParameter = apply { this.threshold = threshold }
    fun setEffectDiffusion(effectDiffusion: Boolean): ImageParameter = apply { this.effectDiffusion = effectDiffusion }
}
