/*
 * Hand-written in place of the factory that Dagger's processor generates for
 * DralaRelLoginViewModel's @Inject constructor (no processor runs here); DaggerCalriLioComponent
 * calls it and then sets the view model's injected fields.
 */
package gofoodlogin;

import com.fensaren.data.delivery.go_food.DralaRelRepository;
import com.fensaren.module_delivery.go_food.login.viewmodel.DralaRelLoginViewModel;

public final class DralaRelLoginViewModelFactory {
    private DralaRelLoginViewModelFactory() {
    }

    public static DralaRelLoginViewModel create(DralaRelRepository dralaRelRepository) {
        return new DralaRelLoginViewModel(dralaRelRepository);
    }
}
