package com.fensaren.module_common.calculator.model

import androidx.annotation.DrawableRes
import androidx.compose.ui.graphics.Color
import theme.AppColors2

/**
 * One key's settings; textId and painterId default to 0, borderColor to none, and weight to 1f.
 */
data class CalculatorSpecialModel(
    val keyboardNumber:Int,
    val backgroundColor: Color = AppColors2.defaultBackground(),
    val textColor:Color = AppColors2.defaultTextColor(),
    val clickTextColor:Color = Color.White,
    val clickBackgroundColor:Color= AppColors2.defaultClickBackground(),
    val borderColor: Color = Color.Transparent,

    val textId:Int = 0,
    @DrawableRes
    val painterId:Int = 0,

    val weight:Float = 1f,
)
