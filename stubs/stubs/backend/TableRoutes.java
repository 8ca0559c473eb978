/*
 * A stand-in for the backend's table and bar-tab calls, part of BackendStandIn: the shop's table
 * groups and tables (api.TableApi: group/list, list, list/all, empty/list, status/count,
 * group/status) and moving an order to another table (order/change_table), through
 * com.fensaren.data.table.repository.TableRepository; the bar tabs (api.BarTabApi: create,
 * exist/check, list, and an order placed on a tab, order/create), through BarTabRepository and
 * OrderRepository. The groups and tables are put in by the start command or a test (addGroup,
 * addTable); a table's state comes from the open orders of OrderStore at it (by its id, or its
 * number for an order that names no table id): "empty" with none, "to_confirm" while a sub-order of
 * one waits for confirmation, else "to_pay". A table call for a shop the server doesn't hold is
 * answered as not found. An order moves only from the table it is on to a free table of the shop
 * (12001 for an order on no table or an unknown table, 12002 for a table in use). A table's codes
 * (code/generate, code/query, code/temporary/clear) are listed with it (table_code_list); a
 * temporary code's receipt content is read by its code (code/temporary/print_content); no EvlaTra
 * cloud printer is bound (code/temporary/evlatra: 27005). A table closes (close) only with no open
 * order at it (12002).
 * A bar tab opened (create, or openBarTab) is kept with the fields the app sent (barTabs) and has
 * no order until its first round (order/create with bar_tab_id) places one, of type bar_tab in
 * OrderStore and carrying the tab; its later rounds go to that order. A tab is open until its
 * order is closed (or, with none, it is cancelled). A tab is refused with
 * 28011 when the shop's bar tab setting (the shop setting "bar_tab_setting") is not open, and with
 * 12031 when its name is blank or names an open tab of the shop. A tab's card pre-auth (sent with
 * create, or openBarTab with an amount) is held until it is captured, which pays the tab's open
 * bills and closes its order, or voided (pre_auth/operate); the order's detail carries the tab, its
 * pre-auths and what they hold (bar_tab_info). Once the bill asks for the order's checkout
 * (beginCheckout) the order is paid from the pre-auth held: its detail carries what the checkout
 * comes to (checkout_info) until the pre-auth is captured or voided. A tab is renamed to a name no
 * open tab has (12031), a tab with no dishes is cancelled, with its order when it has one (12024
 * once it has dishes), and a terminal's pre-auths still held are looked up by its device id
 * (un_capture_transaction/check).
 */
