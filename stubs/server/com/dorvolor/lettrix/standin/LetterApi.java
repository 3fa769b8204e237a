// Stand-in for the app's web service (README, "The web-service stand-in"): the letter endpoints
// (templates, temporary letters and their PDFs, drafts, paid letters with their envelopes, prices).
package com.dorvolor.lettrix.standin;

import java.io.IOException;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Makes and keeps the {@link Letters} from what the app sends; PDFs are made with {@link Pdf}. */
public final class LetterApi implements StandInServer.Area {

    @Override
    @SuppressWarnings("unchecked")
    public void register(Map<String, StandInServer.Endpoint> endpoints) {
        try {
            List<Map<String, Object>> seeds = new ArrayList<>((List<Map<String, Object>>) StandInServer.seed("templates"));
            seeds.add((Map<String, Object>) StandInServer.seed("unknown_pdf"));
            for (Map<String, Object> seed : seeds) {
                String image = (String) seed.get("image");
                Letters.Template template = new Letters.Template(seed, image == null ? ""
                        : FileStore.save(image.replaceFirst(".*/", ""), Files.readAllBytes(StandInServer.HOME.resolve(image))));
                Letters.TEMPLATES.put(template.id, template);
            }
        } catch (IOException e) {
            throw new IllegalStateException("seed.json", e);
        }
        endpoints.put("retrieve_template_list", this::templateList);
        endpoints.put("insert_temp_template", this::insertTemp);
        endpoints.put("upload_temp_attachment", this::attachToTemp);
        endpoints.put("create_temp_pdf", this::createTempPdf);
        endpoints.put("delete_temp", this::deleteTemp);
        endpoints.put("temp_image_upload", this::uploadTemp);
        endpoints.put("template_data", this::saveDraft);
        endpoints.put("draft_update", this::saveDraft);
        endpoints.put("draft_image_upload", this::attachToDraft);
        endpoints.put("post_template_draft", this::draftData);
        endpoints.put("delete_draft", this::deleteDrafts);
        endpoints.put("template_upload", this::newLetter);
        endpoints.put("move_temp_to_permanent", this::moveTemp);
        endpoints.put("image_upload", this::uploadLetter);
        endpoints.put("send_instant_email", this::sendEmail);
        endpoints.put("get_pdf_price", this::pdfPrice);
        endpoints.put("get_unknown_pdf_charge", this::unknownPdfPrice);
    }

    /** The four templates in the order the app opens their editors by. */
    private Object templateList(Request request) {
        List<Json> data = new ArrayList<>();
        for (Letters.Template template : Letters.TEMPLATES.values()) {
            if (!template.id.equals(Letters.UNKNOWN)) {
                data.add(Json.of("template_id", template.id, "image_uri", template.image, "template_title", template.title,
                        "cost_per_page", String.valueOf(template.costPerPage),
                        "cost_per_address", String.valueOf(template.costPerAddress), "enabeld", "1", "type", template.type));
            }
        }
        return Json.ok("").with("data", data);
    }

    private Object insertTemp(Request request) {
        Letters.Template template = Letters.template(request.get("template_id"));
        Map<String, Object> data = object(request.get("data_json"));
        String user = request.get("user_id");
        if (template == null || data == null) {
            return Json.fail("Please send a template and the letter's data");
        }
        if (!user.equals("0") && AccountApi.user(user) == null) {
            return Json.fail("User not found");
        }
        Letters.Temp temp = Letters.newTemp(user, template.id);
        temp.data = data;
        return Json.ok("Letter saved").with("temp_id", temp.id);
    }

    private Object attachToTemp(Request request) throws IOException {
        Letters.Temp temp = Letters.temp(request.get("temp_id"));
        Request.Upload file = request.files.get("file");
        if (temp == null || file == null) {
            return Json.fail("Please send a temporary letter and a file");
        }
        temp.files.put(key(temp.data, temp.files, file.fileName), FileStore.save("temp-" + temp.id + "-" + file.fileName, file.bytes));
        temp.pdfs = List.of();
        return Json.ok("Attachment uploaded");
    }

