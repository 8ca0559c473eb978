/*
 * Hand-written in place of Hilt's generated entry point: Hilt_StaffManageFragment has the fragment
 * graph inject a StaffManageFragment through it.
 */
package staffmanage;

import com.fensaren.module_home.staff_manage.StaffManageFragment;

public interface StaffManageFragment_GeneratedInjector {
    void acceptStaffManageFragment(StaffManageFragment staffManageFragment);
}
