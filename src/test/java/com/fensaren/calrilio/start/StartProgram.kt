package com.fensaren.calrilio.start

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import com.fensaren.calrilio.splash.SplashActivity
import com.fensaren.module_login.ui.LoginActivity
import java.io.File
import java.io.FileOutputStream
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowMediaPlayer

/**
 * Starts the program as its users do, on this machine: the backend stand-in (with the shop and
 * accounts of [StartTestBase] and the shop's configuration of [MainScreenTestBase]), then
 * SplashActivity under Robolectric with its native graphics, following each screen the program
 * opens; on the login screen its user signs in with the shop's account. A picture of every screen
 * reached is written to target/screens/, and the devices the stand-in's real-time endpoint sees
 * connected for the shop are printed. Not one of the tests (Surefire's default names leave it out);
 * run it with `mvn test -Dtest=StartProgram`.
 */
@RunWith(CalriLioTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w1280dp-h800dp-land") // the point-of-sale tablet's screen
class StartProgram : MainScreenTestBase() {

    private val screens = File("target/screens")

    @Test
    fun start() {
        screens.mkdirs()
        putShopConfiguration()
        // The host's media player is told the length of the app's sounds (the new-order reminder), so they load and play.
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo() }
        var activity: Activity = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        var index = 1
        settle()
        picture(activity, index++)
        // Each screen the program opens in turn, until it opens none within the wait.
        while (true) {
            if (activity is LoginActivity) logInWithAccount(activity)
            val next = try {
                awaitStartedActivity("the next screen")
            } catch (timeout: AssertionError) {
                break
            }
            // An intent for another app (a system settings page) is not followed.
            if (next.component == null) {
                println("not followed: $next")
                continue
            }
            @Suppress("UNCHECKED_CAST")
            val screen = Class.forName(next.component!!.className) as Class<out Activity>
            activity = Robolectric.buildActivity(screen, next).setup().get()
            settle()
            picture(activity, index++)
        }
        println("real-time connections of $SHOP_ID: ${backend.realtime.listening(SHOP_ID)}")
    }

    /** Lets the new screen's first loads (its coroutines and the stand-in's answers) land. */
    private fun settle() {
        val end = System.currentTimeMillis() + 2_000
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
    }

    private fun picture(activity: Activity, index: Int) {
        val view = activity.window.decorView
        if (view.width == 0 || view.height == 0) return
        val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bitmap))
        FileOutputStream(File(screens, "$index-${activity.javaClass.simpleName}.png")).use {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, it)
        }
        println("screen $index: ${activity.javaClass.name} -> target/screens/$index-${activity.javaClass.simpleName}.png")
    }
}