    /** One PDF's URL, or a greeting card's inside and outside. */
    private Object createTempPdf(Request request) throws IOException {
        Letters.Temp temp = Letters.temp(request.get("temp_id"));
        if (temp == null) {
            return Json.fail("Temporary letter not found");
        }
        makePdfs(temp);
        return Json.ok("PDF created").with("template_file", temp.pdfs.size() == 1 ? temp.pdfs.get(0) : temp.pdfs);
    }

    /** temp_id holds the ids as JSON, such as [12]. */
    private Object deleteTemp(Request request) {
        List<String> ids = ids(request.get("temp_id"));
        if (ids.isEmpty()) {
            return Json.fail("No temporary letter given");
        }
        Letters.TEMPS.keySet().removeAll(ids);
        return Json.ok("Deleted");
    }

    /** An uploaded PDF kept as a temporary letter of the unknown-PDF template. */
    private Object uploadTemp(Request request) throws IOException {
        Request.Upload file = request.files.get("uploaded_file");
        if (AccountApi.user(request.get("user_id")) == null || file == null) {
            return Json.fail("Please send a user and a file");
        }
        int pages = pages(file.bytes);
        if (pages == 0) {
            return Json.fail("This file is not a PDF");
        }
        Letters.Temp temp = Letters.newTemp(request.get("user_id"), Letters.UNKNOWN);
        temp.pdfs = List.of(FileStore.save("temp-" + temp.id + "-" + file.fileName, file.bytes));
        temp.pages = pages;
        return Json.ok("File uploaded").with("temp_id", temp.id);
    }

    /** template_data (a new draft) and draft_update (draft_id's, its attachments sent anew). */
    private Object saveDraft(Request request) {
        AccountApi.User user = AccountApi.user(request.get("user_id"));
        Letters.Template template = Letters.template(request.get("template_id"));
        Map<String, Object> data = object(request.get("data_json"));
        if (user == null || template == null || data == null) {
            return Json.fail("Please send a user, a template and the letter's data");
        }
        boolean update = request.name.equals("draft_update");
        Letters.Draft draft = update ? Letters.draft(request.get("draft_id")) : Letters.newDraft(user.id);
        if (draft == null || !draft.userId.equals(user.id)) {
            return Json.fail("Draft not found");
        }
        draft.templateId = template.id;
        draft.name = request.get("letter_name");
        draft.data = data;
        draft.files.clear();
        draft.date = Letters.now();
        return Json.ok(update ? "Draft updated" : "Draft saved").with("draft_id", draft.id);
    }

    private Object attachToDraft(Request request) throws IOException {
        Letters.Draft draft = Letters.draft(request.get("draft_id"));
        Request.Upload file = request.files.get("uploaded_file");
        if (draft == null || file == null) {
            return Json.fail("Please send a draft and a file");
        }
        draft.files.put(key(draft.data, draft.files, file.fileName), FileStore.save("draft-" + draft.id + "-" + file.fileName, file.bytes));
        return Json.ok("Attachment uploaded");
    }

    /** The draft as the editors read it, its attachments as URLs in one object. */
    private Object draftData(Request request) {
        Letters.Draft draft = Letters.draft(request.get("draft_id"));
        if (draft == null || !draft.userId.equals(request.get("txtuserid"))) {
            return Json.fail("Draft not found");
        }
        Letters.Template template = Letters.template(draft.templateId);
        Map<String, Object> data = new LinkedHashMap<>(draft.data);
        data.remove("attachments");
        if (!draft.files.isEmpty()) {
            data.put("attachments", List.of(new LinkedHashMap<>(draft.files)));
        }
        data.putIfAbsent("current_date", draft.date);
        return Json.ok("").with("data", Json.of("draft_id", draft.id, "template_id", template.id,
                "letter_name", draft.name, "cost_per_page", String.valueOf(template.costPerPage),
                "cost_per_address", String.valueOf(template.costPerAddress), "type", template.type,
                "template_title", template.title, "data_json", data));
    }

    /** draft_id holds {"draft_id":["7","9"]}. */
    private Object deleteDrafts(Request request) {
        int deleted = 0;
        for (String id : ids(request.get("draft_id"))) {
            Letters.Draft draft = Letters.draft(id);
            if (draft != null && draft.userId.equals(request.get("txtuserid"))) {
                Letters.DRAFTS.remove(id);
                deleted++;
            }
        }
        return deleted == 0 ? Json.fail("No draft deleted") : Json.ok("Deleted Successfully.");
    }

