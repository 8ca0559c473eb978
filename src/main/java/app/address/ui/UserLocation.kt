/*
 * A mutable location holder. Coordinates default to 0.0, and address fields default to empty
 * strings but accept null.
 */
package app.address.ui

internal data class UserLocation(
    var lat: Double = 0.0,
    var lng: Double = 0.0,
    var streetName: String? = "",
    var city: String? = "",
    var state: String? = "",
    var country: String? = "",
    var postcode: String? = ""
)
