/*
 * A stand-in for AndroidPicker's CalendarPicker colour scheme (com.github.gzu-liyujiang.AndroidPicker:
 * CalendarPicker, served by JitPack only): the colours the order-list date filter sets, read by the
 * stand-in CalendarPicker when it draws.
 */
package com.github.gzuliyujiang.calendarpicker.core;

public class ColorScheme {
    private int daySelectBackgroundColor = 0xFF3370FE;
    private int dayStressTextColor = 0xFF3370FE;

    public ColorScheme daySelectBackgroundColor(int color) {
        this.daySelectBackgroundColor = color;
        return this;
    }

    public int daySelectBackgroundColor() {
        return daySelectBackgroundColor;
    }

    public ColorScheme dayStressTextColor(int color) {
        this.dayStressTextColor = color;
        return this;
    }

    public int dayStressTextColor() {
        return dayStressTextColor;
    }
}