    /** A paid letter's record, made with a recorded payment; its content comes next. */
    private Object newLetter(Request request) {
        AccountApi.User user = AccountApi.user(request.get("user_id"));
        Letters.Template template = Letters.template(request.get("template_id"));
        Map<String, Object> recipients = object(request.get("recipient_list"));
        String via = request.get("via_type");
        if (user == null || template == null || recipients == null
                || !(via.equals("post") ? !addresses(recipients, "to").isEmpty() : via.equals("email") && recipients.get("email") instanceof Map)) {
            return Json.fail("Please send the user, the template, the way of sending and the recipients");
        }
        if (!Letters.paid(request.get("payment_id"))) {
            return Json.fail("This letter has not been paid");
        }
        Letters.Letter letter = Letters.newLetter(user.id);
        letter.templateId = template.id;
        letter.name = request.get("letter_name");
        letter.date = Letters.now();
        letter.scheduleDate = seconds(request.get("schedule_date"), letter.date);
        letter.via = via;
        letter.mode = request.get("mode_type").equals("schedule") ? "schedule" : "instant";
        letter.paymentId = request.get("payment_id");
        letter.amount = Letters.payment(letter.paymentId);
        letter.coupon = request.get("couponcode");
        letter.usedCredit = request.get("used_credit");
        letter.recipients = recipients;
        letter.showStamp = request.get("showStamp");
        letter.country = request.get("country");
        letter.city = request.get("city");
        return Json.ok("Letter saved").with("data", List.of(Json.of("letter_id", letter.id)));
    }

    /** The temporary letter's content onto the letter, then its envelopes. */
    private Object moveTemp(Request request) throws IOException {
        Letters.Letter letter = Letters.letter(request.get("letter_id"));
        Letters.Temp temp = Letters.temp(request.get("temp_id"));
        if (letter == null || !letter.userId.equals(request.get("txtuserid")) || temp == null || !letter.pdfs.isEmpty()) {
            return Json.fail("Letter or temporary letter not found");
        }
        if (temp.pdfs.isEmpty()) {
            makePdfs(temp);
        }
        letter.pdfs = temp.pdfs;
        letter.pages = temp.pages;
        Letters.TEMPS.remove(temp.id);
        makeEnvelopes(letter);
        return Json.ok("Letter saved");
    }

    /** An uploaded PDF as a letter's content, then its envelopes. */
    private Object uploadLetter(Request request) throws IOException {
        Letters.Letter letter = Letters.letter(request.get("letter_id"));
        Request.Upload file = request.files.get("uploaded_file");
        if (letter == null || file == null || !letter.pdfs.isEmpty()) {
            return Json.fail("Please send a letter and its file");
        }
        int pages = pages(file.bytes);
        if (pages == 0) {
            return Json.fail("This file is not a PDF");
        }
        letter.pdfs = List.of(FileStore.save("letter-" + letter.id + "-" + file.fileName, file.bytes));
        letter.pages = pages;
        makeEnvelopes(letter);
        return Json.ok("File uploaded");
    }

    /** There is no mail server: the letter is recorded as sent. */
    private Object sendEmail(Request request) {
        Letters.Letter letter = Letters.letter(request.get("letter_id"));
        if (letter == null || !letter.userId.equals(request.get("user_id")) || !letter.via.equals("email") || letter.pdfs.isEmpty()) {
            return Json.fail("Letter not found");
        }
        letter.status = "sent";
        StandInServer.log("letter " + letter.id + " sent by email to " + Json.write(letter.recipients.get("email")));
        return Json.ok("Email sent");
    }

    private Object pdfPrice(Request request) throws IOException {
        Letters.Temp temp = Letters.temp(request.get("temp_id"));
        int addresses = number(request.get("address_count_total"));
        if (temp == null || addresses < 1) {
            return Json.fail("Please send the letter and its recipients");
        }
        if (temp.pdfs.isEmpty()) {
            makePdfs(temp);
        }
        long price = Letters.template(temp.templateId).price(temp.pages, addresses);
        return Json.ok("").with("pages", String.valueOf(temp.pages)).with("price", String.valueOf(price));
    }

