/*
 * Hand-written in place of Hilt's generated key module for ImageViewModel (no processor runs here): its
 * entry in the activity graph's view-model keys marks ImageViewModel as a Hilt view model.
 */
package image;

public final class ImageViewModelKey {
    private ImageViewModelKey() {
    }

    public static boolean provide() {
        return true;
    }
}
