/*
 * A stand-in for the backend's gift card calls, part of BackendStandIn: looking a card up by its
 * number in a company (app.crm.api.CrmApi.queryGiftCard), a new digital card number for a shop
 * (CrmApi.getDigitalCardNumber) and sending a sold card's number to its buyer
 * (api.CheckoutService.sendCardNumber), through com.fensaren.data.crm.repository.CRMRepository and
 * com.fensaren.data.checkout.repository.CheckoutRepository. The server holds the cards put in with
 * putCard (per company: number, type, state, balance); a card it holds is answered as existing and
 * not for sale, one it doesn't hold as new and for sale. Digital numbers are handed out in turn and
 * never twice. The numbers sent to buyers are kept in the order they came (cardNumbersSent); a send
 * with no address is refused (code 32001, no such number). The code names no path for these calls:
 * the three paths here are the project's own (CrmApi's and CheckoutService's), not the server's.
 */
package stubs.backend;

import stubs.backend.BackendStandIn.Reply;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicLong;

public final class GiftCardRoutes {

    /** The cards by company id, then by number: each as the lookup answers it. */
    private final Map<String, Map<String, Map<String, Object>>> cards = new ConcurrentHashMap<>();
    private final List<Map<String, Object>> sent = new CopyOnWriteArrayList<>();
    private final AtomicLong nextDigital = new AtomicLong(8_000_000_001L);

    GiftCardRoutes() {
    }

    /** A card of [companyId]: its number, type ("physical", "digital"), state ("active", "unactivated", "frozen") and balance in cents. */
    public void putCard(String companyId, String cardNumber, String cardType, String status, long balance) {
        Map<String, Object> card = new LinkedHashMap<>();
        card.put("card_number", cardNumber);
        card.put("card_type", cardType);
        card.put("status", status);
        card.put("balance", balance);
        cards.computeIfAbsent(companyId, k -> new ConcurrentHashMap<>()).put(cardNumber, card);
    }

    /** The card numbers sent to buyers, oldest first: each with its amount, order, address and shop. */
    public List<Map<String, Object>> cardNumbersSent() {
        return new ArrayList<>(sent);
    }

    void clear() {
        cards.clear();
        sent.clear();
    }

    void addTo(BackendStandIn server) {
        server.route("GET", "crm/marketing/gift_card/b/v1/card/query", call -> {
            String companyId = call.param("company_id");
            String number = call.param("card_number");
            if (companyId == null || number == null || number.isEmpty()) {
                return Reply.error(400, "company_id and card_number are required");
            }
            Map<String, Object> held = cards.getOrDefault(companyId, Map.of()).get(number);
            Map<String, Object> answer = new LinkedHashMap<>();
            if (held != null) {
                answer.putAll(held);
                answer.put("is_exists", true);
                answer.put("is_can_sales", false);
            } else {
                answer.put("card_number", number);
                answer.put("is_exists", false);
                answer.put("is_can_sales", true);
            }
            return Reply.ok(answer);
        });
        server.route("GET", "crm/marketing/gift_card/b/v1/digital_card_number/{shop_id}", call -> {
            if (server.shop(call.pathParams.get("shop_id")) == null) {
                return Reply.error(BackendStandIn.CODE_NOT_FOUND, "shop not found");
            }
            Map<String, Object> answer = new LinkedHashMap<>();
            answer.put("card_number", String.valueOf(nextDigital.getAndIncrement()));
            answer.put("card_type", "digital");
            return Reply.ok(answer);
        });
        server.route("POST", "calrilio/order/b/v3/checkout_record/gift_card_number/send", call -> {
            String address = call.param("email");
            if (address == null || address.isBlank()) {
                return Reply.error(32001, "no such number");
            }
            Map<String, Object> record = new LinkedHashMap<>();
            for (String key : new String[]{"card_number", "amount", "currency", "order_id", "email", "shop_id"}) {
                record.put(key, call.param(key));
            }
            sent.add(record);
            return Reply.ok(null);
        });
    }
}
