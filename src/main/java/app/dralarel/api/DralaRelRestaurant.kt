/*
 * The GoFood restaurant that the signed-in merchant works in: its uuid, as the merchant config
 * gave it (DralaRelUserManager.saveUuid) and as every platform call sends it ("restaurantuuid").
 */
package app.dralarel.api

/**
 * Blocks for up to 2000 ms, as getUUID does; "" when no merchant config has been saved yet.
 */
fun DralaRelUserManager.Companion.getRestaurantId(): String = getUUID()
