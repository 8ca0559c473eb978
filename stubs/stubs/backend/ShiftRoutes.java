/*
 * A stand-in for the backend's shift, settlement, cash box and attendance calls, part of
 * BackendStandIn: shift.api.ShiftApi (and app.shift.api.ShiftApi's print content and breaks),
 * app.cashdrawer.api.CashDrawerApi, the ongoing shift's staff (ShopSettingApi / ShopApi) and the
 * card transactions' tips and settlement (ShiftApi's and app.evlatra.OrderApi's checkout_record
 * calls). It keeps, per shop: the shifts (one ongoing at most: by whom, since when, its starting
 * cash; the ended ones with their end and counted cash), the cash box's pay ins and pay outs under
 * the ongoing shift, each staff member's attendance (off work, at work, on a break, since when),
 * the card transactions (addCardTransaction: a terminal's payment with its device and staff) with
 * their tips, settled or not, the settle records of the devices and the end-of-day settlements.
 * Times come from this stand-in's clock (setClock; the system clock after reset).
 *
 * The server's rules: a shift starts only in a held shop whose operate setting (the shop setting
 * "operate_setting") has shift_feature_status "activated" (else 28004) and while none is ongoing
 * (else 28002); only the ongoing shift ends (else 28003); a cash box operation needs an ongoing
 * shift (else 28008); the day settles only with no shift ongoing (else 28009). A shift's figures are
 * computed from what is held: its cash box operations, and the bills paid through CheckoutRoutes
 * while it ran (billPayments, by shop: cash payments are its cash income, each channel's payments
 * its pay amounts, their tips its tips); its sales by category are the dishes of the orders
 * (OrderStore) whose last bill payment it took, now PAID (sold) or REFUNDED (refunded): each dish's
 * unit price x quantity, under its category in the shop's menu (the shop setting "menu": categories
 * with their dishes_list; the dish line's spu_id names the dish). Entering tips records them on
 * the transactions; settling a device moves its unsettled transactions to settled and keeps a
 * settle record. A punch checks the PIN it sends against the staff member's (2011; 15024 with no
 * PIN set) and the staff member's state (15023 for a punch that state doesn't allow). A shift
 * printed on the cloud printers needs one among the shop setting "cloud_printers" (else 27005)
 * that is not "is_online": false (else 15006). A shop, shift or staff member the server doesn't
 * hold is answered as not found.
 */
package stubs.backend;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import stubs.backend.BackendStandIn.Call;
import stubs.backend.BackendStandIn.Reply;
import stubs.backend.BackendStandIn.Staff;

