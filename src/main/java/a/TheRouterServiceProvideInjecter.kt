/*
 * Stand-in for the class that TheRouter's Gradle plugin generates into the app (it replaces the empty one in
 * TheRouter's AAR). This Maven build has no such plugin; only the injection of @Autowired fields is done here:
 * TheRouter.inject (called by its activity callback) hands each object to the KSP-generated
 * `<Class>__TheRouter__Autowired` of its class, as the generated code does.
 */
package a

import android.content.Context
import com.therouter.flow.Digraph

object TheRouterServiceProvideInjecter {
    @JvmField
    var asm: Boolean = true

    @JvmStatic
    fun trojan() {
    }

    @JvmStatic
    fun autowiredInject(obj: Any?) {
        var type: Class<*>? = obj?.javaClass
        while (type != null) {
            try {
                Class.forName(type.name + "__TheRouter__Autowired").getMethod("autowiredInject", Any::class.java).invoke(null, obj)
            } catch (_: ClassNotFoundException) {
            }
            type = type.superclass
        }
    }

    @JvmStatic
    fun addFlowTask(context: Context?, digraph: Digraph) {
    }

    @JvmStatic
    fun initDefaultRouteMap() {
    }
}
