// Stand-in for the app's web service (README, "The web-service stand-in"): the address endpoints
// (a user's senders and recipients).
package com.dorvolor.lettrix.standin;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Each user's senders and recipients. The senders are the profile's address ("Profile"), the one
 * other sender that other_sender_address keeps ("Other") and no return address ("None"); the
 * recipients are the addresses that new_address_json adds or changes.
 */
public final class AddressApi implements StandInServer.Area {

    /** An address's keys, as the lists answer them. */
    private static final List<String> FIELDS = List.of("first_name", "last_name", "address1", "address2", "city",
            "state", "postal_code", "country");
    /** The same, as other_sender_address sends them. */
    private static final List<String> SENDER_FIELDS = List.of("txtfname", "txtlname", "txtaddress1", "txtaddress2",
            "txtcity", "txtstate", "txtpostalcode", "txtcountry");

    /** The other sender by user id, and the recipients by user id and address id. */
    private static final Map<String, Json> SENDERS = new HashMap<>();
    private static final Map<String, Map<String, Json>> RECIPIENTS = new HashMap<>();
    private static int lastId;

    @Override
    public void register(Map<String, StandInServer.Endpoint> endpoints) {
        endpoints.put("get_address", this::senders);
        endpoints.put("other_sender_address", this::saveSender);
        endpoints.put("new_address_retrieve", this::recipients);
        endpoints.put("new_address_json", this::saveRecipient);
    }

    /** The profile's address first; this list's answer names its message error_message. */
    private Object senders(Request request) {
        AccountApi.User user = AccountApi.user(request.get("txtuserid"));
        if (user == null) {
            return Json.of("error", true, "error_message", "User not found");
        }
        List<Json> result = new ArrayList<>();
        result.add(address("id", user.id, "title", "Profile", user.firstName, user.lastName, user.address1, user.address2,
                user.city, user.state, user.postalCode, user.country));
        if (SENDERS.containsKey(user.id)) {
            result.add(SENDERS.get(user.id));
        }
        result.add(address("id", "0", "title", "None", " ", "", "No return address", "", "", "", "", ""));
        return Json.of("error", false, "error_message", "").with("result", result);
    }

    /** Adds the user's other sender, or changes it (txtotherid). */
    private Object saveSender(Request request) {
        AccountApi.User user = AccountApi.user(request.get("txtuserid"));
        List<String> values = new ArrayList<>();
        for (String field : SENDER_FIELDS) {
            values.add(request.get(field).trim());
        }
        if (user == null || !complete(values)) {
            return Json.fail("Please enter the name and the whole address");
        }
        Json old = SENDERS.get(user.id);
        String id = old == null ? String.valueOf(++lastId) : (String) old.get("id");
        values.addAll(0, List.of("id", id, "title", "Other"));
        SENDERS.put(user.id, address(values.toArray()));
        return Json.ok(old == null ? "Sender address added" : "Sender address updated")
                .with("responseData", Json.of("id", id));
    }

    private Object recipients(Request request) {
        if (AccountApi.user(request.get("user_id")) == null) {
            return Json.fail("User not found");
        }
        List<Json> data = new ArrayList<>();
        for (Map.Entry<String, Json> recipient : RECIPIENTS.getOrDefault(request.get("user_id"), Map.of()).entrySet()) {
            data.add(Json.of("id", recipient.getKey(), "address", recipient.getValue()));
        }
        return Json.ok("").with("data", data);
    }

    /** Adds a recipient (id "") or changes the user's recipient of that id; the app sends ' as \'. */
    private Object saveRecipient(Request request) {
        AccountApi.User user = AccountApi.user(request.get("user_id"));
        Map<String, Object> sent = LetterApi.object(request.get("address_json").replace("\\'", "'"));
        if (user == null || sent == null) {
            return Json.fail("Please send the user and the address");
        }
        List<String> values = new ArrayList<>();
        for (String field : FIELDS) {
            values.add(String.valueOf(sent.getOrDefault(field, "")).trim());
        }
        Map<String, Json> mine = RECIPIENTS.computeIfAbsent(user.id, key -> new LinkedHashMap<>());
        String id = request.get("id");
        if (!id.isEmpty() && !mine.containsKey(id)) {
            return Json.fail("Address not found");
        }
        if (!complete(values)) {
            return Json.fail("Please enter the name and the whole address");
        }
        mine.put(id.isEmpty() ? String.valueOf(++lastId) : id, address(values.toArray()));
        return Json.ok(id.isEmpty() ? "Recipient address added" : "Recipient address updated");
    }

    /** Every value but address2 (the fourth) given. */
    private static boolean complete(List<String> values) {
        for (int i = 0; i < values.size(); i++) {
            if (i != 3 && values.get(i).isEmpty()) {
                return false;
            }
        }
        return true;
    }

    /** An address of the values in {@link #FIELDS}' order, after any leading keys and values. */
    private static Json address(Object... values) {
        Json address = new Json();
        int start = values.length - FIELDS.size();
        for (int i = 0; i < start; i += 2) {
            address.put((String) values[i], values[i + 1]);
        }
        for (int i = 0; i < FIELDS.size(); i++) {
            address.put(FIELDS.get(i), values[start + i]);
        }
        return address;
    }
}
