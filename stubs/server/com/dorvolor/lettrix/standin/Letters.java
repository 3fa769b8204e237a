// Stand-in for the app's web service (README, "The web-service stand-in"): the letters' data model
// (templates, temporary letters, drafts, paid letters and their envelopes) that the letter, history,
// printer, payment and address areas share.
package com.dorvolor.lettrix.standin;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A letter's life, made by {@link LetterApi}:
 * <ol>
 * <li>a {@link Temp} (temporary letter) holds the letter JSON that a preview sent (insert_temp_template),
 * its attachments by key ("signature", "front_page") and the PDFs made of it (create_temp_pdf); or an
 * uploaded PDF (temp_image_upload, template {@link #UNKNOWN});</li>
 * <li>a {@link Draft} holds a user's saved letter JSON and attachments (template_data, draft_update);</li>
 * <li>a {@link Letter} is a paid letter (template_upload, with a payment id that {@link #pay} recorded).
 * move_temp_to_permanent gives it the temporary letter's PDFs (image_upload: an uploaded PDF); a letter
 * by post then has one {@link Envelope} per recipient, each with its PDF.</li>
 * </ol>
 * Statuses: an envelope is one of {@link #STATUSES}, "pending" (and isNew) when made. A letter by post
 * has its envelopes' status ({@link Letter#status()}); a letter by email is "pending" until it is sent,
 * then "sent". The history lists read them so: sent = "sent" or "shipped"; pending = "pending" (its
 * Instant and Scheduled tabs by {@link Letter#mode}); in print = "inprint", "printed" or "inshipment";
 * others = "onhold", "returned" or "cancelled".
 * <p>
 * Dates are Unix seconds, amounts cents, ids numeric text. Areas read and change these objects in
 * their endpoints (which run one at a time).
 */
public final class Letters {

    /** The template id of an uploaded PDF. */
    public static final String UNKNOWN = "999";

    /** An envelope's statuses, as update_envelope_status sends them; the first five in their order. */
    public static final List<String> STATUSES = List.of("pending", "inprint", "printed", "inshipment", "shipped",
            "onhold", "returned", "cancelled");

    /** A template: the four that the app lists (ids "1" to "4") and the uploaded PDF's. */
    public static final class Template {
        /**
         * template_id and template_title; name as the letter details name it ("Letter", "Postcard",
         * "BussinessLetter", "Greetingcard", "Upload Letter"); type as drafts and lists name it
         * ("letter", "postcard", "bussinessletter", "greetingcard", "upload"); the picture's URL or "".
         */
        public final String id, title, name, type, image;
        public final long costPerPage, costPerAddress;

        Template(Map<String, Object> seed, String image) {
            id = (String) seed.get("template_id");
            title = (String) seed.get("template_title");
            name = (String) seed.get("template_name");
            type = (String) seed.get("type");
            costPerPage = Long.parseLong((String) seed.get("cost_per_page"));
            costPerAddress = Long.parseLong((String) seed.get("cost_per_address"));
            this.image = image;
        }

        /** The price of that many pages to that many addresses: each address gets every page. */
        public long price(int pages, int addresses) {
            return addresses * (pages * costPerPage + costPerAddress);
        }
    }

    /** A temporary letter of a user ("0" for a guest). */
    public static final class Temp {
        public final String id, userId, templateId;
        /** The letter JSON as it was sent. */
        public Map<String, Object> data = Map.of();
        /** The attachments' URLs by key. */
        public final Map<String, String> files = new LinkedHashMap<>();
        /** The PDFs' URLs (one; a greeting card's inside and outside) and their pages together. */
        public List<String> pdfs = List.of();
        public int pages;

        Temp(String id, String userId, String templateId) {
            this.id = id;
            this.userId = userId;
            this.templateId = templateId;
        }
    }

    /** A saved draft. */
    public static final class Draft {
        public final String id, userId;
        public String templateId, name;
        public Map<String, Object> data = Map.of();
        public final Map<String, String> files = new LinkedHashMap<>();
        /** When it was saved last. */
        public long date;

        Draft(String id, String userId) {
            this.id = id;
            this.userId = userId;
        }
    }

    /** A paid letter. */
    public static final class Letter {
        public final String id, userId;
        public String templateId, name;
        /** Ordered at; to be sent at (for an instant letter the day it was ordered). */
        public long date, scheduleDate;
        /** "post" or "email"; "instant" or "schedule". */
        public String via, mode;
        /** payment_id (a charge or a subscription), couponcode, used_credit. */
        public String paymentId, coupon, usedCredit;
        /** Cents paid (null: by a subscription); cents refunded (null: none). */
        public Long amount, refund;
        /**
         * recipient_list: by post {"address":{"to":[address],"from_address":[address]}}, by email
         * {"email":{"to":["a,b"],"cc":[..],"bcc":[..]},...}; an address has first_name, last_name,
         * address1, address2, city, state, postal_code and country.
         */
        public Map<String, Object> recipients = Map.of();
        /** The stamp asked for: showStamp "1" or "0", its country and city. */
        public String showStamp, country, city;
        /** As in {@link Temp}; empty until the letter has its content. */
        public List<String> pdfs = List.of();
        public int pages;
        /** By post: one per recipient, in the recipients' order. */
        public final List<Envelope> envelopes = new ArrayList<>();
        String status = "pending";

        Letter(String id, String userId) {
            this.id = id;
            this.userId = userId;
        }

        public Template template() {
            return Letters.template(templateId);
        }

        /**
         * The PDFs as the details' filepath holds them: under the template's name ("Letter" for an
         * uploaded PDF), a post or greeting card's as a list, any other's as its one URL.
         */
        Json files() {
            String name = template().name;
            String key = name.equals("Upload Letter") ? "Letter" : name;
            return Json.of(key, key.equals("Postcard") || key.equals("Greetingcard") ? pdfs : pdfs.get(0));
        }

        /**
         * By post: an envelope's status that is not one of the first five, else the least advanced
         * of them. By email: "sent" once sent (a scheduled one at its date), else "pending".
         */
        public String status() {
            if (via.equals("email")) {
                return status.equals("pending") && mode.equals("schedule") && !pdfs.isEmpty()
                        && scheduleDate <= now() ? "sent" : status;
            }
            if (envelopes.isEmpty()) {
                return status;
            }
            int least = 4;
            for (Envelope envelope : envelopes) {
                int rank = STATUSES.indexOf(envelope.status);
                if (rank < 0 || rank > 4) {
                    return envelope.status;
                }
                least = Math.min(least, rank);
            }
            return STATUSES.get(least);
        }
    }

    /** The envelope of one recipient of a letter by post. */
    public static final class Envelope {
        /** e_id. */
        public final String id;
        public final Letter letter;
        /** The recipient and the sender, with the address keys of {@link Letter#recipients}. */
        public final Map<String, Object> to, from;
        /** The envelope PDF's URL (sender and recipient); the printer's photo of it ("" if none). */
        public String pdf = "", image = "";
        /** One of {@link #STATUSES}; isNew until the printer admin first changes it. */
        public String status = "pending";
        public boolean isNew = true;
        /** Made at; status last changed at. */
        public long created, changed;

        Envelope(String id, Letter letter, Map<String, Object> to, Map<String, Object> from) {
            this.id = id;
            this.letter = letter;
            this.to = to;
            this.from = from;
            created = changed = now();
        }
    }

    static final Map<String, Template> TEMPLATES = new LinkedHashMap<>();
    static final Map<String, Temp> TEMPS = new LinkedHashMap<>();
    static final Map<String, Draft> DRAFTS = new LinkedHashMap<>();
    static final Map<String, Letter> LETTERS = new LinkedHashMap<>();
    private static final Map<String, Long> PAYMENTS = new HashMap<>();
    private static int temps, drafts, letters, envelopes;

    private Letters() {
    }

    public static long now() {
        return System.currentTimeMillis() / 1000;
    }

    /**
     * Records a payment that a letter may be made with: a charge's id with the cents charged, or an
     * active subscription's id with null. template_upload takes a letter only with a recorded id.
     */
    public static void pay(String paymentId, Long cents) {
        PAYMENTS.put(paymentId, cents);
    }

    static boolean paid(String paymentId) {
        return PAYMENTS.containsKey(paymentId);
    }

    static Long payment(String paymentId) {
        return PAYMENTS.get(paymentId);
    }

    /** The template of that id (also {@link #UNKNOWN}), or null. */
    public static Template template(String id) {
        return TEMPLATES.get(id);
    }

    /** The temporary letter of that id, or null. */
    public static Temp temp(String id) {
        return TEMPS.get(id);
    }

    /** The draft of that id, or null. */
    public static Draft draft(String id) {
        return DRAFTS.get(id);
    }

    /** A user's drafts, oldest first. */
    public static List<Draft> drafts(String userId) {
        List<Draft> list = new ArrayList<>();
        for (Draft draft : DRAFTS.values()) {
            if (draft.userId.equals(userId)) {
                list.add(draft);
            }
        }
        return list;
    }

    /** The letter of that id, or null. */
    public static Letter letter(String id) {
        return LETTERS.get(id);
    }

    /** A user's letters that have their content (PDFs), oldest first. */
    public static List<Letter> forUser(String userId) {
        List<Letter> list = new ArrayList<>();
        for (Letter letter : LETTERS.values()) {
            if (letter.userId.equals(userId) && !letter.pdfs.isEmpty()) {
                list.add(letter);
            }
        }
        return list;
    }

    /** Every envelope, oldest first. */
    public static List<Envelope> envelopes() {
        List<Envelope> list = new ArrayList<>();
        for (Letter letter : LETTERS.values()) {
            list.addAll(letter.envelopes);
        }
        return list;
    }

    /** The envelope of that id, or null. */
    public static Envelope envelope(String id) {
        for (Envelope envelope : envelopes()) {
            if (envelope.id.equals(id)) {
                return envelope;
            }
        }
        return null;
    }

    /** Deletes a letter with its envelopes. */
    public static void delete(String letterId) {
        LETTERS.remove(letterId);
    }

    static Temp newTemp(String userId, String templateId) {
        Temp temp = new Temp(String.valueOf(++temps), userId, templateId);
        TEMPS.put(temp.id, temp);
        return temp;
    }

    static Draft newDraft(String userId) {
        Draft draft = new Draft(String.valueOf(++drafts), userId);
        DRAFTS.put(draft.id, draft);
        return draft;
    }

    static Letter newLetter(String userId) {
        Letter letter = new Letter(String.valueOf(++letters), userId);
        LETTERS.put(letter.id, letter);
        return letter;
    }

    static Envelope newEnvelope(Letter letter, Map<String, Object> to, Map<String, Object> from) {
        Envelope envelope = new Envelope(String.valueOf(++envelopes), letter, to, from);
        letter.envelopes.add(envelope);
        return envelope;
    }
}
