package app.order;

import app.codec.Decoder;
import app.provider.ViewModelNameProvider;

/**
 * Provides the class name of {@code OrderDetailViewModel}.
 */
public final class OrderDetailViewModelLookup implements ViewModelNameProvider {
    /**
     * @see OrderDetailViewModelName
     */
    public static String getDecodedClassName() {
        // Callers get Decoder.decode's result, not the raw name string.
        return Decoder.decode(OrderDetailViewModelName.getClassName());
    }
}
