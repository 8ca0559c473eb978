package app.receipt.preset

import com.fensaren.data.printer.model.ReceiptTemplate

/**
 * Each function builds a new ReceiptTemplate on every call, so a caller may edit the result
 * without changing what later calls return. Any field a preset leaves unassigned keeps the
 * ReceiptTemplate default, so changing those defaults changes every preset that relies on them.
 * The switches are plain strings ("on", "off", "read_only", "unavailable"), so a mistyped value is
 * not caught at compile time.
 */
object ReceiptTemplatePresets {

    /**
     * Standard template: items, totals and footer.
     */
    fun createStandardTemplate(): ReceiptTemplate {
        // Store name is off here, while most other presets turn it on.
        val t = ReceiptTemplate()
        
        // Header
        with(t.header.status) {
            include_image = "off"
            include_text = "off"
            include_store_name = "off"
        }
        
        // Basic Info
        with(t.basic_info.status) {
            include_table = "on"                // Table Number
            include_meal_number = "on"          // Meal Number
            include_order_type = "on"           // Order Type
            include_note = "off"
        }
        
        // Product Info
        with(t.product_info.status) {
            // Name, quantities and subtotals are "read_only" in every preset that sets them. Here
            // extra options and needings are "on" instead, as in the extended-product preset; the
            // other presets set them to "read_only".
            include_product_name = "read_only"  // Product Name
            include_extra_options = "on"        // Extra Options
            include_extra_needing = "on"        // Extra Needing
            include_product_qty = "read_only"   // Product Quantity
            include_needing_qty = "read_only"   // Needing Quantity
            include_product_subtotal = "read_only"  // Product Subtotal
            include_needing_subtotal = "read_only"  // Needing Subtotal
        }
        
        // Price Info
        with(t.price_info.status) {
            // Discounted amount is on only here and in the pre-checkout preset. include_change is
            // assigned only in this preset.
            include_product_amount = "on"       // Products Amount
            include_discount_amount = "on"      // Discounted Amount
            include_extra_fee = "on"            // Extra Fee
            include_total_amount = "on"         // Total Amount
            include_payment_method = "off"      // Payment Method
            include_change = "off"              // Change
        }
        
        // Footer
        with(t.footer.status) {
            include_order_id = "on"             // Order ID
            include_order_source = "on"         // Order Source
            include_order_time = "on"           // Order Time
            include_print_time = "on"           // Print Time
            include_text = "off"
            include_image = "off"
        }
        
        return t
    }

    /**
     * Delivery template: order platform, customer/address, delivery fees, coupon, footer.
     */
    fun createDeliveryTemplate(): ReceiptTemplate {
        // Customer info, address and contactless are on only in this preset. They give it the
        // largest basic-info set.
        val t = ReceiptTemplate()
        
        // Header
        with(t.header.status) {
            include_image = "off"
            include_text = "off"
            include_store_name = "on"
        }
        
        // Basic Info
        with(t.basic_info.status) {
            include_order_platform = "on"           // Order Platform
            include_meal_number = "on"              // Meal Number
            include_delivery_method = "on"          // Delivery Method
            include_note = "on"                     // Note
            include_schedule = "on"                 // Schedule
            include_tableware_requirement = "on"    // Tableware Requirement
            include_customer_info = "on"            // Customer Info
            include_address = "on"                  // Address
            include_contactless = "on"              // Contactless
        }
        
        // Product Info
        with(t.product_info.status) {
            include_product_name = "read_only"      // Product Name
            include_extra_options = "read_only"     // Extra Options
            include_extra_needing = "read_only"     // Extra Needing
            include_product_qty = "read_only"       // Product Quantity
            include_needing_qty = "read_only"       // Needing Quantity
            include_product_subtotal = "read_only"  // Product Subtotal
            include_needing_subtotal = "read_only"  // Needing Subtotal
        }
        
        // Price Info
        with(t.price_info.status) {
            include_product_amount = "on"           // Products Amount
            // Tax is turned off explicitly here. No other preset assigns include_tax, so they all
            // use the default.
            include_tax = "off"                     // Tax
            include_extra_fee = "on"                // Extra Fee
            include_packing_fee = "on"             // Packing Fee
            include_delivery_fee = "on"             // Delivery Fee
            include_coupon = "on"                   // Coupon
            include_total_amount = "on"             // Total Payment
            include_payment_method = "on"           // Payment Method
        }
        
        // Footer
        with(t.footer.status) {
            include_order_id = "on"                 // Order ID
            // Third-party order ID appears only in this preset. The platform and online-order
            // presets omit it.
            include_third_party_order_id = "on"     // Third-party Order ID
            include_order_source = "on"             // Order Source
            include_order_time = "on"               // Order Time
            include_print_time = "on"               // Print Time
            include_text = "off"
            include_image = "off"
        }
        
        return t
    }

