// Stand-in for the app's web service (README, "The web-service stand-in"): the printer admin's
// endpoints (print queues by status and mode, status changes, envelope photos, envelope details).
package com.dorvolor.lettrix.standin;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * The envelopes of the {@link Letters} by post, as a printer admin works through them. The lists
 * and status changes answer only a user whose account is a printer admin; the photo upload and the
 * details after a scan send no user, and are answered by the envelope's id.
 */
public final class PrinterApi implements StandInServer.Area {

    /** The statuses of envelope_status_list's lists. */
    private static final Map<String, List<String>> LISTS = Map.of("inprint", List.of("inprint", "printed", "inshipment"),
            "shipped", List.of("shipped"), "other", List.of("onhold", "returned", "cancelled"));
    private static final SimpleDateFormat DATE = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US);
    private static final String NOT_ADMIN = "Only a printer admin can see the print queues";

    @Override
    public void register(Map<String, StandInServer.Endpoint> endpoints) {
        endpoints.put("retrieve_pending_envelope", this::pending);
        endpoints.put("envelope_status_list", this::statusList);
        endpoints.put("update_envelope_status", this::updateStatus);
        endpoints.put("capture_image_upload", this::uploadPhoto);
        endpoints.put("retrieve_envelope_detail", this::detail);
    }

    /** The pending envelopes of instant or scheduled letters: those never changed ("new") first. */
    private Object pending(Request request) {
        if (!admin(request.get("user_id"))) {
            return Json.fail(NOT_ADMIN);
        }
        List<Json> fresh = new ArrayList<>();
        List<Json> others = new ArrayList<>();
        for (Letters.Envelope envelope : latestFirst()) {
            if (envelope.status.equals("pending") && envelope.letter.mode.equals(request.get("mode_type"))) {
                (envelope.isNew ? fresh : others).add(row(envelope));
            }
        }
        return Json.ok("").with("data", Json.of("new", fresh, "all", others));
    }

    /** In print (also printed and in shipment), shipped, or the others (on hold, returned, cancelled). */
    private Object statusList(Request request) {
        List<String> statuses = LISTS.get(request.get("status"));
        if (!admin(request.get("user_id"))) {
            return Json.fail(NOT_ADMIN);
        }
        if (statuses == null) {
            return Json.fail("Unknown list");
        }
        List<Json> rows = new ArrayList<>();
        for (Letters.Envelope envelope : latestFirst()) {
            if (statuses.contains(envelope.status)) {
                rows.add(row(envelope));
            }
        }
        return Json.ok("").with("data", rows);
    }

    /** e_id holds {"e_id":[{"letter_id":"7","e_id":"42"},...]}; all of them or none change. */
    @SuppressWarnings("unchecked")
    private Object updateStatus(Request request) {
        if (!admin(request.get("user_id"))) {
            return Json.fail(NOT_ADMIN);
        }
        List<Letters.Envelope> envelopes = new ArrayList<>();
        try {
            for (Map<String, Object> ids : (List<Map<String, Object>>) Json.object(request.get("e_id")).get("e_id")) {
                Letters.Envelope envelope = Letters.envelope(String.valueOf(ids.get("e_id")));
                if (envelope == null || !envelope.letter.id.equals(String.valueOf(ids.get("letter_id")))) {
                    return Json.fail("Envelope not found");
                }
                envelopes.add(envelope);
            }
        } catch (RuntimeException e) {
            envelopes.clear();
        }
        if (!Letters.STATUSES.contains(request.get("status")) || envelopes.isEmpty()) {
            return Json.fail("Please send a status and the envelopes");
        }
        for (Letters.Envelope envelope : envelopes) {
            envelope.status = request.get("status");
            envelope.isNew = false;
            envelope.changed = Letters.now();
        }
        return Json.ok("Status updated");
    }

    /** The printer's photo of an envelope (letter_id, e_id and timestamp come as parts with a file name). */
    private Object uploadPhoto(Request request) throws IOException {
        Letters.Envelope envelope = Letters.envelope(request.get("e_id"));
        Request.Upload file = request.files.get("uploaded_file");
        if (envelope == null || !envelope.letter.id.equals(request.get("letter_id")) || file == null) {
            return Json.fail("Please send an envelope and its photo");
        }
        envelope.image = FileStore.save("photo-" + envelope.id + "-" + file.fileName, file.bytes);
        return Json.ok("Photo uploaded");
    }

    /** An envelope with its letter's order, files and addresses. */
    private Object detail(Request request) {
        Letters.Envelope envelope = Letters.envelope(request.get("e_id"));
        if (request.fields.containsKey("txtuserid") && !admin(request.get("txtuserid"))) {
            return Json.fail(NOT_ADMIN);
        }
        if (envelope == null) {
            return Json.fail("Envelope not found");
        }
        Letters.Letter letter = envelope.letter;
        return Json.ok("").with("data", Json.of("letter_id", letter.id, "letter_name", letter.name,
                "order_date", String.valueOf(letter.date), "schedule_date", String.valueOf(letter.scheduleDate),
                "status", envelope.status, "template_name", letter.template().name,
                "amount", String.valueOf(letter.amount == null ? 0 : letter.amount), "coupan_code", letter.coupon,
                "used_credit", letter.usedCredit,
                "filepath", letter.files().with("Envelope",
                        List.of(Json.of("envelope_path", envelope.pdf, "envelope_image", envelope.image, "status", envelope.status))),
                "to_address", List.of(address(envelope.to)), "from_address", List.of(address(envelope.from))));
    }

    private static boolean admin(String userId) {
        AccountApi.User user = AccountApi.user(userId);
        return user != null && user.printerAdmin;
    }

    /** Every envelope, the last changed (and of those the last made) first. */
    private static List<Letters.Envelope> latestFirst() {
        List<Letters.Envelope> envelopes = Letters.envelopes();
        Collections.reverse(envelopes);
        envelopes.sort(Comparator.comparingLong((Letters.Envelope envelope) -> envelope.changed).reversed());
        return envelopes;
    }

    private static Json row(Letters.Envelope envelope) {
        Letters.Letter letter = envelope.letter;
        AccountApi.User user = AccountApi.user(letter.userId);
        return Json.of("e_id", envelope.id, "letter_id", letter.id, "letter_name", letter.name,
                "status", envelope.status, "envelope_path", envelope.pdf, "zone", user.timeZone,
                "created_at", DATE.format(new Date(envelope.created * 1000)), "temp_type", letter.template().type,
                "via_type", letter.via, "mode_type", letter.mode, "email_id", user.email);
    }

    /** An address with the eight keys the app reads, "" for those it lacks. */
    private static Json address(Map<String, Object> address) {
        Json json = new Json();
        for (String key : List.of("first_name", "last_name", "address1", "address2", "city", "state", "postal_code", "country")) {
            json.put(key, address.get(key) == null ? "" : String.valueOf(address.get(key)));
        }
        return json;
    }
}
