package receipt

import android.app.Application
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.util.Base64
import android.widget.LinearLayout
import androidx.test.core.app.ApplicationProvider
import app.printer.ReceiptBuilder as Renderer
import com.blankj.utilcode.util.Utils
import com.fensaren.data.printer.common_template.CommonPrintModel
import com.starmicronics.stario10.starxpandcommand.StarXpandCommandBuilder
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

/**
 * The receipt rendered as bitmaps: a text line becomes a text view of the rendered rows, and on a
 * Star printer each rendered bitmap is printed as an image cropped to its ink (ReceiptBuilder.appendBitmap).
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class, sdk = [35])
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class ReceiptBuilderTest {
    private val app: Application get() = ApplicationProvider.getApplicationContext()

    @Test
    fun aPlainTextLineIsRendered() {
        Utils.init(app)
        val row = LinearLayout(app)
        ReceiptBuilder.addTextLines(Renderer(), row, "Noodles", CommonPrintModel(content = "Noodles"), false, 1.0)
        assertEquals(1, row.childCount)
        assertEquals("Noodles", ReceiptBuilder.expandArabicText("Noodles", CommonPrintModel()))
    }

    @Test
    fun theFirstTextLineIsPrinted() {
        // Two 20-pixel text lines with 10 pixels of line spacing between them.
        val bmp = Bitmap.createBitmap(20, 100, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.WHITE) }
        (10 until 30).plus(40 until 60).forEach { y -> (0 until 20).forEach { x -> bmp.setPixel(x, y, Color.BLACK) } }
        val commands = StarXpandCommandBuilder()
        ReceiptBuilder.appendBitmap(commands, bmp, useRed = false, containsBitmap = false, printerWidth = 0)

        val image = JSONObject(commands.getCommands()).getJSONArray("contents").getJSONObject(0)
            .getJSONArray("contents").getJSONObject(0).getJSONArray("contents").getJSONObject(0)
        val png = Base64.decode(image.getString("source"), Base64.NO_WRAP)
        val printed = BitmapFactory.decodeByteArray(png, 0, png.size)
        // The crop starts 8 blank rows above the first line (row 2) and keeps the rows below.
        assertEquals(98, printed.height)
    }
}
