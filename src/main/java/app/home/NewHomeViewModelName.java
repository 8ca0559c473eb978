package app.home;

/**
 * The returned text must stay in step with the class's actual package and name.
 */
public final class NewHomeViewModelName {
    /**
     * @return The fully-qualified class name of {@code NewHomeViewModel}.
     */
    public static String getClassName() {
        return "com.fensaren.module_home.new_ui.NewHomeViewModel";
    }
}
