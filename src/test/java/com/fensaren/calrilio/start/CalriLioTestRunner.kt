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
        super.beforeTest(sandbox, method, bootstrappedMethod)
    }
}
