/*
 * A Compose-hosting view that shows a fixed 339 by 204 dp box painted with a brush and reports
 * tapped colors. On each tap it reads a pixel from the shared bitmap and passes its hex text to
 * onColorPicked. dispatchDraw creates that bitmap once the view has a size. All three lateinit
 * properties must be assigned before the view composes or draws. If one is not, Kotlin throws
 * UninitializedPropertyAccessException.
 */
package com.fensaren.module_crm.dialog

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import androidx.compose.foundation.background
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.AbstractComposeView
import androidx.compose.ui.unit.dp
import kotlin.jvm.internal.Ref
import okhttp3.internal.toHexString

class ColorPaletteCanvas protected constructor(context: Context) : AbstractComposeView(context) {
    /**
     * Receives the tapped pixel as unpadded lowercase ARGB hex text.
     */
    public lateinit var onColorPicked: (String) -> Unit

    /**
     * Holds the brush used to fill the box; it is read during composition.
     */
    public lateinit var backgroundBrush: Ref.ObjectRef<MutableState<Brush>>

    /**
     * Stays null until dispatchDraw runs with a nonzero size; taps before that report nothing.
     */
    public lateinit var bitmapState: Ref.ObjectRef<MutableState<Bitmap?>>

    @Composable
    public override fun Content() {
        // Fixed size in dp; it does not follow the view's measured size.
        val canvasSize = 339.dp to 204.dp

        Box(
            modifier = Modifier.size(canvasSize.first, canvasSize.second)
                .background(backgroundBrush.element.value)
                .pointerInput(Unit) {
                    // The bitmap is looked up inside the callback at tap time, so taps see a
                    // bitmap created later in dispatchDraw. Offsets are in pixels and are
                    // truncated with toInt.
                    detectTapGestures { offset ->
                        // Reports the color of the tapped pixel unless it is fully transparent
                        val pixelColor = bitmapState.element.value?.getPixel(offset.x.toInt(), offset.y.toInt())

                        pixelColor?.let {
                            println("pix: " + it.toHexString())

                            if (it != Color.TRANSPARENT) {
                                // Example: opaque red 0xFFFF0000 is passed as "ffff0000".
                                onColorPicked(it.toHexString())
                            }
                        }
                    }
                }
        )
    }

    public override fun dispatchDraw(canvas: Canvas) {
        // Creates the backing bitmap once the view has a size
        if (width > 0 && height > 0 && bitmapState.element.value == null) {
            // Sized in view pixels, which matches the pixel offsets of taps; ARGB_8888 pixels
            // start fully transparent.
            bitmapState.element.value = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        }

        // The Compose content draws here, so it must run on every pass.
        super.dispatchDraw(canvas)
    }
}
