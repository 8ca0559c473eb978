package com.fensaren.module_delivery.platform_status

import android.os.Bundle
import androidx.activity.compose.setContent
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import com.alibaba.android.arouter.facade.annotation.Route
import com.fensaren.module_delivery.R
import dagger.hilt.android.AndroidEntryPoint
import theme.AppColors2
import theme.AppShapes
import theme.AppTypography
import ui.common.DialogActionButtons

/**
 * Tells the user that a delivery platform's service is down (the platform reports itself
 * abnormal), opened through DeliveryNavigator with the route extra "platform" when an order
 * operation on that platform is refused for it. Confirming closes the screen.
 */
@AndroidEntryPoint
@Route(path = "/module_delivery/platform_service_status")
class PlatformServiceStatusActivity : Hilt_PlatformServiceStatusActivity() {
    /** The platform whose service is down, e.g. "veltalia". */
    val platform: String by lazy { intent.getStringExtra("platform").orEmpty() }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setExitAnimClose()
        setContent {
            PlatformServiceStatusPage(platform = platform, onClose = { finish() })
        }
    }
}

@Composable
fun PlatformServiceStatusPage(platform: String, onClose: () -> Unit) {
    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(Color.Black.copy(alpha = 0.4f)),
        contentAlignment = Alignment.Center,
    ) {
        Column(
            modifier = Modifier
                .width(398.dp)
                .background(Color.White, AppShapes.dialog())
                .padding(40.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            Image(
                painter = painterResource(id = R.drawable.ic_platform_service_status_warning),
                contentDescription = null,
                modifier = Modifier.size(48.dp),
            )
            Spacer(modifier = Modifier.size(8.dp))
            Text(
                text = platform,
                textAlign = TextAlign.Center,
                style = AppTypography.title().copy(color = AppColors2.textPrimary()),
            )
            Spacer(modifier = Modifier.size(16.dp))
            Text(
                text = stringResource(id = R.string.delivery_platform_system_upgrade),
                textAlign = TextAlign.Center,
                style = AppTypography.body().copy(color = AppColors2.secondaryText()),
            )
            Spacer(modifier = Modifier.size(24.dp))
            DialogActionButtons(textRes = R.string.common_confirm, showCancel = false, onClick = onClose)
        }
    }
}
