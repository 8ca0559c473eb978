package com.fensaren.project_common.model

import com.google.gson.annotations.SerializedName

/**
 * Whether the upgrade popup should show on this device (isHit) and the rule that chose it.
 */
data class UpgradePopupModel(
    @SerializedName("is_hit")
    val isHit: Boolean? = null,
    val rule: UpgradePopupRuleModel? = null,
)

/**
 * The popup rule: its id (which keys whether the user has already seen it), the text, the button
 * and what it does, and whether the popup may be closed.
 */
data class UpgradePopupRuleModel(
    val id: String? = null,
    @SerializedName("popup_text")
    val popupText: String? = null,
    @SerializedName("button_text")
    val buttonText: String? = null,
    @SerializedName("button_event")
    val buttonEvent: String? = null,
    @SerializedName("button_link")
    val buttonLink: String? = null,
    @SerializedName("can_close")
    val canClose: Boolean? = null,
    @SerializedName("frequency_limit")
    val frequencyLimit: FrequencyLimit? = null,
)
