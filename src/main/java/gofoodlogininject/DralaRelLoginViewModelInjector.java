/*
 * Hand-written in place of what Hilt's processor would generate (no annotation processor runs
 * here). Sets the @Inject field that DralaRelLoginViewModel takes from DeliveryBaseLoginViewModel.
 */
package gofoodlogininject;

import com.fensaren.module_delivery.common.repository.DeliveryRepository;
import com.fensaren.module_delivery.go_food.login.viewmodel.DralaRelLoginViewModel;

public final class DralaRelLoginViewModelInjector {
    private DralaRelLoginViewModelInjector() {
    }

    public static void injectDeliveryRepository(DralaRelLoginViewModel instance, DeliveryRepository deliveryRepository) {
        instance.deliveryRepository = deliveryRepository;
    }
}
