/*
 * Hand-written in place of what Hilt's processor would generate (no annotation processor runs
 * here). The per-fragment graph.
 * The fragments' inject methods wait for their areas in
 * src/main/pending/com/fensaren/calrilio/DaggerCalriLioComponent.waiting.java.
 */
package components;

public abstract class AppFragmentComponent implements dagger.hilt.android.components.FragmentComponent,
        dagger.hilt.internal.GeneratedComponent,
        dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories.FragmentEntryPoint,
        staffmanage.StaffManageFragment_GeneratedInjector,
        inventory.InventoryFragment_GeneratedInjector,
        com.fensaren.calrilio.main.store_manage.fragment.LanguageSettingFragment_GeneratedInjector,
        app.scale.dropdown.ElectronicScaleSettingFragmentComponent {

    /** The fragment has no injected members. */
    @Override
    public final void acceptStaffManageFragment(com.fensaren.module_home.staff_manage.StaffManageFragment fragment) {
    }

    /** The fragment has no injected members. */
    @Override
    public final void inject(com.fensaren.module_home.inventory.InventoryFragment fragment) {
    }

    /** The fragment has no injected members. */
    @Override
    public final void inject(com.fensaren.calrilio.main.store_manage.fragment.LanguageSettingFragment fragment) {
    }

    /** The fragment has no injected members. */
    @Override
    public final void inject(com.fensaren.calrilio.main.electronic_scale.ElectronicScaleSettingFragment fragment) {
    }
}
