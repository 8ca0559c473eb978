/*
 * A stand-in for AndroidPicker's dialog settings (com.github.gzu-liyujiang.AndroidPicker:Common,
 * served by JitPack only): the dialog colours that the order-list date filter sets before it opens
 * the calendar picker.
 */
package com.github.gzuliyujiang.dialog;

public final class DialogConfig {
    private static DialogColor dialogColor = new DialogColor();

    private DialogConfig() {
    }

    public static DialogColor getDialogColor() {
        return dialogColor;
    }

    public static void setDialogColor(DialogColor color) {
        dialogColor = color;
    }
}
