package com.fensaren.module_common.ui.view

import android.app.DatePickerDialog
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Icon
import androidx.compose.material.Text
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowDropDown
import androidx.compose.material.icons.filled.Close
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import java.util.Calendar
import java.util.Locale
import theme.AppColors
import theme.AppTypography

/** A rounded filter chip showing the current choice [text]; a tap opens the choices. */
@Composable
fun FilterOptionChip(
    text: String,
    modifier: Modifier = Modifier,
    onClick: () -> Unit,
) {
    Row(
        modifier = modifier
            .height(40.dp)
            .background(AppColors.dialogBackground, RoundedCornerShape(20.dp))
            .border(1.dp, AppColors.divider, RoundedCornerShape(20.dp))
            .clickable(onClick = onClick)
            .padding(horizontal = 16.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(4.dp)
    ) {
        Text(text = text, style = AppTypography.label.copy(color = AppColors.textColor))
        Icon(imageVector = Icons.Filled.ArrowDropDown, contentDescription = null, modifier = Modifier.size(20.dp))
    }
}

/**
 * The date-range chip of a filter bar: shows "[startDate] ~ [endDate]" (their date part). A tap
 * asks for the first day, then the last day, and reports them as "yyyy-MM-dd 00:00:00" and
 * "yyyy-MM-dd 23:59:59", earlier day first. While a range is set, the clear icon reports
 * [onDateRangeCleared].
 */
@Composable
fun FilterChipGroup(
    startDate: String,
    endDate: String,
    modifier: Modifier = Modifier,
    onDateRangeSelected: (String, String) -> Unit,
    onDateRangeCleared: () -> Unit,
) {
    val context = LocalContext.current
    val hasRange = startDate.isNotBlank() && endDate.isNotBlank()

    fun pickDay(onPicked: (String) -> Unit) {
        val today = Calendar.getInstance()
        DatePickerDialog(
            context,
            { _, year, month, day -> onPicked(String.format(Locale.US, "%04d-%02d-%02d", year, month + 1, day)) },
            today.get(Calendar.YEAR),
            today.get(Calendar.MONTH),
            today.get(Calendar.DAY_OF_MONTH)
        ).show()
    }

    Row(
        modifier = modifier
            .height(40.dp)
            .background(AppColors.dialogBackground, RoundedCornerShape(20.dp))
            .border(1.dp, AppColors.divider, RoundedCornerShape(20.dp))
            .clickable {
                pickDay { first ->
                    pickDay { last ->
                        val (from, to) = if (first <= last) first to last else last to first
                        onDateRangeSelected("$from 00:00:00", "$to 23:59:59")
                    }
                }
            }
            .padding(horizontal = 16.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(4.dp)
    ) {
        Text(
            text = if (hasRange) "${startDate.take(10)} ~ ${endDate.take(10)}" else "-- ~ --",
            style = AppTypography.label.copy(color = AppColors.textColor)
        )
        if (hasRange) {
            Icon(
                imageVector = Icons.Filled.Close,
                contentDescription = null,
                modifier = Modifier
                    .size(18.dp)
                    .clickable(onClick = onDateRangeCleared)
            )
        }
    }
}
