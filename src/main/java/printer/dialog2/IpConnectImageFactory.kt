/*
 * Builds a plain Android ImageView that shows the IP-connect drawable stretched to fill its
 * bounds. As a (Context) -> ImageView object, it can be passed directly as an AndroidView factory.
 */
package printer.dialog2

import android.content.Context
import android.widget.ImageView
import androidx.core.content.ContextCompat
import com.fensaren.module_printer.R

object IpConnectImageFactory : (Context) -> ImageView {
    override fun invoke(context: Context): ImageView {
        return ImageView(context).apply {
            ContextCompat.getDrawable(context, R.drawable.ic_ip_connect).apply {
                setImageDrawable(this)
            }
            scaleType = ImageView.ScaleType.FIT_XY
        }
    }
}
