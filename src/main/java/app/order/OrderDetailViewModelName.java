package app.order;

/**
 * The returned text must stay in step with the class's actual package and name.
 */
public final class OrderDetailViewModelName {
    /**
     * @return The fully-qualified class name of {@code OrderDetailViewModel}.
     */
    public static String getClassName() {
        return "com.fensaren.module_order_list.detail.view_model.OrderDetailViewModel";
    }
}
