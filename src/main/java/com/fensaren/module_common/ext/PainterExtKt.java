/*
 * Builds a Coil image painter inside a Compose call. It first fills in defaults for omitted
 * arguments from a bit mask and appends an image-processing style to non-blank string URLs.
 * Optional drawable resource ids become placeholder, error and fallback painters. Everything is
 * then passed with high filter quality to the painter factory. The whole body sits in one replace
 * group, which must be closed before the painter is returned.
 */
package com.fensaren.module_common.ext;

import androidx.compose.runtime.Composer;
import androidx.compose.runtime.ComposerKt;
import androidx.compose.ui.graphics.FilterQuality;
import androidx.compose.ui.graphics.painter.Painter;
import androidx.compose.ui.res.PainterResources_androidKt;

import coil.compose.AsyncImagePainter;
import coil.compose.e;

import com.blankj.utilcode.util.LogUtils;

import kotlin.text.StringsKt;

public abstract class PainterExtKt {
    public static final AsyncImagePainter rememberImagePainter(Object model, String style, Integer placeholderRes,
            Integer errorRes, Integer fallbackRes, Composer composer, int changed, int defaults) {
        composer.startReplaceGroup(1709642272);
        // defaults is a mask of omitted arguments: bit 2 is style, 4 is placeholder, 8 is error
        // and 16 is fallback. Example: defaults 6 resets style to type_5 and placeholder to null
        // but keeps the caller's error and fallback ids.
        if ((defaults & 2) != 0) {
            style = "type_5";
        }
        if ((defaults & 4) != 0) {
            placeholderRes = null;
        }
        if ((defaults & 8) != 0) {
            errorRes = null;
        }
        if ((defaults & 16) != 0) {
            fallbackRes = null;
        }
        if (ComposerKt.isTraceInProgress()) {
            ComposerKt.traceEventStart(1709642272, changed, -1,
                    "com.fensaren.module_common.ext.rememberImagePainter (PainterExt.kt:28)");
        }
        // Non-blank, non-AVIF URLs get the image processing style appended
        if (model instanceof String && !StringsKt.isBlank((CharSequence) model)) {
            if (!StringsKt.endsWith((String) model, ".avif", true)) {
                model = model + "?x-oss-process=style/" + style;
            }
            LogUtils.d(model);
        }
        int filterQuality = FilterQuality.Companion.getHigh_f_v9h1I();
        // Each resource lookup sits in its own replace group, so whether a resource id is present
        // or null does not change the surrounding group structure between compositions.
        composer.startReplaceGroup(-1563496874);
        Painter placeholder = placeholderRes == null ? null
                : PainterResources_androidKt.painterResource(placeholderRes.intValue(), composer, 0);
        composer.endReplaceGroup();
        composer.startReplaceGroup(-1563494794);
        Painter error = errorRes == null ? null
                : PainterResources_androidKt.painterResource(errorRes.intValue(), composer, 0);
        composer.endReplaceGroup();
        composer.startReplaceGroup(-1563492522);
        Painter fallback = fallbackRes == null ? null
                : PainterResources_androidKt.painterResource(fallbackRes.intValue(), composer, 0);
        composer.endReplaceGroup();
        AsyncImagePainter painter = e.b(model, placeholder, error, fallback, null, null, null, null, filterQuality,
                composer, 0, 240);
        if (ComposerKt.isTraceInProgress()) {
            ComposerKt.traceEventEnd();
        }
        // Closes the group opened on entry; the start and end calls must stay paired on every
        // path.
        composer.endReplaceGroup();
        return painter;
    }
}
