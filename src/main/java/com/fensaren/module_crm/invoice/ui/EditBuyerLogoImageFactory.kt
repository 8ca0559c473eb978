/*
 * Creates an ImageView that fills its FrameLayout parent and shows the customer_tags_bg drawable.
 */
package com.fensaren.module_crm.invoice.ui

import android.content.Context
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import com.fensaren.module_crm.R

object EditBuyerLogoImageFactory : (Context) -> ImageView {
        override fun invoke(context: Context): ImageView = ImageView(context).apply {
            layoutParams = FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
            )
            // FIT_XY stretches the image to the view's bounds and ignores its aspect ratio.
            scaleType = ImageView.ScaleType.FIT_XY
            setImageResource(R.drawable.customer_tags_bg)
        }
    }
