/*
 * The Kotlin source of PainterExtKt (PainterExtKt.java holds its compiled form, which Kotlin
 * callers can't import as a top-level function): a Coil image painter for a model, where a
 * non-blank, non-AVIF URL gets the image-processing style appended and optional drawable ids
 * become the placeholder, error and fallback painters.
 */
package com.fensaren.module_common.ext

import androidx.annotation.DrawableRes
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.FilterQuality
import androidx.compose.ui.res.painterResource
import coil.compose.AsyncImagePainter
import coil.compose.rememberAsyncImagePainter
import com.blankj.utilcode.util.LogUtils

@Composable
fun rememberImagePainter(
    model: Any?,
    style: String = "type_5",
    @DrawableRes placeholderRes: Int? = null,
    @DrawableRes errorRes: Int? = null,
    @DrawableRes fallbackRes: Int? = null,
): AsyncImagePainter {
    var data = model
    // Non-blank, non-AVIF URLs get the image processing style appended
    if (data is String && data.isNotBlank()) {
        if (!data.endsWith(".avif", ignoreCase = true)) {
            data = "$data?x-oss-process=style/$style"
        }
        LogUtils.d(data)
    }
    return rememberAsyncImagePainter(
        model = data,
        placeholder = placeholderRes?.let { painterResource(it) },
        error = errorRes?.let { painterResource(it) },
        fallback = fallbackRes?.let { painterResource(it) },
        filterQuality = FilterQuality.High,
    )
}