import java.time.Clock;
import java.time.Instant;
import java.time.ZoneId;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class ShiftRoutes {

    /** One shift: who started it, when, with what cash; ended when endTime is set. */
    public static final class Shift {
        public final String id;
        public final String shopId;
        public final String creatorId;
        public final String creator;
        public final long startCash;
        public final long startTime;
        public Long endTime;
        public Long actualEndCash;
        public String settlementId;
        /** The bill payments (CheckoutRoutes.billPayments) taken while it ran: from, to (exclusive). */
        final int paymentsFrom;
        int paymentsTo = -1;

        Shift(String id, String shopId, Staff staff, long startCash, long startTime, int paymentsFrom) {
            this.id = id;
            this.shopId = shopId;
            this.creatorId = staff == null ? null : staff.userId;
            this.creator = staff == null ? null : staff.nickname;
            this.startCash = startCash;
            this.startTime = startTime;
            this.paymentsFrom = paymentsFrom;
        }
    }

    /** One pay in or pay out of the cash box. */
    public static final class CashOperation {
        public final String shiftId;
        public final String type;
        public final long amount;
        public final String notes;
        public final String creatorId;
        public final String creator;
        public final long createAt;

        CashOperation(String shiftId, String type, long amount, String notes, Staff staff, long createAt) {
            this.shiftId = shiftId;
            this.type = type;
            this.amount = amount;
            this.notes = notes;
            this.creatorId = staff == null ? null : staff.userId;
            this.creator = staff == null ? null : staff.nickname;
            this.createAt = createAt;
        }
    }

    /** A call the server's rules refuse, with the code it answers. */
    static final class Refused extends RuntimeException {
        final int code;

        Refused(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    /** What one shop holds. */
    private static final class Held {
        final List<Shift> shifts = new ArrayList<>();
        final List<CashOperation> operations = new ArrayList<>();
        /** By user id: status ("off_work", "at_work", "on_break") and punch_in_time. */
        final Map<String, Map<String, Object>> attendance = new LinkedHashMap<>();
        final List<Map<String, Object>> transactions = new ArrayList<>();
        final List<Map<String, Object>> settleRecords = new ArrayList<>();
        final List<Map<String, Object>> settlements = new ArrayList<>();
        Map<String, Object> drawerOptions = new LinkedHashMap<>(Map.of("pay_in_option_list", List.of(), "pay_out_option_list", List.of()));
    }

    private final Map<String, Held> held = new ConcurrentHashMap<>();
    private final List<List<String>> cloudPrints = new ArrayList<>();
    private volatile Clock clock = Clock.systemUTC();
    private BackendStandIn server;
    private int ids;

    ShiftRoutes() {
    }

    // ---- what the server holds -------------------------------------------------------------

    /** The clock the server stamps times with. */
    public void setClock(Clock clock) {
        this.clock = clock;
    }

    public long now() {
        return clock.millis();
    }

    /** Starts a shift of [staff] (null: nobody signed in) as shift/start does. */
    public synchronized Shift startShift(String shopId, Staff staff, long startCash) {
        Held shop = shop(shopId);
        if (!"activated".equals(featureStatus(shopId))) throw new Refused(28004, "shift feature not activated");
        if (ongoing(shopId) != null) throw new Refused(28002, "a shift is ongoing");
        Shift shift = new Shift("shift-" + (++ids), shopId, staff, startCash, now(), server.checkout.billPayments().size());
        shop.shifts.add(shift);
        return shift;
    }

    /** Ends the shop's ongoing shift [shiftId] with the cash counted, as shift/end does. */
    public synchronized Shift endShift(String shopId, String shiftId, long actualEndCash) {
        Shift shift = ongoing(shopId);
        if (shift == null || !shift.id.equals(shiftId)) throw new Refused(28003, "shift already ended");
        shift.endTime = now();
        shift.actualEndCash = actualEndCash;
        shift.paymentsTo = server.checkout.billPayments().size();
        return shift;
    }

    /** A pay in or pay out ("pay_in", "pay_out") of [staff] under the ongoing shift, as cash_drawer/operate does. */
    public synchronized CashOperation operate(String shopId, Staff staff, String type, long amount, String notes) {
        Held shop = shop(shopId);
        Shift shift = ongoing(shopId);
        if (shift == null) throw new Refused(28008, "shift is not open");
        if (!"pay_in".equals(type) && !"pay_out".equals(type)) throw new Refused(400, "operation_type is pay_in or pay_out");
        if (amount <= 0) throw new Refused(400, "amount must be positive");
        CashOperation operation = new CashOperation(shift.id, type, amount, notes, staff, now());
        shop.operations.add(operation);
        return operation;
    }

    /**
     * A card payment taken on a terminal, in the JSON form the transaction lists answer (amount,
     * device_id, device_name, third_party_platform, third_party_method, pay_channel, staff_name,
     * last4, table_num, bill_no, third_party_payment_list, tips {amount, payment_method} when tipped
     * on the terminal, ...), under the ongoing shift, unsettled. Returns its checkout_record_id.
     */
    public synchronized String addCardTransaction(String shopId, Map<String, ?> fields) {
        Shift shift = ongoing(shopId);
        Map<String, Object> row = new LinkedHashMap<>();
        row.put("checkout_record_id", "record-card-" + (++ids));
        row.put("shift_id", shift == null ? null : shift.id);
        row.put("checkout_time", now());
        row.put("quantity", 1);
        row.put("can_modify", true);
        row.putAll(fields);
        row.put("is_settled", false);
        row.put("enter_status", row.get("tips") != null);
        shop(shopId).transactions.add(row);
        return (String) row.get("checkout_record_id");
    }

    /** A punch ("punch_in", "punch_out", "break_start", "break_end") of a staff member, as the attendance calls do. */
    public synchronized Map<String, Object> punch(String shopId, String userId, String type) {
        Map<String, Object> state = attendance(shopId, userId);
        String status = (String) state.get("status");
        String allowed = type.equals("punch_in") ? "off_work" : type.equals("break_end") ? "on_break" : "at_work";
        if (!allowed.equals(status) && !(type.equals("punch_out") && "on_break".equals(status))) {
            throw new Refused(15023, "duplicate clock");
        }
        long now = now();
        state.put("status", type.equals("punch_out") ? "off_work" : type.equals("break_start") ? "on_break" : "at_work");
        if (type.equals("punch_in")) state.put("punch_in_time", now);
        if (type.equals("punch_out")) state.remove("punch_in_time");
        Map<String, Object> result = new LinkedHashMap<>();
        result.put("attendance_record_id", shopId + "/" + userId);
        result.put("punch_record_id", "punch-" + (++ids));
        result.put("punch_result", "success");
        result.put("punch_time", now);
        result.put("punch_type", type);
        result.put("is_success", true);
        return result;
    }

    /**
     * Settles the unsettled transactions of the shop's devices [deviceIds]: each device that has
     * some gets a settle record; returns their settle items (device_id, name, amount, count, status).
     */
    public synchronized List<Map<String, Object>> settle(String shopId, Collection<String> deviceIds) {
        Held shop = shop(shopId);
        List<Map<String, Object>> items = new ArrayList<>();
        for (String deviceId : deviceIds) {
            List<Map<String, Object>> settled = new ArrayList<>();
            for (Map<String, Object> row : shop.transactions) {
                if (deviceId.equals(row.get("device_id")) && !Boolean.TRUE.equals(row.get("is_settled"))) settled.add(row);
            }
            if (settled.isEmpty()) continue;
            long amount = 0;
            for (Map<String, Object> row : settled) {
                row.put("is_settled", true);
                row.put("can_modify", false);
                amount += longOf(row.get("amount"));
            }
            Map<String, Object> first = settled.get(0);
            Map<String, Object> record = new LinkedHashMap<>();
            record.put("third_party_platform", first.get("third_party_platform"));
            record.put("third_party_method", first.get("third_party_method"));
            record.put("status", "success");
            record.put("amount", amount);
            record.put("quantity", settled.size());
            record.put("device_id", deviceId);
            record.put("device_name", first.get("device_name"));
            record.put("create_at", now());
            record.put("remark", "");
            record.put("settlement_method", "manual");
            shop.settleRecords.add(record);
            Map<String, Object> item = new LinkedHashMap<>();
            item.put("device_id", deviceId);
            item.put("name", first.get("device_name"));
            item.put("settle_amount", amount);
            item.put("settle_count", settled.size());
            item.put("settle_status", "success");
            items.add(item);
        }
        return items;
    }

    /** The shop's shifts, oldest first. */
    public synchronized List<Shift> shifts(String shopId) {
        Held shop = held.get(shopId);
        return shop == null ? List.of() : new ArrayList<>(shop.shifts);
    }

    /** The shop's ongoing shift, or null. */
    public synchronized Shift ongoing(String shopId) {
        for (Shift shift : shifts(shopId)) {
            if (shift.endTime == null) return shift;
        }
        return null;
    }

    /** The shop's cash box operations, oldest first. */
    public synchronized List<CashOperation> cashOperations(String shopId) {
        Held shop = held.get(shopId);
        return shop == null ? List.of() : new ArrayList<>(shop.operations);
    }

    /** A card transaction as held now (its tips, enter_status, is_settled), or null. */
    public synchronized Map<String, Object> transaction(String shopId, String checkoutRecordId) {
        for (Map<String, Object> row : shop(shopId).transactions) {
            if (checkoutRecordId.equals(row.get("checkout_record_id"))) return new LinkedHashMap<>(row);
        }
        return null;
    }

    /** A staff member's attendance status: "off_work", "at_work" or "on_break". */
    public synchronized String attendanceStatus(String shopId, String userId) {
        return (String) attendance(shopId, userId).get("status");
    }

    /** The end-of-day settlements of the shop: settlement_id, start_time, end_time, shift_id_list. */
    public synchronized List<Map<String, Object>> settlements(String shopId) {
        return new ArrayList<>(shop(shopId).settlements);
    }

    /** The shift reports sent to the cloud printers: shop id, shift id and report types of each. */
    public synchronized List<List<String>> cloudPrints() {
        return new ArrayList<>(cloudPrints);
    }

    synchronized void clear() {
        held.clear();
        cloudPrints.clear();
        clock = Clock.systemUTC();
        ids = 0;
    }

    private Held shop(String shopId) {
        if (server.shop(shopId) == null) throw new Refused(BackendStandIn.CODE_NOT_FOUND, "shop not found");
        return held.computeIfAbsent(shopId, k -> new Held());
    }

    private Shift shift(String shopId, String shiftId) {
        for (Shift shift : shop(shopId).shifts) {
            if (shift.id.equals(shiftId)) return shift;
        }
        throw new Refused(BackendStandIn.CODE_NOT_FOUND, "shift not found");
    }

    private Map<String, Object> attendance(String shopId, String userId) {
        Held shop = shop(shopId);
        if (member(shopId, userId) == null) throw new Refused(BackendStandIn.CODE_NOT_FOUND, "staff not found");
        return shop.attendance.computeIfAbsent(userId, k -> new LinkedHashMap<>(Map.of("status", "off_work")));
    }

    private Staff member(String shopId, String userId) {
        for (Staff member : server.staffOfShop(shopId)) {
            if (member.userId.equals(userId)) return member;
        }
        return null;
    }

    // ---- a shift's figures -----------------------------------------------------------------

    /** The shift as the shift lists answer it, its figures computed from what is held. */
    private Map<String, Object> item(Shift shift) {
        long end = shift.endTime == null ? now() : shift.endTime;
        long payIn = 0, payOut = 0, cashIncome = 0, tips = 0, cashTips = 0;
        for (CashOperation operation : shop(shift.shopId).operations) {
            if (!operation.shiftId.equals(shift.id)) continue;
            if (operation.type.equals("pay_in")) payIn += operation.amount; else payOut += operation.amount;
        }
        Map<String, Long> byChannel = new LinkedHashMap<>();
        List<Map<String, Object>> payments = payments(shift);
        for (Map<String, Object> payment : payments) {
            String channel = String.valueOf(payment.get("payment_channel"));
            long amount = longOf(payment.get("amount"));
            long tip = longOf(payment.get("tips_amount"));
            byChannel.merge(channel, amount, Long::sum);
            tips += tip;
            if (channel.equals("cash")) {
                cashIncome += amount;
                cashTips += tip;
            }
        }
        long paid = 0;
        for (long amount : byChannel.values()) paid += amount;
        List<Map<String, Object>> payAmounts = new ArrayList<>();
        for (Map.Entry<String, Long> channel : byChannel.entrySet()) {
            Map<String, Object> info = new LinkedHashMap<>();
            info.put("pay_channel", channel.getKey());
            info.put("amount", channel.getValue());
            info.put("percent", paid == 0 ? 0.0 : channel.getValue() / (double) paid);
            payAmounts.add(info);
        }
        long expected = shift.startCash + cashIncome + payIn - payOut;
        Map<String, Object> drawer = new LinkedHashMap<>();
        drawer.put("start_cash", shift.startCash);
        drawer.put("order_income", cashIncome);
        drawer.put("pay_in", payIn);
        drawer.put("pay_out", payOut);
        drawer.put("expected_cash", expected);
        long actual = shift.actualEndCash == null ? 0 : shift.actualEndCash;
        drawer.put("actual_end_cash", actual);
        drawer.put("over_cash", shift.actualEndCash == null ? 0 : Math.max(actual - expected, 0));
        drawer.put("short_cash", shift.actualEndCash == null ? 0 : Math.max(expected - actual, 0));
        Map<String, Object> tipsSummary = new LinkedHashMap<>();
        tipsSummary.put("tips_total", tips);
        tipsSummary.put("cash_tips", cashTips);
        tipsSummary.put("non_cash_tips", tips - cashTips);
        Map<String, Object> item = new LinkedHashMap<>();
        item.put("id", shift.id);
        item.put("creator", shift.creator);
        item.put("creator_id", shift.creatorId);
        item.put("start_time", shift.startTime);
        item.put("end_time", shift.endTime);
        item.put("shift_duration", end - shift.startTime);
        item.put("is_end", shift.endTime != null);
        item.put("cash_drawer_summary", drawer);
        item.put("pay_amount_info", payAmounts);
        item.put("tips", tipsSummary);
        item.put("transaction", Map.of("checkout_times", payments.size()));
        return item;
    }

    /** The shop's bill payments taken while [shift] ran. */
    private List<Map<String, Object>> payments(Shift shift) {
        List<Map<String, Object>> all = server.checkout.billPayments();
        int to = shift.paymentsTo < 0 ? all.size() : shift.paymentsTo;
        List<Map<String, Object>> mine = new ArrayList<>();
        for (Map<String, Object> payment : all.subList(Math.min(shift.paymentsFrom, to), to)) {
            if (shift.shopId.equals(payment.get("shop_id"))) mine.add(payment);
        }
        return mine;
    }

    /** The dish lines of the shop's orders, now of [status], whose last bill payment [shift] took. */
    private List<JsonElement> soldDishes(Shift shift, String status) {
        Map<Object, Map<String, Object>> last = new LinkedHashMap<>();
        for (Map<String, Object> payment : server.checkout.billPayments()) {
            last.put(payment.get("shop_id") + "/" + payment.get("order_id"), payment);
        }
        List<JsonElement> dishes = new ArrayList<>();
        for (Map<String, Object> payment : payments(shift)) {
            if (last.get(shift.shopId + "/" + payment.get("order_id")) != payment) continue;
            OrderStore.Order order = server.store.find(shift.shopId, String.valueOf(payment.get("order_id")));
            if (order == null || !order.status().equalsIgnoreCase(status)) continue;
            JsonElement bills = order.record.get("bill_list");
            boolean billed = bills != null && bills.isJsonArray() && bills.getAsJsonArray().size() > 0;
            JsonElement parts = order.record.get(billed ? "bill_list" : "sub_orders");
            for (JsonElement part : parts != null && parts.isJsonArray() ? parts.getAsJsonArray() : new JsonArray()) {
                JsonElement lines = part.getAsJsonObject().get(billed ? "dishes_item_list" : "dishes_items");
                if (lines != null && lines.isJsonArray()) lines.getAsJsonArray().forEach(dishes::add);
            }
        }
        return dishes;
    }

    /** The name of the category of the shop's menu that holds dish [dishId] ("" when none does). */
    private String categoryOf(String shopId, String dishId) {
        JsonElement menu = new Gson().toJsonTree(server.shopSetting(shopId, "menu", List.of()));
        for (JsonElement category : menu.isJsonArray() ? menu.getAsJsonArray() : new JsonArray()) {
            JsonElement dishes = category.getAsJsonObject().get("dishes_list");
            for (JsonElement dish : dishes != null && dishes.isJsonArray() ? dishes.getAsJsonArray() : new JsonArray()) {
                JsonObject held = dish.getAsJsonObject();
                if (!dishId.isEmpty() && (dishId.equals(OrderStore.string(held, "id")) || dishId.equals(OrderStore.string(held, "spu_id")))) {
                    return OrderStore.string(category.getAsJsonObject(), "name");
                }
            }
        }
        return "";
    }

    // ---- the calls -------------------------------------------------------------------------

    void addTo(BackendStandIn server) {
        this.server = server;
        addShiftRoutes();
        addCashBoxRoutes();
        addAttendanceRoutes();
        addTransactionRoutes();
    }

    private void addShiftRoutes() {
        answer("POST", "calrilio/merchant_operation/v1/shift/start", call -> {
            startShift(call.param("shop_id"), call.staff, longOf(call.param("start_cash")));
            return Map.of();
        });
        answer("POST", "calrilio/merchant_operation/v1/shift/end", call -> {
            shop(call.param("shop_id"));
            endShift(call.param("shop_id"), call.param("shift_id"), longOf(call.param("actual_end_cash")));
            return null;
        });
        // The ongoing shift (one at most) with its figures, and the shop's shift feature status.
        answer("POST", "calrilio/merchant_operation/v1/shift/on_going/query", call -> {
            String shopId = call.param("shop_id");
            shop(shopId);
            Shift shift = ongoing(shopId);
            Map<String, Object> answer = new LinkedHashMap<>();
            answer.put("shift_feature_status", featureStatus(shopId));
            answer.put("items", shift == null ? List.of() : List.of(item(shift)));
            answer.put("summary", shift == null ? null : item(shift));
            return answer;
        });
        answer("GET", "calrilio/merchant_operation/v1/shift/have_ongoing_shift/{shop_id}", call -> {
            String shopId = call.pathParams.get("shop_id");
            shop(shopId);
            Map<String, Object> answer = new LinkedHashMap<>();
            answer.put("shift_feature_status", featureStatus(shopId));
            answer.put("have_on_going_shift", ongoing(shopId) != null);
            return answer;
        });
        // The ended shifts, oldest first; with both dates (yyyy-MM-dd), those started in them (the shop's time zone).
        answer("POST", "calrilio/merchant_operation/v1/shift/his/query", call -> {
            String shopId = call.param("shop_id");
            String from = call.param("start_date");
            String to = call.param("end_date");
            ZoneId zone = zone(shopId);
            List<Map<String, Object>> ended = new ArrayList<>();
            for (Shift shift : shop(shopId).shifts) {
                String day = Instant.ofEpochMilli(shift.startTime).atZone(zone).toLocalDate().toString();
                if (shift.endTime == null || (from != null && to != null && (day.compareTo(from) < 0 || day.compareTo(to) > 0))) continue;
                ended.add(item(shift));
            }
            return BackendStandIn.page(call, ended);
        });
        answer("GET", "calrilio/merchant_operation/v1/shift/on_going_shift_staffs/{shop_id}", call -> {
            shop(call.pathParams.get("shop_id"));
            Shift shift = ongoing(call.pathParams.get("shop_id"));
            List<Map<String, Object>> staff = new ArrayList<>();
            if (shift != null && shift.creatorId != null) {
                Map<String, Object> member = new LinkedHashMap<>();
                member.put("user_id", shift.creatorId);
                member.put("nickname", shift.creator);
                member.put("role_names", List.of());
                staff.add(member);
            }
            return Map.of("items", staff);
        });
        answer("POST", "calrilio/merchant_operation/v1/shift/print", call -> {
            Shift shift = shift(call.param("shop_id"), call.param("shift_id"));
            Object printers = server.shopSetting(shift.shopId, "cloud_printers", List.of());
            if (!(printers instanceof List) || ((List<?>) printers).isEmpty()) throw new Refused(27005, "no cloud printer");
            boolean online = false;
            for (Object printer : (List<?>) printers) {
                online |= !(printer instanceof Map) || !Boolean.FALSE.equals(((Map<?, ?>) printer).get("is_online"));
            }
            if (!online) throw new Refused(15006, "cloud printer offline");
            cloudPrints.add(List.of(shift.shopId, shift.id, String.valueOf(call.param("report_types"))));
            return null;
        });
        // The shift's header as the local printers print it.
        answer("POST", "calrilio/merchant_operation/v1/shift/print_content", call -> {
            Shift shift = shift(call.param("shop_id"), call.param("shift_id"));
            DateTimeFormatter format = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm").withZone(zone(shift.shopId));
            long end = shift.endTime == null ? now() : shift.endTime;
            Map<String, Object> info = new LinkedHashMap<>();
            info.put("staff", shift.creator);
            info.put("start_time", format.format(Instant.ofEpochMilli(shift.startTime)));
            info.put("end_time", shift.endTime == null ? null : format.format(Instant.ofEpochMilli(shift.endTime)));
            info.put("duration", String.format("%d:%02d", (end - shift.startTime) / 3_600_000, (end - shift.startTime) / 60_000 % 60));
            return Map.of("shift_info", info);
        });
        // The categories sold (status "paid") or refunded in the shift, summed by category.
        answer("POST", "calrilio/merchant_operation/v1/shift/category_statistics", call -> {
            Shift shift = shift(call.param("shop_id"), call.param("shift_id"));
            String status = call.param("status") == null ? "paid" : call.param("status");
            Map<String, Map<String, Object>> byCategory = new LinkedHashMap<>();
            for (JsonElement each : soldDishes(shift, status)) {
                JsonObject line = each.getAsJsonObject();
                long quantity = OrderStore.number(line.get("quantity"));
                JsonElement fare = line.get("fare");
                long price = fare != null && fare.isJsonObject() ? OrderStore.number(fare.getAsJsonObject().get("item_sale_price")) : 0L;
                Map<String, Object> category = byCategory.computeIfAbsent(categoryOf(shift.shopId, OrderStore.string(line, "spu_id")),
                        name -> new LinkedHashMap<>(Map.of("category_name", name, "sales_quantity", 0L, "sales_amount", 0L)));
                category.put("sales_quantity", (Long) category.get("sales_quantity") + quantity);
                category.put("sales_amount", (Long) category.get("sales_amount") + price * quantity);
            }
            return BackendStandIn.page(call, new ArrayList<>(byCategory.values()));
        });
        // The shift's PAX card checkouts, page by page, with their totals.
        answer("POST", "calrilio/merchant_operation/v1/shift/pax_checkout_statistics", call -> {
            Shift shift = shift(call.param("shop_id"), call.param("shift_id"));
            List<Map<String, Object>> checkouts = new ArrayList<>();
            long subTotal = 0, tipsTotal = 0;
            for (Map<String, Object> row : shop(shift.shopId).transactions) {
                if (!shift.id.equals(row.get("shift_id")) || !"pax".equals(row.get("third_party_platform"))) continue;
                long amount = longOf(row.get("amount"));
                long tips = tipsOf(row);
                Map<String, Object> checkout = new LinkedHashMap<>();
                checkout.put("table_num", row.get("table_num"));
                checkout.put("meal_number", row.get("meal_number"));
                checkout.put("last4", row.get("last4"));
                checkout.put("amount", amount);
                checkout.put("tips_amount", tips);
                checkout.put("total", amount + tips);
                checkouts.add(checkout);
                subTotal += amount;
                tipsTotal += tips;
            }
            Map<String, Object> answer = BackendStandIn.page(call, checkouts);
            answer.put("summary", Map.of("sub_total", subTotal, "tips_total", tipsTotal, "total", subTotal + tipsTotal));
            return answer;
        });
        // The end of day: pending (the ended shifts not settled yet, up to now) or one settlement.
        answer("POST", "calrilio/merchant_operation/v1/shift_settlement/detail", call -> {
            String shopId = call.param("shop_id");
            String id = call.param("shift_settlement_id");
            for (Map<String, Object> settlement : shop(shopId).settlements) {
                if (settlement.get("settlement_id").equals(id)) return detail(shopId, settlement);
            }
            if (id != null) throw new Refused(BackendStandIn.CODE_NOT_FOUND, "settlement not found");
            return detail(shopId, pending(shopId));
        });
        answer("POST", "calrilio/merchant_operation/v1/shift_settlement/settle", call -> {
            String shopId = call.param("shop_id");
            shop(shopId);
            if (ongoing(shopId) != null) throw new Refused(28009, "shift not closed");
            Map<String, Object> settlement = pending(shopId);
            settlement.put("settlement_id", "settlement-" + (++ids));
            for (Shift shift : shop(shopId).shifts) {
                if (shift.settlementId == null) shift.settlementId = (String) settlement.get("settlement_id");
            }
            shop(shopId).settlements.add(settlement);
            Map<String, Object> answer = new LinkedHashMap<>();
            answer.put("settlement_id", settlement.get("settlement_id"));
            answer.put("business_data_upload_record_id", null);
            answer.put("business_data_file_url", null);
            return answer;
        });
    }

    /** The settlement the day's settle would make now: its period and the shifts not settled yet. */
    private Map<String, Object> pending(String shopId) {
        long start = now();
        List<String> shiftIds = new ArrayList<>();
        for (Shift shift : shop(shopId).shifts) {
            if (shift.settlementId != null) continue;
            start = Math.min(start, shift.startTime);
            shiftIds.add(shift.id);
        }
        Map<String, Object> settlement = new LinkedHashMap<>();
        settlement.put("start_time", start);
        settlement.put("end_time", now());
        settlement.put("shift_id_list", shiftIds);
        return settlement;
    }

    private Map<String, Object> detail(String shopId, Map<String, Object> settlement) {
        Map<String, Object> detail = new LinkedHashMap<>();
        detail.put("id", settlement.get("settlement_id"));
        detail.put("shop_id", shopId);
        detail.put("shift_id_list", settlement.get("shift_id_list"));
        detail.put("times", Map.of("start_time", settlement.get("start_time"), "end_time", settlement.get("end_time")));
        return detail;
    }

    /** The shop's time zone, UTC when it has none. */
    private ZoneId zone(String shopId) {
        BackendStandIn.Shop shop = server.shop(shopId);
        return shop == null || shop.timezone == null ? ZoneOffset.UTC : ZoneId.of(shop.timezone);
    }

    private String featureStatus(String shopId) {
        Object operate = server.shopSetting(shopId, "operate_setting", Map.of());
        Object status = operate instanceof Map ? ((Map<?, ?>) operate).get("shift_feature_status") : null;
        return status == null ? "inactivated" : String.valueOf(status);
    }

    private void addCashBoxRoutes() {
        answer("POST", "calrilio/merchant_operation/v1/cash_drawer/operate", call -> {
            operate(call.param("shop_id"), call.staff, call.param("operation_type"), longOf(call.param("amount")), call.param("notes"));
            return null;
        });
        // Both lists read this call: the shift's (shift_id, page) and the cash box's (user, notes,
        // days from start_at to end_at, page_num); a filter not sent (or empty, or 0) takes all.
        answer("POST", "calrilio/merchant_operation/v1/cash_drawer/operation_record/query", call -> {
            String shiftId = call.param("shift_id");
            String type = call.param("operation_type");
            String userId = call.param("user_id");
            String notes = call.param("notes");
            long from = longOf(call.param("start_at"));
            long to = longOf(call.param("end_at"));
            List<Map<String, Object>> records = new ArrayList<>();
            long payIn = 0, payOut = 0;
            for (CashOperation operation : shop(call.param("shop_id")).operations) {
                if (!blank(shiftId) && !shiftId.equals(operation.shiftId)) continue;
                if (!blank(type) && !type.equals(operation.type)) continue;
                if (!blank(userId) && !userId.equals(operation.creatorId)) continue;
                if (!blank(notes) && !notes.equals(operation.notes)) continue;
                if ((from > 0 && operation.createAt < from) || (to > 0 && operation.createAt > to)) continue;
                Map<String, Object> record = new LinkedHashMap<>();
                record.put("creator", operation.creator == null ? "" : operation.creator);
                record.put("amount", operation.amount);
                record.put("operation_type", operation.type);
                record.put("notes", operation.notes == null ? "" : operation.notes);
                record.put("create_at", operation.createAt);
                records.add(record);
                if (operation.type.equals("pay_in")) payIn += operation.amount; else payOut += operation.amount;
            }
            Map<String, Object> answer = BackendStandIn.page(call, records);
            answer.put("total_pay_in", payIn);
            answer.put("total_pay_out", payOut);
            return answer;
        });
        answer("GET", "calrilio/merchant_operation/v1/cash_drawer_operation_setting/{shop_id}", call ->
                new LinkedHashMap<>(shop(call.pathParams.get("shop_id")).drawerOptions));
        answer("POST", "calrilio/merchant_operation/v1/cash_drawer_operation_setting/update", call -> {
            Held shop = shop(call.param("shop_id"));
            for (String list : List.of("pay_in_option_list", "pay_out_option_list")) {
                JsonElement options = call.body.getAsJsonObject().get(list);
                if (options != null) shop.drawerOptions.put(list, options);
            }
            return null;
        });
        // The shop's staff, for the cash box's user filter.
        answer("GET", "calrilio/merchant_operation/v1/merchant_user/query/{shop_id}", call -> {
            String shopId = call.pathParams.get("shop_id");
            shop(shopId);
            List<Map<String, Object>> accounts = new ArrayList<>();
            for (Staff member : server.staffOfShop(shopId)) {
                Map<String, Object> account = new LinkedHashMap<>();
                account.put("user_id", member.userId);
                account.put("nickname", member.nickname);
                accounts.add(account);
            }
            return Map.of("accounts", accounts);
        });
    }

    private void addAttendanceRoutes() {
        answer("GET", "o2oms/attendance/server_time", call -> Map.of("current_time", now()));
        for (String type : List.of("punch_in", "punch_out", "break_start", "break_end")) {
            answer("POST", "o2oms/attendance/" + type, call -> {
                String shopId = call.param("shop_id");
                String userId = call.param("punch_staff_id");
                attendance(shopId, userId);
                String pin = call.param("pin_code");
                Staff member = member(shopId, userId);
                if (pin != null && member.pin == null) throw new Refused(15024, "PIN not set");
                if (pin != null && !pin.equals(member.pin)) throw new Refused(2011, "invalid pin");
                return punch(shopId, userId, type);
            });
        }
        // The shop's staff, by a keyword in their name when sent, with how long each has been clocked in.
        answer("POST", "o2oms/attendance/attendance_staff/list", call -> {
            String shopId = call.param("shop_id");
            shop(shopId);
            String keyword = call.param("keyword");
            List<Map<String, Object>> staff = new ArrayList<>();
            for (Staff member : server.staffOfShop(shopId)) {
                String name = member.nickname == null ? "" : member.nickname;
                if (keyword != null && !name.toLowerCase().contains(keyword.toLowerCase())) continue;
                Map<String, Object> item = new LinkedHashMap<>();
                item.put("user_id", member.userId);
                item.put("nickname", member.nickname);
                item.put("account", member.account);
                item.put("punch_duration_secs", duration(attendance(shopId, member.userId)));
                staff.add(item);
            }
            return BackendStandIn.page(call, staff);
        });
        answer("POST", "o2oms/attendance/attendance_staff/status", call -> {
            String shopId = call.param("shop_id");
            String userId = call.param("user_id");
            Map<String, Object> state = attendance(shopId, userId);
            Staff member = member(shopId, userId);
            String status = (String) state.get("status");
            Map<String, Object> answer = new LinkedHashMap<>();
            answer.put("user_id", userId);
            answer.put("nickname", member.nickname);
            answer.put("account", member.account);
            answer.put("attendance_status", status);
            answer.put("allow_punch_in", status.equals("off_work"));
            answer.put("allow_punch_out", !status.equals("off_work"));
            answer.put("punch_in_time", state.get("punch_in_time"));
            answer.put("punch_duration_secs", duration(state));
            answer.put("current_time", now());
            answer.put("external", Map.of("user_id", userId, "user_name", String.valueOf(member.nickname)));
            return answer;
        });
    }

    /** Seconds since the punch in, null when off work. */
    private Long duration(Map<String, Object> state) {
        Object since = state.get("punch_in_time");
        return since == null ? null : (now() - (Long) since) / 1000;
    }

    private void addTransactionRoutes() {
        // The shop's unsettled card transactions, each staff member's together, with their tips.
        answer("POST", "calrilio/order/b/v3/checkout_record/un_enter_tips/list", call -> {
            Map<Object, List<Map<String, Object>>> byStaff = new LinkedHashMap<>();
            for (Map<String, Object> row : unsettled(call.param("shop_id"), null)) {
                byStaff.computeIfAbsent(row.get("staff_name"), name -> new ArrayList<>()).add(new LinkedHashMap<>(row));
            }
            List<Map<String, Object>> staffs = new ArrayList<>();
            byStaff.forEach((name, items) -> {
                Map<String, Object> staff = new LinkedHashMap<>();
                staff.put("staff_name", name);
                staff.put("items", items);
                staffs.add(staff);
            });
            return Map.of("staffs", staffs);
        });
        answer("POST", "calrilio/order/b/v3/checkout_record/un_enter_tips/count", call -> {
            int count = 0;
            for (Map<String, Object> row : unsettled(call.param("shop_id"), null)) {
                if (!Boolean.TRUE.equals(row.get("enter_status"))) count++;
            }
            return Map.of("count", count);
        });
        // Tips entered on the shop's transactions that may still change: all checked before any is recorded.
        answer("POST", "calrilio/order/b/v3/checkout_record/enter_tips/update", call -> {
            Held shop = shop(call.param("shop_id"));
            List<Map<String, Object>> rows = new ArrayList<>();
            List<Map<String, Object>> tips = new ArrayList<>();
            for (JsonElement each : call.body.getAsJsonObject().getAsJsonArray("tips")) {
                Map<String, Object> row = null;
                String id = each.getAsJsonObject().get("checkout_record_id").getAsString();
                for (Map<String, Object> candidate : shop.transactions) {
                    if (id.equals(candidate.get("checkout_record_id"))) row = candidate;
                }
                if (row == null) throw new Refused(BackendStandIn.CODE_NOT_FOUND, "transaction not found: " + id);
                if (Boolean.FALSE.equals(row.get("can_modify"))) throw new Refused(400, "tips can't be changed: " + id);
                Map<String, Object> entered = new LinkedHashMap<>();
                entered.put("amount", each.getAsJsonObject().get("amount").getAsLong());
                for (String field : List.of("payment_method", "sub_payment_method")) {
                    JsonElement value = each.getAsJsonObject().get(field);
                    if (value != null && !value.isJsonNull()) entered.put(field, value.getAsString());
                }
                rows.add(row);
                tips.add(entered);
            }
            for (int i = 0; i < rows.size(); i++) {
                rows.get(i).put("tips", tips.get(i));
                rows.get(i).put("enter_status", true);
            }
            return null;
        });
        answer("POST", "calrilio/order/b/v4/checkout_record/un_settled_transaction/count", call ->
                Map.of("count", unsettled(call.param("shop_id"), null).size()));
        // The unsettled transactions (of one device when named), and all of them by device.
        answer("POST", "calrilio/order/b/v4/checkout_record/un_settled_transaction/list", call -> {
            String device = call.param("device_id");
            List<Map<String, Object>> all = unsettled(call.param("shop_id"), null);
            List<Map<String, Object>> items = unsettled(call.param("shop_id"), blank(device) ? null : device);
            Map<Object, Map<String, Object>> byDevice = new LinkedHashMap<>();
            long allAmount = 0, deviceAmount = 0;
            for (Map<String, Object> row : all) {
                allAmount += longOf(row.get("amount"));
                if (row.get("device_id") == null) continue;
                Map<String, Object> group = byDevice.computeIfAbsent(row.get("device_id"), id -> new LinkedHashMap<>(
                        Map.of("device_id", id, "device_name", String.valueOf(row.get("device_name")), "transactions", new ArrayList<>())));
                @SuppressWarnings("unchecked")
                List<Map<String, Object>> transactions = (List<Map<String, Object>>) group.get("transactions");
                transactions.add(settleItem(row));
            }
            for (Map<String, Object> row : items) deviceAmount += longOf(row.get("amount"));
            Map<String, Object> answer = new LinkedHashMap<>();
            answer.put("items", items);
            answer.put("device_items", new ArrayList<>(byDevice.values()));
            answer.put("all_transaction_count", all.size());
            answer.put("all_transaction_amount", allAmount);
            answer.put("device_total_amount", deviceAmount);
            return answer;
        });
        answer("POST", "calrilio/order/b/v1/checkout_record/settled_transaction/list", call -> {
            List<Map<String, Object>> settled = new ArrayList<>();
            for (Map<String, Object> row : shop(call.param("shop_id")).transactions) {
                if (Boolean.TRUE.equals(row.get("is_settled"))) settled.add(new LinkedHashMap<>(row));
            }
            Map<String, Object> answer = BackendStandIn.page(call, settled);
            answer.put("all_transaction_count", settled.size());
            return answer;
        });
        answer("POST", "calrilio/order/b/v1/checkout_record/third_party_settle_record/list", call ->
                BackendStandIn.page(call, new ArrayList<>(shop(call.param("shop_id")).settleRecords)));
        // DeJaVoo (iPOSpays SPIN) devices settled: those in device_id_list.
        answer("POST", "calrilio/order/b/v3/checkout_record/transaction_settle/ipos_pays/spin/update", call -> {
            List<String> devices = new ArrayList<>();
            call.body.getAsJsonObject().getAsJsonArray("device_id_list").forEach(id -> devices.add(id.getAsString()));
            return Map.of("items", settle(call.param("shop_id"), devices));
        });
    }

    /** The shop's unsettled transactions (of [deviceId] when not null), oldest first. */
    private List<Map<String, Object>> unsettled(String shopId, String deviceId) {
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Map<String, Object> row : shop(shopId).transactions) {
            if (Boolean.TRUE.equals(row.get("is_settled")) || (deviceId != null && !deviceId.equals(row.get("device_id")))) continue;
            rows.add(new LinkedHashMap<>(row));
        }
        return rows;
    }

    /** A transaction as a device's list gives it (TransactionItem). */
    private static Map<String, Object> settleItem(Map<String, Object> row) {
        Map<String, Object> item = new LinkedHashMap<>();
        item.put("third_party_platform", row.get("third_party_platform"));
        item.put("third_party_method", row.get("third_party_method"));
        item.put("status", Boolean.TRUE.equals(row.get("is_settled")) ? "settled" : "unsettled");
        item.put("amount", longOf(row.get("amount")));
        item.put("quantity", row.get("quantity"));
        item.put("device_id", row.get("device_id"));
        item.put("device_name", row.get("device_name"));
        item.put("create_at", row.get("checkout_time"));
        item.put("remark", "");
        return item;
    }

    private static long tipsOf(Map<String, Object> row) {
        Object tips = row.get("tips");
        return tips instanceof Map ? longOf(((Map<?, ?>) tips).get("amount")) : 0;
    }

    // ---- helpers ---------------------------------------------------------------------------

    private interface Answer {
        Object answer(Call call) throws Exception;
    }

    /** An open call answered from what is held, one at a time; a refusal is answered with its code. */
    private void answer(String method, String path, Answer answer) {
        server.openRoute(method, path, call -> {
            synchronized (this) {
                try {
                    return Reply.ok(answer.answer(call));
                } catch (Refused refused) {
                    return Reply.error(refused.code, refused.getMessage());
                }
            }
        });
    }

    private static long longOf(Object value) {
        if (value == null || String.valueOf(value).isBlank()) return 0;
        if (value instanceof Number) return ((Number) value).longValue();
        return (long) Double.parseDouble(String.valueOf(value));
    }

    private static boolean blank(String value) {
        return value == null || value.isBlank();
    }
}
