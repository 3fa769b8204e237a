// Stand-in for the app's web service (README, "The web-service stand-in"): the account endpoints
// (sign-up, log-in, profile, password, printer admin, time formats, postal codes, crash log).
package com.dorvolor.lettrix.standin;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;

/** Users and their profiles; the printer admins are the seed data's. */
public final class AccountApi implements StandInServer.Area {

    /** A user with the profile. */
    public static final class User {
        public String id, firstName, lastName, email, password, timeZone = "";
        public String phone = "", address1 = "", address2 = "", city = "", state = "", postalCode = "",
                country = "", gender = "";
        public boolean printerAdmin, profileSet;

        Json profile() {
            return Json.of("id", id, "first_name", firstName, "last_name", lastName, "email", email,
                    "phone", phone, "address1", address1, "address2", address2, "city", city, "state", state,
                    "postal_code", postalCode, "country", country, "gender", gender);
        }
    }

    private static final Map<String, User> USERS = new LinkedHashMap<>();

    /** The user of that id, or null. */
    public static User user(String id) {
        return USERS.get(id);
    }

    /** The user of that email, or null. */
    public static User byEmail(String email) {
        for (User user : USERS.values()) {
            if (user.email.equalsIgnoreCase(email.trim())) {
                return user;
            }
        }
        return null;
    }

    @Override
    @SuppressWarnings("unchecked")
    public void register(Map<String, StandInServer.Endpoint> endpoints) {
        try {
            for (Map<String, Object> seed : (List<Map<String, Object>>) StandInServer.seed("users")) {
                User user = new User();
                user.id = (String) seed.get("id");
                user.password = (String) seed.get("password");
                user.printerAdmin = Boolean.TRUE.equals(seed.get("printer_admin"));
                setProfile(user, seed);
                user.email = (String) seed.get("email");
                user.profileSet = !user.address1.isEmpty();
                USERS.put(user.id, user);
            }
        } catch (Exception e) {
            throw new IllegalStateException("seed.json", e);
        }
        endpoints.put("signup", this::signup);
        endpoints.put("login", this::login);
        endpoints.put("forgot_password", this::forgotPassword);
        endpoints.put("timezone_list", this::timezoneList);
        endpoints.put("get_city_state", this::cityState);
        endpoints.put("set_profile", request -> saveProfile(request, user(request.get("txtuserid")), true));
        endpoints.put("update_profile", request -> saveProfile(request, user(request.get("txtuserid")), false));
        endpoints.put("retrieve_profile", this::retrieveProfile);
        endpoints.put("change_password", this::changePassword);
        endpoints.put("check_printer_admin", this::checkPrinterAdmin);
        endpoints.put("crashlog", request -> {
            StandInServer.log("crash log of user " + request.get("user_id") + " at " + request.get("sub_url")
                    + ": " + request.get("post_params"));
            return Json.ok("Crash log saved");
        });
    }

    private Object signup(Request request) {
        String email = request.get("email_id").trim();
        if (request.get("first_name").trim().isEmpty() || request.get("last_name").trim().isEmpty()
                || !email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+") || request.get("password").isEmpty()) {
            return Json.fail("Please enter your name, a valid email address and a password");
        }
        if (byEmail(email) != null) {
            return Json.fail("This email address is already registered");
        }
        User user = new User();
        user.id = String.valueOf(USERS.size() + 1);
        user.firstName = request.get("first_name").trim();
        user.lastName = request.get("last_name").trim();
        user.email = email;
        user.password = request.get("password");
        user.timeZone = request.get("timezone_abbre_name");
        USERS.put(user.id, user);
        return Json.ok("Registered successfully, please log in");
    }

    private Object login(Request request) {
        User user = byEmail(request.get("email_id"));
        if (user == null || !user.password.equals(request.get("password"))) {
            return Json.fail("Invalid email or password");
        }
        return Json.ok("Logged in successfully").with("data", List.of(Json.of("r_id", user.id,
                "email_id", user.email, "flag", user.profileSet ? "1" : "0",
                "is_printer_admin", user.printerAdmin ? "1" : "0")));
    }

    private Object forgotPassword(Request request) {
        User user = byEmail(request.get("email_id"));
        if (user == null) {
            return Json.fail("This email address is not registered");
        }
        return Json.ok("Mail sent").with("data", List.of(Json.of("message",
                "The steps to reset your password have been sent to " + user.email)));
    }