    /**
     * Customer info template: standard body plus customer name and phone number.
     */
    fun createCustomerInfoTemplate(): ReceiptTemplate {
        val t = ReceiptTemplate()
        
        // Header
        with(t.header.status) {
            include_image = "off"
            include_text = "off"
            include_store_name = "on"
        }
        
        // Basic Info
        with(t.basic_info.status) {
            include_table = "on"            // Table Number
            include_meal_number = "on"      // Meal Number
            include_order_type = "on"       // Order Type
            include_note = "on"             // Note
        }
        
        // Product Info
        with(t.product_info.status) {
            include_product_name = "read_only"      // Product Name
            include_extra_options = "read_only"     // Extra Options
            include_extra_needing = "read_only"     // Extra Needing
            include_product_qty = "read_only"       // Product Quantity
            include_needing_qty = "read_only"       // Needing Quantity
            include_product_subtotal = "read_only"  // Product Subtotal
            include_needing_subtotal = "read_only"  // Needing Subtotal
        }
        
        // Price Info
        with(t.price_info.status) {
            include_product_amount = "on"   // Products Amount
            include_extra_fee = "on"        // Extra Fee
            include_total_amount = "on"     // Total Payment
        }
        
        // Footer
        with(t.footer.status) {
            include_order_id = "on"         // Order ID
            include_order_source = "on"     // Order Source
            include_order_time = "on"       // Order Time
            include_print_time = "on"       // Print Time
            include_text = "off"
            include_image = "off"
        }
        
        // Customer Info
        with(t.customer_info.status) {
            // This is the only preset that touches the customer_info section. Every other preset
            // leaves name and phone number at the ReceiptTemplate defaults.
            include_name = "on"             // Customer Name
            include_phone_number = "on"     // Customer Phone Number
        }
        
        return t
    }

    /**
     * ReceiptName template: header with receipt name, simple body.
     */
    fun createReceiptNameTemplate(): ReceiptTemplate {
        val t = ReceiptTemplate()
        
        // Header
        with(t.header.status) {
            include_image = "off"
            include_text = "off"
            // include_receipt_name is assigned only in the receipt-name, receipt-name-table and
            // extended-product presets. Everywhere else it keeps the default.
            include_receipt_name = "on"
            include_store_name = "off"
        }
        
        // Basic Info
        with(t.basic_info.status) {
            include_meal_number = "on"      // Meal Number
            include_order_type = "on"       // Order Type
            include_note = "on"             // Note
            include_schedule = "on"         // Schedule
        }
        
        // Product Info
        with(t.product_info.status) {
            include_product_name = "read_only"      // Product Name
            include_extra_options = "read_only"     // Extra Options
            include_extra_needing = "read_only"     // Extra Needing
            include_product_qty = "read_only"       // Product Quantity
            include_needing_qty = "read_only"       // Needing Quantity
            include_product_subtotal = "read_only"  // Product Subtotal
            include_needing_subtotal = "read_only"  // Needing Subtotal
        }
        
        // Price Info left at the ReceiptTemplate defaults
        
        // Footer
        with(t.footer.status) {
            // Order ID, source and print time are off, so order time is the only footer item
            // turned on.
            include_order_id = "off"        // Order ID
            include_order_source = "off"    // Order Source
            include_order_time = "on"       // Order Time
            include_print_time = "off"      // Print Time
            include_text = "off"
            include_image = "off"
        }
        
        return t
    }

    /**
     * ReceiptNameTable template: receipt name plus table number.
     */
    fun createReceiptNameTableTemplate(): ReceiptTemplate {
        // This matches the receipt-name preset except that basic info sets include_table and does
        // not set include_schedule.
        val t = ReceiptTemplate()
        
        // Header
        with(t.header.status) {
            include_image = "off"
            include_text = "off"
            include_receipt_name = "on"
            include_store_name = "off"
        }
        
        // Basic Info
        with(t.basic_info.status) {
            include_table = "on"            // Table Number
            include_meal_number = "on"      // Meal Number
            include_order_type = "on"       // Order Type
            include_note = "on"             // Note
        }
        
        // Product Info
        with(t.product_info.status) {
            include_product_name = "read_only"      // Product Name
            include_extra_options = "read_only"     // Extra Options
            include_extra_needing = "read_only"     // Extra Needing
            include_product_qty = "read_only"       // Product Quantity
            include_needing_qty = "read_only"       // Needing Quantity
            include_product_subtotal = "read_only"  // Product Subtotal
            include_needing_subtotal = "read_only"  // Needing Subtotal
        }
        
        // Price Info left at the ReceiptTemplate defaults
        
        // Footer
        with(t.footer.status) {
            include_order_id = "off"        // Order ID
            include_order_source = "off"    // Order Source
            include_order_time = "on"       // Order Time
            include_print_time = "off"      // Print Time
            include_text = "off"
            include_image = "off"
        }
        
        return t
    }

