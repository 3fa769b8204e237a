// Stand-in for the app's web service (README, "The web-service stand-in"): the greeting card
// endpoints (greeting types and the front pictures offered for each type).
package com.dorvolor.lettrix.standin;

import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** The greeting types of seed.json ("greeting_types"), each with its placeholder pictures. */
public final class CardApi implements StandInServer.Area {

    /** The types in the seed's order; each picture is {id, template_id, type_id, image URL}. */
    private static final List<Map<String, Object>> TYPES = new ArrayList<>();
    private static final List<Json> PICTURES = new ArrayList<>();

    @Override
    @SuppressWarnings("unchecked")
    public void register(Map<String, StandInServer.Endpoint> endpoints) {
        try {
            for (Map<String, Object> type : (List<Map<String, Object>>) StandInServer.seed("greeting_types")) {
                TYPES.add(type);
                for (String image : (List<String>) type.get("images")) {
                    String url = FileStore.save(image.replaceFirst(".*/", ""), Files.readAllBytes(StandInServer.HOME.resolve(image)));
                    PICTURES.add(Json.of("id", String.valueOf(PICTURES.size() + 1), "template_id", type.get("template_id"),
                            "type_id", type.get("id"), "image", url));
                }
            }
        } catch (IOException e) {
            throw new IllegalStateException("seed.json", e);
        }
        endpoints.put("get_greeting_type", this::greetingTypes);
        endpoints.put("get_type_img", this::typeImages);
    }

    /** The enabled greeting types of template_id. */
    private Object greetingTypes(Request request) {
        List<Json> data = new ArrayList<>();
        for (Map<String, Object> type : TYPES) {
            if (type.get("template_id").equals(request.get("template_id")) && "1".equals(type.get("enabled"))) {
                data.add(Json.of("id", type.get("id"), "template_id", type.get("template_id"),
                        "type_name", type.get("type_name"), "enabled", type.get("enabled")));
            }
        }
        return data.isEmpty() ? Json.fail("No greeting types for this template") : Json.ok("").with("data", data);
    }

    /** The pictures of type_id. */
    private Object typeImages(Request request) {
        List<Json> data = new ArrayList<>();
        for (Json picture : PICTURES) {
            if (picture.get("type_id").equals(request.get("type_id"))) {
                data.add(picture);
            }
        }
        return data.isEmpty() ? Json.fail("No pictures for this greeting type") : Json.ok("").with("data", data);
    }
}
