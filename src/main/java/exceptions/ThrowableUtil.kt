/*
 * Looks up Throwable's suppressed-exception methods by reflection once, when the holder object is
 * first used, and calls addSuppressed through that lookup. random() returns Random.Default, and
 * both methods can be overridden.
 */
package exceptions

import java.lang.reflect.Method
import kotlin.random.Random

internal open class ThrowableUtil {
    open fun random(): Random {
        return Random.Default
    }

    object SuppressedMethods {
        @JvmField
        val addSuppressedMethod: Method? = Throwable::class.java.methods.firstOrNull {
            // Matches only the one-parameter overload that takes a Throwable; the field is null
            // when no such method exists.
            it.name == "addSuppressed" && it.parameterTypes.single() == Throwable::class.java
        }

        @JvmField
        val getSuppressedMethod: Method? = Throwable::class.java.methods.firstOrNull {
            it.name == "getSuppressed"
        }
    }

    //通过反射调用 Throwable.addSuppressed，方法不存在时不做任何事
    open fun addSuppressed(cause: Throwable, exception: Throwable) {
        SuppressedMethods.addSuppressedMethod?.invoke(cause, exception)
    }
}
