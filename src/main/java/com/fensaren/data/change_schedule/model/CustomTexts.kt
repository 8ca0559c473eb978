package com.fensaren.data.change_schedule.model

/**
 * A text the shop added to its end-of-day report; no screen reads its content.
 */
class CustomTexts