    private Object unknownPdfPrice(Request request) {
        int pages = number(request.get("page_count"));
        int addresses = number(request.get("address_count_total"));
        if (pages < 1 || addresses < 1) {
            return Json.fail("Please send the page count and the recipients");
        }
        return Json.ok("").with("price", String.valueOf(Letters.template(Letters.UNKNOWN).price(pages, addresses)));
    }

    /** Makes the temporary letter's PDFs from its JSON and attachments (an uploaded PDF has its own). */
    private static void makePdfs(Letters.Temp temp) throws IOException {
        String type = Letters.template(temp.templateId).type;
        if (type.equals("upload")) {
            return;
        }
        Map<String, Object> d = temp.data;
        Pdf pdf = new Pdf().size(textSize(d));
        byte[] outside = null;
        switch (type) {
            case "bussinessletter":
                pdf.text(lines(get(d, "sender_BL") + "\n", date(d.get("current_date_BL")) + "\n", get(d, "to_BL") + "\n",
                        get(d, "message_BL") + "\n", get(d, "sincerely_BL")));
                picture(pdf, temp.files.get("signature"));
                pdf.text(lines(get(d, "name_BL"), get(d, "designation_BL"), get(d, "phone_BL"), get(d, "email_BL")));
                break;
            case "postcard":
                if (picture(pdf, temp.files.get("front_page"))) {
                    pdf.page();
                }
                pdf.text(lines(get(d, "message") + "\n"));
                picture(pdf, temp.files.get("signature"));
                break;
            case "greetingcard":
                pdf.text(lines(get(d, "receiver") + "\n", get(d, "greeting") + "\n", get(d, "message") + "\n",
                        get(d, "sincerely")));
                picture(pdf, temp.files.get("signature"));
                pdf.text(lines(get(d, "SenderName"), get(d, "SenderDesign")));
                Pdf front = new Pdf().size(textSize(d));
                picture(front, temp.files.get("front_page"));
                outside = front.text(lines(get(d, "greeting_message"))).bytes();
                break;
            default:
                String subject = get(d, "subject");
                pdf.text(lines(date(d.get("current_date")) + "\n", get(d, "greeting") + "\n",
                        subject.isBlank() ? "" : "Subject: " + subject + "\n", get(d, "message") + "\n"));
                picture(pdf, temp.files.get("signature"));
                pdf.text(lines(get(d, "closing")));
        }
        byte[] letter = pdf.bytes();
        if (outside == null) {
            temp.pdfs = List.of(FileStore.save("letter-" + temp.id + ".pdf", letter));
            temp.pages = Pdf.pages(letter);
        } else {
            temp.pdfs = List.of(FileStore.save("card-" + temp.id + "-inside.pdf", letter),
                    FileStore.save("card-" + temp.id + "-outside.pdf", outside));
            temp.pages = Pdf.pages(letter) + Pdf.pages(outside);
        }
    }

    /** By post: one envelope per recipient, each with a PDF of the sender (or the profile) and the recipient. */
    private static void makeEnvelopes(Letters.Letter letter) throws IOException {
        if (!letter.via.equals("post")) {
            return;
        }
        List<Map<String, Object>> senders = addresses(letter.recipients, "from_address");
        Map<String, Object> from = senders.isEmpty() ? AccountApi.user(letter.userId).profile() : senders.get(0);
        for (Map<String, Object> to : addresses(letter.recipients, "to")) {
            Letters.Envelope envelope = Letters.newEnvelope(letter, to, from);
            Pdf pdf = new Pdf().text(postal("From:", from)).text("", "", "").text(postal("To:", to));
            if (letter.showStamp.equals("1")) {
                pdf.text("", "Stamp: " + String.join(", ", lines(letter.city, letter.country)));
            }
            pdf.text("", "", "Envelope " + envelope.id + " of letter " + letter.id);
            envelope.pdf = FileStore.save("envelope_" + envelope.id + ".pdf", pdf.bytes());
        }
    }

