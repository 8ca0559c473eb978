/*
 * A stand-in for AndroidPicker's dialog colours (com.github.gzu-liyujiang.AndroidPicker:Common,
 * served by JitPack only): the content background that the stand-in CalendarPicker paints.
 */
package com.github.gzuliyujiang.dialog;

public class DialogColor {
    private int contentBackgroundColor = 0xFFFFFFFF;

    public DialogColor contentBackgroundColor(int color) {
        this.contentBackgroundColor = color;
        return this;
    }

    public int contentBackgroundColor() {
        return contentBackgroundColor;
    }
}