    /**
     * PreCheckout template: full receipt ahead of payment including totals.
     */
    fun createPreCheckoutTemplate(): ReceiptTemplate {
        val t = ReceiptTemplate()
        // This is the only preset that assigns receipt_type. All the others keep the
        // ReceiptTemplate default, so this line sets pre-checkout apart beyond its switches.
        t.receipt_type = "pre_checkout"
        
        // Header
        with(t.header.status) {
            include_image = "off"
            include_text = "off"
            include_store_name = "on"
        }
        
        // Basic Info
        with(t.basic_info.status) {
            include_table = "on"            // Table Number
            include_meal_number = "on"      // Meal Number
            include_order_type = "on"       // Order Type
            include_note = "off"
        }
        
        // Product Info
        with(t.product_info.status) {
            include_product_name = "read_only"      // Product Name
            include_extra_options = "read_only"     // Extra Options
            include_extra_needing = "read_only"     // Extra Needing
            include_product_qty = "read_only"       // Product Quantity
            include_needing_qty = "read_only"       // Needing Quantity
            include_product_subtotal = "read_only"  // Product Subtotal
            include_needing_subtotal = "read_only"  // Needing Subtotal
        }
        
        // Price Info
        with(t.price_info.status) {
            include_product_amount = "on"   // Products Amount
            include_discount_amount = "on"  // Discounted Amount
            include_extra_fee = "on"        // Extra Fee
            include_total_amount = "on"     // Total Payment
        }
        
        // Footer
        with(t.footer.status) {
            include_order_id = "on"         // Order ID
            include_order_source = "on"     // Order Source
            include_order_time = "on"       // Order Time
            include_print_time = "on"       // Print Time
            include_text = "off"
            include_image = "off"
        }
        
        return t
    }

    /**
     * ExtendedProduct template: emphasis on extra options and needings.
     */
    fun createExtendedProductTemplate(): ReceiptTemplate {
        // The header matches the receipt-name preset and basic info matches the receipt-name-table
        // preset. Unlike either of those, the footer keeps order ID, source, order time and print
        // time on.
        val t = ReceiptTemplate()
        
        // Header
        with(t.header.status) {
            include_image = "off"
            include_text = "off"
            include_receipt_name = "on"
            include_store_name = "off"
        }
        
        // Basic Info
        with(t.basic_info.status) {
            include_table = "on"            // Table Number
            include_meal_number = "on"      // Meal Number
            include_order_type = "on"       // Order Type
            include_note = "on"             // Note
        }
        
        // Product Info
        with(t.product_info.status) {
            include_product_name = "read_only"      // Product Name
            include_extra_options = "on"        // Extra Options
            include_extra_needing = "on"        // Extra Needing
            include_product_qty = "read_only"       // Product Quantity
            include_needing_qty = "read_only"       // Needing Quantity
            include_product_subtotal = "read_only"  // Product Subtotal
            include_needing_subtotal = "read_only"  // Needing Subtotal
        }
        
        // Price Info left at the ReceiptTemplate defaults
        
        // Footer
        with(t.footer.status) {
            include_order_id = "on"         // Order ID
            include_order_source = "on"     // Order Source
            include_order_time = "on"       // Order Time
            include_print_time = "on"       // Print Time
            // This is the only preset that uses "unavailable". It is a different value from "off",
            // so a check for "off" alone will not match these two footer items.
            include_text = "unavailable"    // Footer text
            include_image = "unavailable"   // Footer image
        }
        
        return t
    }

    /**
     * Minimal template: store name and print time only.
     */
    fun createMinimalTemplate(): ReceiptTemplate {
        val t = ReceiptTemplate()
        
        // Header
        t.header.status.include_store_name = "on"
        
        // Footer; other items keep the ReceiptTemplate defaults
        t.footer.status.include_print_time = "on"
        
        return t
    }

