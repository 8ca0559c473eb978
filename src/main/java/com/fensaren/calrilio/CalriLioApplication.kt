package com.fensaren.calrilio

import android.annotation.SuppressLint
import android.content.Context
import android.database.CursorWindow
import androidx.multidex.MultiDex
import com.alibaba.android.arouter.core.LogisticsCenter
import com.alibaba.android.arouter.facade.template.IRouteGroup
import com.alibaba.android.arouter.launcher.ARouter
import com.alibaba.android.arouter.routes.`ARouter$$Group$$arouter`
import com.blankj.utilcode.util.DeviceUtils
import com.blankj.utilcode.util.LogUtils
import com.google.firebase.crashlytics.FirebaseCrashlytics
import config.ConfigStore
import dagger.hilt.android.HiltAndroidApp
import app.format.AppConfig
import app.lifecycle.AppStateHolder
import com.fensaren.calrilio.print.AutoPrintManager
import javax.inject.Inject
import logging.LogSender
import ui.AppLogger

@HiltAndroidApp
class CalriLioApplication : Hilt_CalriLioApplication() {
    @Inject
    lateinit var autoPrintManager: AutoPrintManager

    override fun attachBaseContext(base: Context) {
        super.attachBaseContext(base)
        // Loads the secondary dex files before onCreate touches classes in them.
        MultiDex.install(base)
    }

    fun initLogging() {
        AppLogger.plant(LogSuppressor())
        LogUtils.getConfig().setLogSwitch(false)
    }

    fun setupCrashlytics() {
        FirebaseCrashlytics.getInstance().setCrashlyticsCollectionEnabled(true)
        FirebaseCrashlytics.getInstance().setCustomKey("device_id", DeviceUtils.getUniqueDeviceId())
    }

    /**
     * ARouter finds the route tables of the modules packaged in the app by scanning the APK's dex
     * files for their class names and loading them by name. There is no dex to scan here, so the
     * names of the app's groups are listed and loaded the same way; a module that is not packaged
     * has no table, as in ARouter.
     */
    fun addRouteGroups() {
        for (group in listOf("module_login", "app", "module_crm", "module_delivery", "module_home", "module_printer", "module_order_list", "module_checkout", "module_order", "module_table", "module_app")) {
            val table = try {
                Class.forName("com.alibaba.android.arouter.routes.ARouter\$\$Group\$\$$group")
            } catch (e: ClassNotFoundException) {
                continue
            }
            ARouter.getInstance().addRouteGroup(table.getDeclaredConstructor().newInstance() as IRouteGroup)
        }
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
        // Dev builds switch these on ahead of ARouter.init(this).
        if(AppConfig.isDevBuild()){
            ARouter.openLog()
            ARouter.openDebug()
        }
        // No route tables are generated or found by scanning here: ARouter's own group goes in
        // before init, which looks up its interceptor service; the app's groups after it.
        LogisticsCenter.addRouteGroupDynamic("arouter", `ARouter$$Group$$arouter`())
        ARouter.init(this)
        addRouteGroups()
        ConfigStore.init()
        initLogging()
        LogSender.init(this, "YOUR_APP_KEY")
    }
}
