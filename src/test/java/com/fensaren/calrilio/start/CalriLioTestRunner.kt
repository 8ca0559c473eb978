package com.fensaren.calrilio.start

import java.lang.reflect.Method
import org.junit.runners.model.FrameworkMethod
import org.robolectric.RobolectricTestRunner
import org.robolectric.internal.AndroidSandbox
import org.robolectric.internal.bytecode.Sandbox

/**
 * Robolectric's runner with [NetworkGuard] installed before any test class's Application starts,
 * so no test or run of the program reaches a service outside this machine.
 */
class CalriLioTestRunner(testClass: Class<*>) : RobolectricTestRunner(testClass) {
    init {
        NetworkGuard.install()
        // Crashlytics, which the Application starts, hands an uncaught exception to the JVM's
        // default handler, and calls System.exit(1) when there is none (on a device the runtime's
        // handler ends the app). One test's stray exception would then end the whole test JVM
        // without a word: it is printed instead, and the run goes on.
        if (Thread.getDefaultUncaughtExceptionHandler() == null) {
            Thread.setDefaultUncaughtExceptionHandler { thread, e ->
                System.err.println("Uncaught exception in thread ${thread.name}:")
                e.printStackTrace()
            }
        }
    }

    /**
     * Android creates the manifest's content providers (Firebase's FirebaseInitProvider, which
     * initializes FirebaseApp) before Application.onCreate; Robolectric does so only when its test
     * environment is told to, which no public setting does.
     */
    override fun beforeTest(sandbox: Sandbox, method: FrameworkMethod, bootstrappedMethod: Method) {
        val environment = (sandbox as AndroidSandbox).testEnvironment
        environment.javaClass.getMethod("setInstallContentProviders", Boolean::class.javaPrimitiveType)
            .invoke(environment, true)
        // A coroutine of the app that fails ends uncaught (printed above, as on a device); without
        // this, kotlinx-coroutines-test would keep it and fail the next test that uses runTest, in
        // whichever test class runs next.
        sandbox.robolectricClassLoader.loadClass("kotlinx.coroutines.test.TestScopeKt")
            .getMethod("setCatchNonTestRelatedExceptions", Boolean::class.javaPrimitiveType)
            .invoke(null, false)
        // Compose's main-thread dispatcher outlives each test (see UiDispatcherReset).
        sandbox.robolectricClassLoader.loadClass(UiDispatcherReset::class.java.name).getMethod("reset").invoke(null)
        super.beforeTest(sandbox, method, bootstrappedMethod)
        sandbox.robolectricClassLoader.loadClass(UiDispatcherReset::class.java.name).getMethod("resume").invoke(null)
    }
}
