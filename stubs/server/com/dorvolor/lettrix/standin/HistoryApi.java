// Stand-in for the app's web service (README, "The web-service stand-in"): the history endpoints
// (the user's lists of letters and drafts, deleting letters, a letter's details and its PDF's URL).
package com.dorvolor.lettrix.standin;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/** Answers from the {@link Letters} that the letter and payment areas made. */
public final class HistoryApi implements StandInServer.Area {

    /** The address keys that the letter details and its viewer read, each present ("" if not given). */
    private static final List<String> ADDRESS = List.of("first_name", "last_name", "address1", "address2", "city",
            "state", "postal_code", "country", "title");

    @Override
    public void register(Map<String, StandInServer.Endpoint> endpoints) {
        endpoints.put("new_transaction_list", this::transactionList);
        endpoints.put("delete_letter", this::deleteLetters);
        endpoints.put("new_multipledata", this::letterDetails);
        endpoints.put("webservice_fetchurl", this::letterPdf);
    }

    /**
     * One list, newest first, under its type: sent, instant and schedule (pending, by mode), inprint,
     * other, or the drafts.
     */
    private Object transactionList(Request request) {
        String user = request.get("user_id");
        String type = request.get("type");
        if (AccountApi.user(user) == null || !List.of("sent", "instant", "schedule", "inprint", "other", "draft").contains(type)) {
            return Json.fail("Please send a user and a list");
        }
        List<Json> rows = new ArrayList<>();
        if (type.equals("draft")) {
            for (Letters.Draft draft : Letters.drafts(user)) {
                rows.add(Json.of("draft_id", draft.id, "letter_name", draft.name, "date", draft.date,
                        "temp_type", type(draft.templateId)));
            }
        } else {
            for (Letters.Letter letter : Letters.forUser(user)) {
                if (listed(type, letter)) {
                    rows.add(Json.of("letter_id", letter.id, "letter_name", letter.name, "status", letter.status(),
                            "schedule_date", letter.scheduleDate, "temp_type", type(letter.templateId),
                            "via_type", letter.via, "mode_type", letter.mode));
                }
            }
        }
        Collections.reverse(rows);
        return Json.ok("").with("data", Json.of(type, rows));
    }

    private static boolean listed(String type, Letters.Letter letter) {
        String status = letter.status();
        switch (type) {
            case "sent":
                return status.equals("sent") || status.equals("shipped");
            case "instant":
            case "schedule":
                return status.equals("pending") && letter.mode.equals(type);
            case "inprint":
                return List.of("inprint", "printed", "inshipment").contains(status);
            default:
                return List.of("onhold", "returned", "cancelled").contains(status);
        }
    }

    /** The lists' temp_type; none for an uploaded PDF, which the lists would call a greeting card. */
    private static String type(String templateId) {
        return templateId.equals(Letters.UNKNOWN) ? "" : Letters.template(templateId).type;
    }

    /** letter_id holds {"letter_id":["12","15"]}. */
    private Object deleteLetters(Request request) {
        int deleted = 0;
        for (String id : LetterApi.ids(request.get("letter_id"))) {
            Letters.Letter letter = Letters.letter(id);
            if (letter != null && letter.userId.equals(request.get("txtuserid"))) {
                Letters.delete(id);
                deleted++;
            }
        }
        return deleted == 0 ? Json.fail("No letter deleted") : Json.ok("Deleted Successfully.");
    }

    /** The details screen's data; its message is "error_message". */
    private Object letterDetails(Request request) {
        Letters.Letter letter = Letters.letter(request.get("letter_id"));
        if (letter == null || !letter.userId.equals(request.get("txtuserid")) || letter.pdfs.isEmpty()) {
            return Json.of("error", true, "error_message", "Letter not found");
        }
        Letters.Template template = letter.template();
        Json data = Json.of("title", letter.name, "refund", String.valueOf(letter.refund), "order_date", letter.date,
                "schedule_date", letter.scheduleDate, "status", letter.status(), "template_name", template.name,
                "amount", String.valueOf(letter.amount), "coupan_code", letter.coupon, "via_type", letter.via);
        boolean postcard = template.name.equals("Postcard");
        Json files = letter.files();
        if (letter.via.equals("email")) {
            Json email = new Json();
            ((Map<?, ?>) letter.recipients.get("email")).forEach((key, list) -> {
                if (list instanceof List && !((List<?>) list).isEmpty()) {
                    email.put((String) key, list);
                }
            });
            data.put("via_email", email);
        } else {
            List<Json> to = new ArrayList<>();
            List<Json> envelopes = new ArrayList<>();
            for (Letters.Envelope envelope : letter.envelopes) {
                Json address = address(envelope.to);
                to.add(address);
                // The details screen pairs the envelopes with the recipients whose name and address
                // are plain letters, digits and spaces, in order, and shows the others as without one.
                if (postcard || plain(address)) {
                    envelopes.add(Json.of("envelope_path", envelope.pdf, "envelope_image", envelope.image,
                            "status", envelope.status));
                }
            }
            data.put("from_address", List.of(address(letter.envelopes.get(0).from)));
            data.put("to_address", to);
            files.put("Envelope", envelopes);
        }
        return Json.of("error", false, "error_message", "", "data", data.with("filepath", files));
    }

    private static Json address(Map<String, Object> values) {
        Json address = new Json();
        for (String key : ADDRESS) {
            address.put(key, values.get(key) == null ? "" : String.valueOf(values.get(key)));
        }
        return address;
    }

    private static boolean plain(Json address) {
        for (String key : List.of("address1", "address2", "city", "country", "first_name", "last_name")) {
            if (!((String) address.get(key)).matches("[a-zA-Z0-9 ]*")) {
                return false;
            }
        }
        return true;
    }

    /** letterid: the letter's PDF (a greeting card's inside). */
    private Object letterPdf(Request request) {
        Letters.Letter letter = Letters.letter(request.get("letterid"));
        if (letter == null || letter.pdfs.isEmpty()) {
            return Json.fail("Letter not found");
        }
        return Json.ok("").with("data", Json.of("path", letter.pdfs.get(0)));
    }
}