    /**
     * Platform template: third-party platform orders.
     */
    fun createPlatformTemplate(): ReceiptTemplate {
        // Basic info matches the delivery preset up to tableware requirement. It omits customer
        // info, address, contactless, tax, extra fee, order source and third-party order ID.
        // Payment method is off here, while the delivery preset turns it on.
        val t = ReceiptTemplate()
        
        // Header
        with(t.header.status) {
            include_image = "off"
            include_text = "off"
            include_store_name = "on"
        }
        
        // Basic Info
        with(t.basic_info.status) {
            include_order_platform = "on"           // Order Platform
            include_meal_number = "on"              // Meal Number
            include_delivery_method = "on"          // Delivery Method
            include_note = "on"                     // Note
            include_schedule = "on"                 // Schedule
            include_tableware_requirement = "on"    // Tableware Requirement
        }
        
        // Product Info
        with(t.product_info.status) {
            include_product_name = "read_only"      // Product Name
            include_extra_options = "read_only"     // Extra Options
            include_extra_needing = "read_only"     // Extra Needing
            include_product_qty = "read_only"       // Product Quantity
            include_needing_qty = "read_only"       // Needing Quantity
            include_product_subtotal = "read_only"  // Product Subtotal
            include_needing_subtotal = "read_only"  // Needing Subtotal
        }
        
        // Price Info
        with(t.price_info.status) {
            include_product_amount = "on"   // Products Amount
            include_packing_fee = "on"     // Packing Fee
            include_delivery_fee = "on"     // Delivery Fee
            include_coupon = "on"           // Coupon
            include_total_amount = "on"     // Total Payment
            include_payment_method = "off"  // Payment Method
        }
        
        // Footer
        with(t.footer.status) {
            include_order_id = "on"             // Order ID
            include_order_time = "on"           // Order Time
            include_print_time = "on"           // Print Time
            include_text = "off"
            include_image = "off"
        }

        return t
    }

    /**
     * OnlineOrder template: online orders with delivery method, schedule and coupons.
     */
    fun createOnlineOrderTemplate(): ReceiptTemplate {
        // Header, basic info, product info and footer match the platform preset. The price section
        // drops the packing fee and the delivery fee.
        val t = ReceiptTemplate()
        
        // 1. Header
        with(t.header.status) {
            include_image = "off"
            include_text = "off"
            include_store_name = "on"
        }
        
        // 2. Basic Info
        with(t.basic_info.status) {
            include_order_platform = "on"
            include_meal_number = "on"
            include_delivery_method = "on" // Dine-in/Takeaway/Delivery
            include_note = "on"
            include_schedule = "on"
            include_tableware_requirement = "on"
        }
        
        // 3. Product Info
        with(t.product_info.status) {
            include_product_name = "read_only"
            include_extra_options = "read_only"
            include_extra_needing = "read_only"
            include_product_qty = "read_only"
            include_needing_qty = "read_only"
            include_product_subtotal = "read_only"
            include_needing_subtotal = "read_only"
        }
        
        // 4. Price Info
        with(t.price_info.status) {
            include_product_amount = "on"
            include_coupon = "on"
            include_total_amount = "on"
            include_payment_method = "off"
        }
        
        // 5. Footer
        with(t.footer.status) {
            include_order_id = "on"
            include_order_time = "on"
            include_print_time = "on"
            include_text = "off"
            include_image = "off"
        }
        
        return t
    }

    /**
     * Kitchen template: kitchen order ticket with modifiers and timestamps.
     */
    fun createKitchenTemplate(): ReceiptTemplate {
        // No table number is set here, unlike the standard and customer-info presets. The price
        // lines match the customer-info preset.
        val t = ReceiptTemplate()
        
        // Header
        with(t.header.status) {
            include_image = "off"
            include_text = "off"
            include_store_name = "on"
        }
        
        // Basic Info
        with(t.basic_info.status) {
            include_meal_number = "on"      // Meal Number
            include_order_type = "on"       // Order Type
            include_note = "on"             // Note
        }
        
        // Product Info
        with(t.product_info.status) {
            include_product_name = "read_only"      // Product Name
            include_extra_options = "read_only"     // Extra Options
            include_extra_needing = "read_only"     // Extra Needing
            include_product_qty = "read_only"       // Product Quantity
            include_needing_qty = "read_only"       // Needing Quantity
            include_product_subtotal = "read_only"  // Product Subtotal
            include_needing_subtotal = "read_only"  // Needing Subtotal
        }
        
        // Price Info
        with(t.price_info.status) {
            include_product_amount = "on"   // Products Amount
            include_extra_fee = "on"        // Extra Fee
            include_total_amount = "on"     // Total Payment
        }
        
        // Footer
        with(t.footer.status) {
            include_order_id = "on"         // Order ID
            include_order_source = "on"     // Order Source
            include_order_time = "on"
            include_print_time = "on"
            include_text = "off"
            include_image = "off"
        }
        
        return t
    }
}
