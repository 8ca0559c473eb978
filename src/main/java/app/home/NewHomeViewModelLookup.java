package app.home;

import app.codec.Decoder;
import app.provider.ViewModelNameProvider;

/**
 * Provides the class name of {@code NewHomeViewModel}.
 */
public final class NewHomeViewModelLookup implements ViewModelNameProvider {
    /**
     * @see NewHomeViewModelName
     */
    public static String getDecodedClassName() {
        // Callers get Decoder.decode's result, not the raw name string.
        return Decoder.decode(NewHomeViewModelName.getClassName());
    }
}