package stubs.backend;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import stubs.backend.BackendStandIn.Call;
import stubs.backend.BackendStandIn.Reply;
import stubs.backend.OrderStore.Order;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public final class TableRoutes {

    public static final int CODE_NO_SUCH_TABLE = 12001;
    public static final int CODE_TABLE_IN_USE = 12002;
    public static final int CODE_BAR_TAB_EXISTS = 12031;
    public static final int CODE_BAR_TAB_NOT_OPEN = 28011;
    public static final int CODE_EVLATRA_NOT_BOUND = 27005;

    /** One group, table or bar tab of a shop: its fields as the server sends them. */
    private static final class Held {
        final String shopId;
        final Map<String, Object> fields = new LinkedHashMap<>();

        Held(String shopId) {
            this.shopId = shopId;
        }

        String get(String name) {
            Object value = fields.get(name);
            return value == null ? "" : value.toString();
        }
    }

    private static final Gson GSON = new Gson();
    private static final List<String> STATES = List.of("empty", "to_confirm", "to_pay");

    private final BackendStandIn server;
    private final OrderStore store;
    private final List<Held> groups = new CopyOnWriteArrayList<>();
    private final List<Held> tables = new CopyOnWriteArrayList<>();
    private final List<Held> tabs = new CopyOnWriteArrayList<>();

    TableRoutes(BackendStandIn server, OrderStore store) {
        this.server = server;
        this.store = store;
    }

    /** A table group (area) of [shopId]. */
    public void addGroup(String shopId, String groupId, String name) {
        Held group = new Held(shopId);
        group.fields.put("group_id", groupId);
        group.fields.put("name", name);
        groups.add(group);
        server.realtime.tableGroupPut(shopId, groupId);
    }

    /** A table of [shopId] in group [groupId]. */
    public void addTable(String shopId, String tableId, String tableNum, String groupId) {
        Held table = new Held(shopId);
        table.fields.put("table_id", tableId);
        table.fields.put("table_num", tableNum);
        table.fields.put("group_id", groupId);
        table.fields.put("table_code_list", new CopyOnWriteArrayList<Map<String, String>>());
        tables.add(table);
    }

    /** The ids of the open orders at table [tableId] of [shopId]. */
    public List<String> ordersAt(String shopId, String tableId) {
        Held table = table(shopId, tableId);
        List<String> ids = new ArrayList<>();
        if (table != null) for (Order order : ordersAt(table)) ids.add(order.id);
        return ids;
    }

    /** The codes of table [tableId] of [shopId] (code, code_type), as the table list sends them. */
    public List<Map<String, String>> codes(String shopId, String tableId) {
        Held table = table(shopId, tableId);
        return table == null ? List.of() : codes(table);
    }

    @SuppressWarnings("unchecked")
    private static List<Map<String, String>> codes(Held table) {
        return (List<Map<String, String>>) table.fields.get("table_code_list");
    }

    /** Opens a bar tab for [customerName] in [shopId], as the create call does; returns its id. */
    public String openBarTab(String shopId, String customerName) {
        return open(shopId, customerName, Map.of(), null);
    }

    /** Opens a bar tab for [customerName] in [shopId] whose card the terminal pre-authorised for [authAmount]; returns its id. */
    public String openBarTab(String shopId, String customerName, long authAmount) {
        return open(shopId, customerName, Map.of("auth_amount", String.valueOf(authAmount), "transaction_id", store.newId("T")), null);
    }

    /** The bar tab of [shopId] named [customerName] as the list shows it (its id, order, status and pre-auths), or null. */
    public Map<String, Object> barTab(String shopId, String customerName) {
        for (Held tab : tabs) {
            if (tab.shopId.equals(shopId) && tab.get("customer_name").equals(customerName)) return tabItem(tab);
        }
        return null;
    }

    /** The bar tabs of [shopId] by customer name, each with the fields the app sent to open it. */
    @SuppressWarnings("unchecked")
    public Map<String, Map<String, String>> barTabs(String shopId) {
        Map<String, Map<String, String>> held = new LinkedHashMap<>();
        for (Held tab : tabs) {
            if (tab.shopId.equals(shopId)) held.put(tab.get("customer_name"), (Map<String, String>) tab.fields.get("sent"));
        }
        return held;
    }

    void clear() {
        groups.clear();
        tables.clear();
        tabs.clear();
    }

    /** The number of table [tableId] of [shopId], "" when the shop holds no such table. */
    String tableNum(String shopId, String tableId) {
        Held table = table(shopId, tableId);
        return table == null ? "" : table.get("table_num");
    }

    private Held table(String shopId, String tableId) {
        for (Held table : tables) {
            if (table.shopId.equals(shopId) && table.get("table_id").equals(tableId)) return table;
        }
        return null;
    }

    private List<Order> ordersAt(Held table) {
        List<Order> at = new ArrayList<>();
        for (Order order : store.of(table.shopId)) {
            if (!order.isOpen()) continue;
            boolean here = order.tableId().isEmpty()
                    ? !order.tableNum().isEmpty() && order.tableNum().equals(table.get("table_num"))
                    : order.tableId().equals(table.get("table_id"));
            if (here) at.add(order);
        }
        return at;
    }

    private String state(Held table) {
        List<Order> at = ordersAt(table);
        if (at.isEmpty()) return "empty";
        for (Order order : at) {
            if (order.waitsForConfirmation()) return "to_confirm";
        }
        return "to_pay";
    }

    /** The table as the table list shows it: its group, state and the orders at it with their amounts. */
    private Map<String, Object> item(Held table) {
        Map<String, Object> item = new LinkedHashMap<>(table.fields);
        for (Held group : groups) {
            if (group.shopId.equals(table.shopId) && group.get("group_id").equals(table.get("group_id"))) {
                item.put("group_name", group.get("name"));
            }
        }
        List<Order> at = ordersAt(table);
        List<String> ids = new ArrayList<>();
        long amount = 0;
        long unpaid = 0;
        long dishes = 0;
        for (Order order : at) {
            ids.add(order.id);
            amount += OrderStore.total(order);
            unpaid += OrderStore.unpaid(order);
            dishes += OrderStore.amounts(order)[2];
        }
        item.put("shop_id", table.shopId);
        item.put("type", "table");
        item.put("status", state(table));
        item.put("order_ids", ids);
        item.put("table_order_amount", String.valueOf(amount));
        item.put("unpaid_amount", String.valueOf(unpaid));
        item.put("dishes_num", dishes);
        if (!at.isEmpty()) {
            Order first = at.get(0);
            item.put("number_of_diners", OrderStore.number(first.record.get("number_of_diners")));
            item.put("employee_name", first.text("order_by"));
            item.put("use_duration", (System.currentTimeMillis() - OrderStore.number(first.record.get("create_at"))) / 60_000);
        }
        return item;
    }

    void addTo(BackendStandIn server) {
        // TableApi.getTableFilterGroupList: the shop's groups with their sizes.
        server.route("GET", "calrilio/merchant_operation/table/v1/group/list", call -> forShop(call, shopId -> {
            List<Map<String, Object>> items = new ArrayList<>();
            for (Held group : groups) {
                if (!group.shopId.equals(shopId)) continue;
                Map<String, Object> item = new LinkedHashMap<>(group.fields);
                int count = 0;
                for (Held table : tables) {
                    if (table.shopId.equals(shopId) && table.get("group_id").equals(group.get("group_id"))) count++;
                }
                item.put("number_of_tables", count);
                items.add(item);
            }
            return Reply.ok(Map.of("items", items));
        }));
        // getTableList / getTableListNoPaging: the tables by group_ids, status, table_num and
        // table_ids when sent, one page (page_num, page_size) with the total of those that pass.
        for (String path : List.of("calrilio/merchant_operation/table/v1/list", "calrilio/merchant_operation/table/v1/list/all")) {
            server.openRoute("POST", path, call -> forShop(call, shopId -> {
                List<String> groupIds = BackendStandIn.strings(call, "group_ids");
                List<String> states = BackendStandIn.strings(call, "status");
                List<String> tableIds = BackendStandIn.strings(call, "table_ids");
                String keyword = call.param("table_num");
                List<Map<String, Object>> passed = new ArrayList<>();
                for (Held table : tables) {
                    if (!table.shopId.equals(shopId)) continue;
                    if (!groupIds.isEmpty() && !groupIds.contains(table.get("group_id"))) continue;
                    if (!tableIds.isEmpty() && !tableIds.contains(table.get("table_id"))) continue;
                    if (keyword != null && !table.get("table_num").toLowerCase(Locale.ROOT).contains(keyword.toLowerCase(Locale.ROOT))) continue;
                    if (!states.isEmpty() && !states.contains(state(table))) continue;
                    passed.add(item(table));
                }
                return Reply.ok(BackendStandIn.page(call, passed, 200));
            }));
        }
        // queryAllEmptyTableList: the shop's free tables.
        server.openRoute("POST", "calrilio/merchant_operation/table/v1/empty/list", call -> forShop(call, shopId -> {
            List<Map<String, Object>> free = new ArrayList<>();
            for (Held table : tables) {
                if (table.shopId.equals(shopId) && state(table).equals("empty")) free.add(item(table));
            }
            return Reply.ok(Map.of("empty_table_list", free));
        }));
        // queryTableStatusCount: how many tables are in each state (the states no table is in left out).
        server.openRoute("POST", "calrilio/merchant_operation/table/v1/status/count", call -> forShop(call, shopId -> {
            List<Map<String, Object>> items = new ArrayList<>();
            for (String state : STATES) {
                int count = 0;
                for (Held table : tables) {
                    if (table.shopId.equals(shopId) && state(table).equals(state)) count++;
                }
                if (count > 0) items.add(Map.of("table_status", state, "count", count));
            }
            return Reply.ok(Map.of("items", items));
        }));
        // getTableGroupStatusList: how many tables of each group wait for payment.
        server.openRoute("POST", "calrilio/merchant_operation/table/v1/group/status", call -> forShop(call, shopId -> {
            List<Map<String, Object>> items = new ArrayList<>();
            for (Held group : groups) {
                if (!group.shopId.equals(shopId)) continue;
                int toPay = 0;
                for (Held table : tables) {
                    if (table.shopId.equals(shopId) && table.get("group_id").equals(group.get("group_id"))
                            && state(table).equals("to_pay")) toPay++;
                }
                items.add(Map.of("group_id", group.get("group_id"), "to_pay_count", toPay));
            }
            return Reply.ok(Map.of("items", items));
        }));
        // changeOrderTableRequest: {shop_id, order_id, target_table_id} moves the order.
        server.openRoute("POST", "calrilio/merchant_operation/table/v1/order/change_table", call -> forShop(call, shopId -> {
            Order order = store.find(shopId, call.param("order_id"));
            Held from = null;
            for (Held table : tables) {
                if (order != null && table.shopId.equals(shopId) && ordersAt(table).contains(order)) from = table;
            }
            Held target = table(shopId, String.valueOf(call.param("target_table_id")));
            if (from == null || target == null) return Reply.error(CODE_NO_SUCH_TABLE, "no such table or order");
            if (!ordersAt(target).isEmpty()) return Reply.error(CODE_TABLE_IN_USE, "table in use");
            order.record.addProperty("table_id", target.get("table_id"));
            order.record.addProperty("table_num", target.get("table_num"));
            JsonElement table = order.record.get("table");
            if (table != null && table.isJsonObject()) {
                table.getAsJsonObject().addProperty("table_id", target.get("table_id"));
                table.getAsJsonObject().addProperty("table_num", target.get("table_num"));
            }
            return Reply.ok(Map.of("target_table_order_id", order.id));
        }));
        // generateTableCode: {shop_id, code_type, generate_num, table_id}: that many new codes of the
        // type for the table, answered with the table and the codes made.
        server.route("POST", "calrilio/merchant_operation/table/v1/code/generate", call -> forShop(call, shopId -> {
            Held table = table(shopId, String.valueOf(call.param("table_id")));
            if (table == null) return Reply.error(CODE_NO_SUCH_TABLE, "no such table");
            List<Map<String, String>> made = new ArrayList<>();
            for (long n = BackendStandIn.number(call.param("generate_num"), 1); n > 0; n--) {
                made.add(Map.of("code", store.newId("TC"), "code_type", String.valueOf(call.param("code_type"))));
            }
            codes(table).addAll(made);
            return Reply.ok(Map.of("items", List.of(Map.of("table_id", table.get("table_id"),
                    "table_num", table.get("table_num"), "table_code_list", made))));
        }));
        // queryTableCode: {table_id}: the table's codes.
        server.route("POST", "calrilio/merchant_operation/table/v1/code/query", call -> forShop(call, shopId -> {
            Held table = table(shopId, String.valueOf(call.param("table_id")));
            if (table == null) return Reply.error(CODE_NO_SUCH_TABLE, "no such table");
            return Reply.ok(Map.of("items", codes(table)));
        }));
        // queryTemporaryCodePrintContent: {code, language, shop_id}: what the temporary code's
        // receipt prints (variable_table), as the web page's temporary code print names it.
        server.route("POST", "calrilio/merchant_operation/table/v1/code/temporary/print_content", call -> forShop(call, shopId -> {
            for (Held table : tables) {
                if (!table.shopId.equals(shopId)) continue;
                for (Map<String, String> code : codes(table)) {
                    if (!code.get("code").equals(call.param("code"))) continue;
                    return Reply.ok(Map.of("variable_table", Map.of("shop_id", shopId, "table_id", table.get("table_id"),
                            "table_num", table.get("table_num"), "temporary_table_code", code.get("code"))));
                }
            }
            return Reply.error(BackendStandIn.CODE_NOT_FOUND, "no such code");
        }));
        // evlaTraTemporaryCode: a temporary code sent to the shop's EvlaTra cloud printer; the
        // stand-in holds no such device, so none is bound.
        server.route("POST", "calrilio/merchant_operation/table/v1/code/temporary/evlatra", call ->
                Reply.error(CODE_EVLATRA_NOT_BOUND, "no EvlaTra device bound"));
        // clearTemporaryCode: {shop_id, table_id}: the table's temporary codes are dropped.
        server.route("POST", "calrilio/merchant_operation/table/v1/code/temporary/clear", call -> forShop(call, shopId -> {
            Held table = table(shopId, String.valueOf(call.param("table_id")));
            if (table == null) return Reply.error(CODE_NO_SUCH_TABLE, "no such table");
            codes(table).removeIf(code -> "temporary".equals(code.get("code_type")));
            return Reply.ok(null);
        }));
        // closeTable: {shop_id, table_id}: a table is closed (left free) once no open order is at it.
        server.route("POST", "calrilio/merchant_operation/table/v1/close", call -> forShop(call, shopId -> {
            Held table = table(shopId, String.valueOf(call.param("table_id")));
            if (table == null) return Reply.error(CODE_NO_SUCH_TABLE, "no such table");
            if (!ordersAt(table).isEmpty()) return Reply.error(CODE_TABLE_IN_USE, "table in use");
            return Reply.ok(null);
        }));

        // BarTabApi.checkBarTabExist: ?shop_id&customer_name; 12031 when the name is taken.
        server.openRoute("GET", "calrilio/merchant_operation/bar_tab/v1/exist/check", call ->
                nameTaken(call.param("shop_id"), call.param("customer_name"))
                        ? Reply.error(CODE_BAR_TAB_EXISTS, "bar tab exists") : Reply.ok(null));
        // BarTabApi.createBarTab: {shop_id, customer_name, auth_amount, card_number, ...}.
        server.openRoute("POST", "calrilio/merchant_operation/bar_tab/v1/create", call -> {
            String shopId = call.param("shop_id");
            JsonElement setting = GSON.toJsonTree(server.shopSetting(shopId, "bar_tab_setting", Map.of()));
            if (!setting.isJsonObject() || !"true".equals(OrderStore.string(setting.getAsJsonObject(), "is_open"))) {
                return Reply.error(CODE_BAR_TAB_NOT_OPEN, "bar tab is not open");
            }
            if (nameTaken(shopId, call.param("customer_name"))) return Reply.error(CODE_BAR_TAB_EXISTS, "bar tab exists");
            Map<String, String> sent = new LinkedHashMap<>();
            for (Map.Entry<String, JsonElement> field : call.body.getAsJsonObject().entrySet()) {
                sent.put(field.getKey(), call.param(field.getKey()));
            }
            open(shopId, call.param("customer_name"), sent, call.staff);
            return Reply.ok(null);
        });
        // BarTabApi.getBarTabList: {shop_id, status ("all" or a tab's status), customer_name, user_id}.
        server.openRoute("POST", "calrilio/merchant_operation/bar_tab/v1/list", call -> {
            String shopId = call.param("shop_id");
            String status = call.param("status");
            String name = call.param("customer_name");
            String userId = call.param("user_id");
            List<Map<String, Object>> items = new ArrayList<>();
            for (Held tab : tabs) {
                if (!tab.shopId.equals(shopId)) continue;
                Map<String, Object> item = tabItem(tab);
                if (status != null && !status.equals("all") && !status.equals(item.get("status"))) continue;
                if (name != null && !tab.get("customer_name").contains(name)) continue;
                if (userId != null && !userId.equals(tab.get("user_id"))) continue;
                items.add(item);
            }
            return Reply.ok(Map.of("items", items));
        });
        // BarTabApi.createBarTabOrder: the POS order body with bar_tab_id; the tab's first round
        // places its order, the later ones go to that order.
        server.openRoute("POST", "calrilio/merchant_operation/bar_tab/v1/order/create", call -> {
            String tabId = call.param("bar_tab_id");
            for (Held tab : tabs) {
                if (!tab.get("id").equals(tabId)) continue;
                Order order = store.find(tab.shopId, tab.get("order_id"));
                if (order == null) {
                    order = store.place(tab.shopId, call.body.getAsJsonObject(), call.staff, "bar_tab");
                    order.record.addProperty("bar_tab_name", tab.get("customer_name"));
                    tab.fields.put("order_id", order.id);
                    sync(tab);
                    return Reply.ok(Map.of("order_id", order.id, "sub_order_id", order.array("sub_orders").get(0).getAsJsonObject().get("id").getAsString()));
                }
                String subOrderId = store.addRound(order, call.body.getAsJsonObject());
                return Reply.ok(Map.of("order_id", order.id, "sub_order_id", subOrderId));
            }
            return Reply.error(BackendStandIn.CODE_NOT_FOUND, "bar tab not found");
        });
        // BarTabApi.preAuthOperate: {shop_id, bar_tab_id, operate_type (capture or void), amount}.
        server.openRoute("POST", "calrilio/merchant_operation/bar_tab/v1/pre_auth/operate", call -> {
            Held tab = tab(call.param("shop_id"), call.param("bar_tab_id"));
            if (tab == null) return Reply.error(BackendStandIn.CODE_NOT_FOUND, "bar tab not found");
            List<Map<String, Object>> held = new ArrayList<>();
            for (Map<String, Object> preAuth : preAuths(tab)) if ("auth".equals(preAuth.get("status"))) held.add(preAuth);
            String operation = String.valueOf(call.param("operate_type"));
            if (held.isEmpty() || !List.of("capture", "void").contains(operation)) return Reply.error(12009, "no pre-auth to " + operation);
            for (Map<String, Object> preAuth : held) preAuth.put("status", operation);
            if (operation.equals("capture")) {
                long captured = capture(store.find(tab.shopId, tab.get("order_id")), BackendStandIn.number(call.param("amount"), 0));
                held.get(0).put("captured_amount", captured);
            }
            sync(tab);
            return Reply.ok(null);
        });
        // BarTabApi.checkDeviceHasUnCaptureBarTabTransaction: ?shop_id&device_id; whether a tab
        // pre-authorised on that terminal still holds its pre-auth.
        server.openRoute("GET", "calrilio/merchant_operation/bar_tab/v1/un_capture_transaction/check", call -> {
            boolean exists = false;
            for (Held tab : tabs) {
                if (!tab.shopId.equals(call.param("shop_id")) || !String.valueOf(call.param("device_id")).equals(sent(tab).get("device_id"))) continue;
                for (Map<String, Object> preAuth : preAuths(tab)) exists |= "auth".equals(preAuth.get("status"));
            }
            return Reply.ok(Map.of("is_exists", exists));
        });
        // BarTabApi.cancelEmptyOrder: ?bar_tab_id&shop_id; a tab with no dishes ordered is closed
        // with its order, one with dishes refused (12024).
        server.openRoute("POST", "calrilio/merchant_operation/bar_tab/v1/empty_order/cancel", call -> {
            Held tab = tab(call.param("shop_id"), call.param("bar_tab_id"));
            if (tab == null) return Reply.error(BackendStandIn.CODE_NOT_FOUND, "bar tab not found");
            Order order = store.find(tab.shopId, tab.get("order_id"));
            if (order == null) {
                tab.fields.put("cancelled", true);
                return Reply.ok(null);
            }
            if (OrderStore.amounts(order)[2] > 0) return Reply.error(12024, "bar tab already has an order");
            order.record.addProperty("status", "CANCELLED");
            server.realtime.orderUpdated(order);
            return Reply.ok(null);
        });
        // BarTabApi.renameBarTab: {shop_id, bar_tab_id, bar_tab_name}; 12031 when the name is
        // blank or another open tab has it.
        server.openRoute("POST", "calrilio/merchant_operation/bar_tab/v1/rename", call -> {
            Held tab = tab(call.param("shop_id"), call.param("bar_tab_id"));
            if (tab == null) return Reply.error(BackendStandIn.CODE_NOT_FOUND, "bar tab not found");
            String name = call.param("bar_tab_name");
            if (nameTaken(tab.shopId, name)) return Reply.error(CODE_BAR_TAB_EXISTS, "bar tab exists");
            tab.fields.put("customer_name", name);
            Order order = store.find(tab.shopId, tab.get("order_id"));
            if (order != null) order.record.addProperty("bar_tab_name", name);
            sync(tab);
            return Reply.ok(null);
        });
    }

    private Held tab(String shopId, String tabId) {
        for (Held tab : tabs) {
            if (tab.shopId.equals(shopId) && tab.get("id").equals(tabId)) return tab;
        }
        return null;
    }

    @SuppressWarnings("unchecked")
    private static Map<String, String> sent(Held tab) {
        return (Map<String, String>) tab.fields.get("sent");
    }

    @SuppressWarnings("unchecked")
    private static List<Map<String, Object>> preAuths(Held tab) {
        return (List<Map<String, Object>>) tab.fields.get("pre_auth_list");
    }

    /**
     * The checkout of [order] is asked for (the bill's checkout detail): a tab's order is paid from
     * the tab's pre-auth while one is held (sync).
     */
    void beginCheckout(Order order) {
        for (Held tab : tabs) {
            if (!tab.get("order_id").equals(order.id)) continue;
            tab.fields.put("checking_out", true);
            sync(tab);
        }
    }

    /**
     * The tab as its order's detail carries it (bar_tab_info): its name, its pre-auths, the amount
     * they hold (those not voided) and its status: "none" without one, else the last one's; while
     * its order is paid from a pre-auth held, what the checkout comes to (checkout_info, which
     * OrderStore.detail works out).
     */
    private void sync(Held tab) {
        Order order = store.find(tab.shopId, tab.get("order_id"));
        if (order == null) return;
        Map<String, Object> info = new LinkedHashMap<>();
        String status = preAuthStatus(tab);
        info.put("customer_name", tab.get("customer_name"));
        info.put("status", status);
        info.put("auth_amount", authAmount(tab));
        info.put("pre_auth_list", preAuths(tab));
        if (tab.fields.containsKey("checking_out") && "auth".equals(status)) info.put("checkout_info", Map.of());
        order.record.add("bar_tab_info", GSON.toJsonTree(info));
    }

    /** The tab's pre-auth status: "none" without one held (not voided), else the last one's. */
    private static String preAuthStatus(Held tab) {
        String status = "none";
        for (Map<String, Object> preAuth : preAuths(tab)) {
            if (!"void".equals(preAuth.get("status"))) status = (String) preAuth.get("status");
        }
        return status;
    }

    /** What the tab's pre-auths hold: the amounts of those not voided. */
    private static long authAmount(Held tab) {
        long held = 0;
        for (Map<String, Object> preAuth : preAuths(tab)) {
            if (!"void".equals(preAuth.get("status"))) held += (Long) preAuth.get("amount");
        }
        return held;
    }

    /**
     * A captured pre-auth pays what is left of [order] ([amount] when sent): each open bill is
     * paid by the pre-auth, and the order is closed.
     */
    private long capture(Order order, long amount) {
        long captured = 0;
        for (JsonElement each : order.array("bill_list")) {
            JsonObject bill = each.getAsJsonObject();
            if ("paid".equals(OrderStore.string(bill, "status"))) continue;
            JsonObject paid = new JsonObject();
            long due = amount > 0 ? amount : OrderStore.billTotal(bill) - OrderStore.billPaid(bill);
            captured += due;
            amount = 0;
            paid.addProperty("pay_channel", "bar_tab_pre_auth");
            paid.addProperty("payment_form", "pre_auth");
            paid.addProperty("amount", due);
            if (!(bill.get("payment_info_list") instanceof JsonArray)) bill.add("payment_info_list", new JsonArray());
            bill.getAsJsonArray("payment_info_list").add(paid);
            bill.addProperty("status", "paid");
        }
        order.record.addProperty("status", "PAID");
        order.record.addProperty("payment_method", "pre_auth");
        order.record.addProperty("pay_time", System.currentTimeMillis());
        server.realtime.orderUpdated(order);
        return captured;
    }

    private String open(String shopId, String customerName, Map<String, String> sent, BackendStandIn.Staff staff) {
        Held tab = new Held(shopId);
        tab.fields.put("id", store.newId("tab-"));
        tab.fields.put("customer_name", customerName);
        tab.fields.put("user_id", staff == null ? "" : staff.userId);
        tab.fields.put("create_at", System.currentTimeMillis());
        tab.fields.put("sent", sent);
        List<Map<String, Object>> preAuths = new CopyOnWriteArrayList<>();
        if (sent.containsKey("auth_amount")) {
            preAuths.add(new LinkedHashMap<>(Map.of("transaction_id", String.valueOf(sent.get("transaction_id")),
                    "amount", BackendStandIn.number(sent.get("auth_amount"), 0), "status", "auth")));
        }
        tab.fields.put("pre_auth_list", preAuths);
        tabs.add(tab);
        return tab.get("id");
    }

    /**
     * A bar tab as the list shows it, its amount what the order comes to. Its status, while it is open
     * (while its order is; with none, until it is cancelled): "none" without a pre-auth held, "full"
     * when the amount is over the pre-auth, else "auth"; "closed" once it is not.
     */
    private Map<String, Object> tabItem(Held tab) {
        Order order = store.find(tab.shopId, tab.get("order_id"));
        long amount = order == null ? 0L : OrderStore.total(order);
        String held = "auth".equals(preAuthStatus(tab)) && amount > authAmount(tab) ? "full" : preAuthStatus(tab);
        Map<String, Object> item = new LinkedHashMap<>();
        item.put("id", tab.get("id"));
        item.put("customer_name", tab.get("customer_name"));
        item.put("status", (order == null ? !tab.fields.containsKey("cancelled") : order.isOpen()) ? held : "closed");
        item.put("order_id", tab.get("order_id"));
        item.put("amount", amount);
        item.put("auth_amount", preAuths(tab).isEmpty() ? null : authAmount(tab));
        item.put("pre_auth_list", preAuths(tab));
        item.put("duration", System.currentTimeMillis() - (Long) tab.fields.get("create_at"));
        return item;
    }

    private boolean nameTaken(String shopId, String name) {
        if (name == null || name.isBlank()) return true;
        for (Held tab : tabs) {
            if (tab.shopId.equals(shopId) && tab.get("customer_name").equals(name) && !"closed".equals(tabItem(tab).get("status"))) return true;
        }
        return false;
    }

    private interface ShopAnswer {
        Reply answer(String shopId) throws Exception;
    }

    /** The shop the call names, else the caller's own; one the server doesn't hold is not found. */
    private Reply forShop(Call call, ShopAnswer answer) throws Exception {
        String shopId = BackendStandIn.shopOf(call);
        if (server.shop(shopId) == null) return Reply.error(BackendStandIn.CODE_NOT_FOUND, "shop not found");
        return answer.answer(shopId);
    }
}
