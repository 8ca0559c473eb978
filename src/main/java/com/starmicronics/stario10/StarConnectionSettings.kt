/*
 * Holds the parameters for connecting to a device: interface type, device identifier and whether
 * the interface may switch automatically. It gives the class value semantics over those three
 * fields for equality, hashing and logging.
 */
package com.starmicronics.stario10

import androidx.annotation.Keep

/**
 * When no identifier is given, it defaults to a fixed marker string rather than a real device
 * identifier.
 */
class StarConnectionSettings(val interfaceType: InterfaceType, var identifier: String = "FirstFoundDevice__DefinedByStar", val autoSwitchInterface: Boolean = true) {
    @Keep
    companion object {}

    override fun equals(other: Any?): Boolean {
        if (this === other) return true

        if (other !is StarConnectionSettings) return false

        // All three fields must match for equality, and hashCode mixes the same three fields, so
        // the two methods stay consistent.
        if (this.interfaceType != other.interfaceType) return false
        if (this.identifier          != other.identifier         ) return false
        if (this.autoSwitchInterface != other.autoSwitchInterface) return false

        return true
    }

    override fun hashCode(): Int {
        // Because identifier is a var, changing it alters the hash, so an instance must not be
        // changed while it is a key in a hashed collection.
        var result = interfaceType.hashCode()
        result = 31 * result + identifier.hashCode()
        result = 31 * result + if (autoSwitchInterface) 1 else 0
        return result
    }

    override fun toString(): String {
        val identifier        = this.identifier
        val interfaceTypeDesc = this.interfaceType.toString()

        return "interfaceType : $interfaceTypeDesc, identifier : $identifier, autoSwitchInterface : $autoSwitchInterface"
    }
}
