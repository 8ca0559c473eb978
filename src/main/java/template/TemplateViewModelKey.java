/*
 * Hand-written in place of Hilt's generated key module for TemplateViewModel (no processor runs here): its
 * entry in the activity graph's view-model keys marks TemplateViewModel as a Hilt view model.
 */
package template;

public final class TemplateViewModelKey {
    private TemplateViewModelKey() {
    }

    public static boolean provide() {
        return true;
    }
}
