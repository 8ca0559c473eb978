package app.order;

import app.codec.Decoder;
import app.provider.ViewModelNameProvider;

/**
 * Provides the class name of {@code OrderOperationViewModel}.
 */
public final class OrderOperationViewModelLookup implements ViewModelNameProvider {
    /**
     * @see OrderOperationViewModelName
     */
    public static String getDecodedClassName() {
        // Callers receive Decoder.decode's result rather than the raw class-name string.
        return Decoder.decode(OrderOperationViewModelName.getClassName());
    }
}
