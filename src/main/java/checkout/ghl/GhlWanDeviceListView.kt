/*
 * Shows a modal dialog where the user picks one payment device by TID and sets an expand toggle,
 * then reports the choice. The selected TID and the toggle live in remembered Compose state,
 * seeded from the forced and saved TIDs. Tapping a row or the toggle changes that state. Confirm
 * looks up the matching device and passes it to onConfirm with the toggle value and a changed
 * flag. Back press and outside taps do nothing, so the user leaves only through the two buttons.
 */
package checkout.ghl

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.defaultMinSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import com.fensaren.data.checkout.model.PayDeviceListItemModel
import com.fensaren.module_checkout.R
import theme.AppColors2
import theme.AppShapes
import theme.AppTypography
import ui.common.ActionButton
import ui.PrimaryButton

@Composable
fun DeviceSelectDialog(
    title: String,
    deviceList: List<PayDeviceListItemModel>?,
    savedTid: String?,
    forcedTid: String?,
    onCancel: () -> Unit,
    onConfirm: (PayDeviceListItemModel, Boolean, Boolean) -> Unit,
) {
    // Seeding order: a non-blank forcedTid wins. Otherwise a blank savedTid falls back to the
    // first device's id, or "" when the list is null or empty. Otherwise savedTid is used. For
    // example, forced null, saved "" and devices [A, B] give A. remember runs this once, so later
    // parameter changes don't reset the selection.
    var selectedTid by remember {
        mutableStateOf(
            when {
                !forcedTid.isNullOrBlank() -> forcedTid
                savedTid.isNullOrBlank() -> deviceList?.firstOrNull()?.device_id ?: ""
                else -> savedTid
            }

        )
    }
    // Starts expanded only when the seeded selection equals savedTid. A forcedTid different from
    // savedTid, or the first-device fallback, starts it collapsed.
    var expandTids by remember { mutableStateOf(selectedTid == savedTid) }
    // Set on the first toggle tap and never cleared, even if later taps restore the starting
    // value.
    var _wanToggleChanged by remember { mutableStateOf(false) }
    fun confirm() {
        val newExpandWanTids = expandTids
        // Only reported as changed when the toggle was used and ends up collapsed
        val wanChanged = _wanToggleChanged && !expandTids
        // If no device has selectedTid, for example "" from an empty list, onConfirm is not called
        // at all.
        deviceList?.firstOrNull { it.device_id == selectedTid }?.also {
            onConfirm(
                it,
                newExpandWanTids,
                wanChanged,
            )
        }
    }
    // The empty onDismissRequest and both dismiss flags being false keep the dialog up until a
    // button callback acts.
    Dialog(
        onDismissRequest = {},
        properties = DialogProperties(
            usePlatformDefaultWidth = false,
            dismissOnBackPress = false, dismissOnClickOutside = false
        )
    ) {
        // usePlatformDefaultWidth = false lets this fixed 398dp width apply instead of the
        // platform dialog width.
        Box(
            modifier = Modifier
                .width(398.dp)
                .defaultMinSize(minHeight = 164.dp).clip(AppShapes.large).background(
                    color = Color.White,
                ), propagateMinConstraints = false, contentAlignment = Alignment.TopStart
        ) {
            Column(
                modifier = Modifier.padding(40.dp),
                verticalArrangement = Arrangement.spacedBy(24.dp),
                horizontalAlignment = Alignment.CenterHorizontally,
            ) {
                Text(
                    text = title,
                    style = AppTypography.body1.copy(
                        color = AppColors2.primaryText,
                    ),
                    textAlign = TextAlign.Center,
                )
                Column(
                    modifier = Modifier.fillMaxWidth(),
                    verticalArrangement = Arrangement.spacedBy(16.dp),
                    horizontalAlignment = Alignment.Start,
                ) {
                    deviceList?.forEach {
                        DeviceListItem(
                            "TID: ${it.device_id}",
                            selected = it.device_id == selectedTid,
                        ) {
                            // A null device_id stores "". That then matches no device in confirm,
                            // so nothing is reported.
                            selectedTid = it.device_id.orEmpty()
                        }
                    }
                    DeviceListToggle(expandTids) {
                        // Records that the user touched the toggle, which confirm needs to compute
                        // wanChanged.
                        _wanToggleChanged = true
                        expandTids = !expandTids
                    }
                }
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.spacedBy(12.dp),
                    verticalAlignment = Alignment.Top,
                ) {
                    ActionButton(
                        modifier = Modifier.weight(1f),
                        text = stringResource(R.string.common_cancel),
                        onClick = { onCancel() },
                    )
                    PrimaryButton(
                        modifier = Modifier.weight(1f),
                        text = stringResource(R.string.common_confirm),
                        onClick = ::confirm,
                    )
                }
            }
        }
    }
}