    /** Without timezone_abbre_name: the time formats; with it: the time zones of that format. */
    private Object timezoneList(Request request) {
        TimeZone device = TimeZone.getDefault();
        long now = System.currentTimeMillis();
        int offset = device.getOffset(now);
        String yours = String.format("Your Timezone (GMT %s%02d:%02d)", offset >= 0 ? "+" : "-",
                Math.abs(offset / 3600000), Math.abs((offset / 60000) % 60));
        if (!request.fields.containsKey("timezone_abbre_name")) {
            Set<String> formats = new LinkedHashSet<>();
            formats.add(yours);
            try {
                for (Object id : (List<?>) StandInServer.seed("time_zones")) {
                    formats.add(format(TimeZone.getTimeZone((String) id)));
                }
            } catch (Exception e) {
                throw new IllegalStateException("seed.json", e);
            }
            formats.add(format(device));
            List<Json> data = new ArrayList<>();
            for (String format : formats) {
                data.add(Json.of("timezone_abbre_name", format));
            }
            return Json.ok("").with("data", data);
        }
        String wanted = request.get("timezone_abbre_name").trim();
        List<Json> zones = new ArrayList<>();
        for (String id : TimeZone.getAvailableIDs()) {
            TimeZone zone = TimeZone.getTimeZone(id);
            if (id.contains("/") && (wanted.equals(yours) ? zone.getOffset(now) == offset : wanted.equals(format(zone)))) {
                zones.add(Json.of("country", id));
            }
        }
        return zones.isEmpty() ? Json.ok("") : Json.ok("").with("data", zones);
    }

    /** A time format as the app's previews name the device's: "Eastern Standard Time (EST)". */
    private static String format(TimeZone zone) {
        return zone.getDisplayName() + " (" + zone.getDisplayName(false, TimeZone.SHORT) + ")";
    }

    @SuppressWarnings("unchecked")
    private Object cityState(Request request) throws Exception {
        List<String> place = (List<String>) ((Map<String, Object>) StandInServer.seed("zip_codes"))
                .get(request.get("zipcode").trim());
        if (place == null) {
            return Json.fail("No city is known for this zip code");
        }
        return Json.ok("").with("city", place.get(0)).with("state", place.get(1));
    }

    /** set_profile (completes the profile) and update_profile (changes the fields sent). */
    private Object saveProfile(Request request, User user, boolean complete) {
        if (user == null) {
            return Json.fail("User not found");
        }
        Map<String, String> fields = new LinkedHashMap<>();
        for (Map.Entry<String, String> field : request.fields.entrySet()) {
            fields.put(field.getKey().replaceFirst("^txt", "").replace("phonenumber", "phone")
                    .replace("fname", "first_name").replace("lname", "last_name"), field.getValue().trim());
        }
        setProfile(user, fields);
        user.profileSet |= complete;
        return Json.ok(complete ? "Profile saved successfully" : "Profile updated successfully")
                .with("responseData", user.profile());
    }

    /** Sets the profile's fields that the values hold, by their retrieve_profile names. */
    private static void setProfile(User user, Map<String, ?> values) {
        for (String key : List.of("first_name", "last_name", "phone", "address1", "address2", "city", "state",
                "postal_code", "country", "gender")) {
            Object value = values.get(key);
            if (value == null) {
                continue;
            }
            String text = value.toString();
            switch (key) {
                case "first_name": user.firstName = text; break;
                case "last_name": user.lastName = text; break;
                case "phone": user.phone = text; break;
                case "address1": user.address1 = text; break;
                case "address2": user.address2 = text; break;
                case "city": user.city = text; break;
                case "state": user.state = text; break;
                case "postal_code": user.postalCode = text; break;
                case "country": user.country = text; break;
                case "gender": user.gender = text; break;
            }
        }
    }

    private Object retrieveProfile(Request request) {
        User user = user(request.get("txtuserid"));
        return user == null ? Json.fail("User not found") : Json.ok("").with("responseData", user.profile());
    }

    private Object changePassword(Request request) {
        User user = user(request.get("r_id"));
        if (user == null || !user.password.equals(request.get("old_password"))) {
            return Json.fail("The old password is not correct");
        }
        if (request.get("new_password").trim().isEmpty()) {
            return Json.fail("Please enter a new password");
        }
        user.password = request.get("new_password");
        return Json.ok("Password changed").with("data", List.of(Json.of("message",
                "Your password has been changed, please log in again")));
    }

    private Object checkPrinterAdmin(Request request) {
        User user = user(request.get("user_id"));
        if (user == null) {
            return Json.fail("User not found");
        }
        return Json.ok("").with("data", List.of(Json.of("is_printer_admin", user.printerAdmin ? "1" : "0")));
    }
}
