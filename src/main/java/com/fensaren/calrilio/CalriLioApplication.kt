package com.fensaren.calrilio

import android.annotation.SuppressLint
import android.content.Context
import android.database.CursorWindow
import androidx.multidex.MultiDex
import com.blankj.utilcode.util.i_2
import com.blankj.utilcode.util.s_2
import com.google.firebase.crashlytics.FirebaseCrashlytics
import config.ConfigStore
import dagger.hilt.android.HiltAndroidApp
import app.format.AppConfig
import app.lifecycle.AppStateHolder
import logging.LogSender
import startup.StartupModule
import ui.AppLogger

@HiltAndroidApp
class CalriLioApplication : Hilt_CalriLioApplication() {
    override fun attachBaseContext(base: Context) {
        super.attachBaseContext(base)
        // Loads the secondary dex files before onCreate touches classes in them.
        MultiDex.install(base)
    }

    fun initLogging() {
        AppLogger.plant(LogSuppressor())
        s_2.p().x(false)
    }

    fun setupCrashlytics() {
        FirebaseCrashlytics.getInstance().setCrashlyticsCollectionEnabled(true)
        FirebaseCrashlytics.getInstance().setCustomKey("device_id", i_2.f())
    }

    @SuppressLint("DiscouragedPrivateApi")
    fun enlargeCursorWindow() {
        try {
            val field = CursorWindow::class.java.getDeclaredField("sCursorWindowSize")
            field.isAccessible = true
            field.set(null, 8 * 1024 * 1024) // 8MB
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun onCreate() {
        super.onCreate()
        // Runs first, so the 8 MB size (8 * 1024 * 1024 = 8,388,608 bytes) applies to every cursor
        // window opened later.
        enlargeCursorWindow()
        setupCrashlytics()
        AppStateHolder.registerLifecycleCallbacks(this)
        // Dev builds switch these on ahead of StartupModule.init(this).
        if(AppConfig.isDevBuild()){
            StartupModule.enableLogging()
            StartupModule.enableDebugMode()
        }
        StartupModule.init(this)
        ConfigStore.init()
        initLogging()
        LogSender.init(this, "YOUR_APP_KEY")
    }
}
