/*
 * Draws a two-column screen over a full-size cropped background drawable. The left column either
 * shows a customer form or, when logged out, a remote image loaded with Coil. The right column is
 * a slot filled by whatever composable the caller passes. Both columns read nothing but their
 * parameters, so the caller owns login state, form state and the login callback.
 */
package app.screen2

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp

import app.customer.CustomerFormState

import coil.compose.rememberAsyncImagePainter
import coil.request.ImageRequest

import com.fensaren.module_common.R

/**
 * hint is passed unchanged to whichever left form is shown, while onLogin reaches only
 * LeftUnLoginContent.
 */
@Composable
fun Content(
    isLoggedIn: Boolean,
    leftImage: List<String>,
    leftState: CustomerFormState,
    right: @Composable () -> Unit,
    onLogin: (username: String) -> Unit,
    hint: String = ""
) {
    // Box draws its children in order, so the background image comes first and stays behind the
    // Row.
    Box(
        contentAlignment = Alignment.TopStart
    ) {
        Image(
            painter = painterResource(R.drawable.ic_screen2_bg),
            contentDescription = null,
            modifier = Modifier.fillMaxSize(),
            contentScale = ContentScale.Crop,
        )
        Row(
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.Top
        ) {
            // The weights 4f and 6f split the row width 4:6; for example, 1000dp wide gives 400dp
            // on the left and 600dp on the right.
            Box(
                Modifier
                    .fillMaxHeight()
                    .weight(4f),
                contentAlignment = Alignment.Center
            ) {
                // isLoggedIn chooses between the form and the image, and the user_id check below
                // then chooses which form.
                if (isLoggedIn) {
                    Box(
                        modifier = Modifier
                            .fillMaxSize()
                            .padding(horizontal = 40.dp),
                        contentAlignment = Alignment.TopStart
                    ) {
                        // A customer without a user id is shown the login form
                        val userId = leftState.customer.value?.user_id
                        // isNullOrEmpty sends both a missing customer or user_id and an empty
                        // user_id to the login form.
                        if (!userId.isNullOrEmpty()) {
                            LeftLoginContent(state = leftState, hint = hint)
                        } else {
                            LeftUnLoginContent(
                                state = leftState,
                                onLogin = onLogin,
                                hint = hint
                            )
                        }
                    }
                } else {
                    // Only the first entry of leftImage is loaded; the same local drawable covers
                    // loading, failure and fallback.
                    Image(
                        painter = rememberAsyncImagePainter(
                            model = ImageRequest.Builder(LocalContext.current)
                                .data(if (leftImage.isNotEmpty()) leftImage[0] else "")
                                .placeholder(R.drawable.ic_screen2_left)
                                .error(R.drawable.ic_screen2_left)
                                .fallback(R.drawable.ic_screen2_left)
                                .build()
                        ),
                        contentDescription = null,
                        modifier = Modifier
                            .fillMaxSize(),
                        contentScale = ContentScale.Crop,
                    )
                }
            }
            Box(
                Modifier
                    .fillMaxHeight()
                    .weight(6f),
                contentAlignment = Alignment.TopStart
            ) {
                // The caller's content is placed at the top start of the 60% column.
                right()
            }
        }
    }
}
