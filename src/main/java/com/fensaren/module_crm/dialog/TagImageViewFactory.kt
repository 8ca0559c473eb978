/*
 * Builds an ImageView for a Context that fills its FrameLayout parent and stretches the customer
 * tag background drawable over it.
 */
package com.fensaren.module_crm.dialog

import android.content.Context
import android.widget.FrameLayout
import android.widget.ImageView
import com.fensaren.module_crm.R

object TagImageViewFactory : Function1<Context, ImageView> {
    override fun invoke(context: Context): ImageView =
        ImageView(context).apply {
            layoutParams = FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT
            )
            // FIT_XY scales width and height separately, so the drawable's aspect ratio is not
            // kept.
            scaleType = ImageView.ScaleType.FIT_XY
            setImageResource(R.drawable.customer_tags_bg)
        }
}
