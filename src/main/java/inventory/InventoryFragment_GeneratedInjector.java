/*
 * Hand-written in place of Hilt's generated entry point: Hilt_InventoryFragment has the fragment
 * graph inject an InventoryFragment through it.
 */
package inventory;

import com.fensaren.module_home.inventory.InventoryFragment;

public interface InventoryFragment_GeneratedInjector {
    void inject(InventoryFragment inventoryFragment);
}