    private static String[] postal(String title, Map<String, Object> a) {
        return lines(title, get(a, "first_name") + " " + get(a, "last_name"), get(a, "address1"), get(a, "address2"),
                String.join(", ", lines(get(a, "city"), get(a, "state") + " " + get(a, "postal_code"))), get(a, "country"));
    }

    /** Draws the picture of that URL, if there is one. */
    private static boolean picture(Pdf pdf, String url) throws IOException {
        byte[] bytes = url == null ? null : FileStore.read(url);
        if (bytes != null) {
            pdf.image(bytes);
        }
        return bytes != null;
    }

    /**
     * An uploaded file's attachment key: its name without the extension when the letter JSON has
     * that key ("front_page.jpg"), else the key whose file has its name, else the first key not yet
     * uploaded, else its name without the extension.
     */
    @SuppressWarnings("unchecked")
    private static String key(Map<String, Object> data, Map<String, String> files, String fileName) {
        String base = fileName.replaceFirst("\\.[^.]*$", "");
        Map<String, String> attachments = new LinkedHashMap<>();
        if (data.get("attachments") instanceof List) {
            for (Object entry : (List<Object>) data.get("attachments")) {
                if (entry instanceof Map) {
                    ((Map<String, Object>) entry).forEach((key, value) -> attachments.put(key, String.valueOf(value)));
                }
            }
        }
        if (attachments.containsKey(base)) {
            return base;
        }
        for (Map.Entry<String, String> attachment : attachments.entrySet()) {
            if (attachment.getValue().replaceFirst(".*/", "").equals(fileName)) {
                return attachment.getKey();
            }
        }
        for (String key : attachments.keySet()) {
            if (!files.containsKey(key)) {
                return key;
            }
        }
        return base;
    }

    @SuppressWarnings("unchecked")
    private static List<Map<String, Object>> addresses(Map<String, Object> recipients, String key) {
        List<Map<String, Object>> addresses = new ArrayList<>();
        Object address = recipients.get("address");
        Object list = address instanceof Map ? ((Map<String, Object>) address).get(key) : null;
        if (list instanceof List) {
            for (Object entry : (List<Object>) list) {
                if (entry instanceof Map) {
                    addresses.add((Map<String, Object>) entry);
                }
            }
        }
        return addresses;
    }

    /** JSON text as an object, or null. */
    static Map<String, Object> object(String text) {
        try {
            return Json.object(text);
        } catch (RuntimeException e) {
            return null;
        }
    }

    /** Every number in the text, such as [12] or {"draft_id":["7","9"]}. */
    static List<String> ids(String text) {
        List<String> ids = new ArrayList<>();
        Matcher number = Pattern.compile("\\d+").matcher(text);
        while (number.find()) {
            ids.add(number.group());
        }
        return ids;
    }

    private static int number(String text) {
        try {
            return Integer.parseInt(text.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** Seconds (or milliseconds) as seconds; the default when there are none. */
    private static long seconds(String text, long otherwise) {
        try {
            long value = Long.parseLong(text.trim());
            return value <= 0 ? otherwise : value > 99999999999L ? value / 1000 : value;
        } catch (NumberFormatException e) {
            return otherwise;
        }
    }

    private static String date(Object seconds) {
        long value = seconds(String.valueOf(seconds).replaceFirst("\\.0$", ""), 0);
        return value == 0 ? "" : new SimpleDateFormat("MMMM d, yyyy", Locale.US).format(new Date(value * 1000));
    }

    /** The pages of a PDF; 0 when it is none. */
    private static int pages(byte[] pdf) {
        try {
            return Pdf.pages(pdf);
        } catch (IOException e) {
            return 0;
        }
    }

    private static float textSize(Map<String, Object> d) {
        try {
            return Float.parseFloat(String.valueOf(((Map<?, ?>) d.get("template_configuration")).get("text_size")));
        } catch (RuntimeException e) {
            return 12;
        }
    }

    private static String get(Map<String, ?> map, String key) {
        Object value = map.get(key);
        return value == null ? "" : value.toString();
    }

    /** The texts that are not blank. */
    private static String[] lines(String... texts) {
        List<String> lines = new ArrayList<>();
        for (String text : texts) {
            if (text != null && !text.isBlank()) {
                lines.add(text);
            }
        }
        return lines.toArray(new String[0]);
    }
}
