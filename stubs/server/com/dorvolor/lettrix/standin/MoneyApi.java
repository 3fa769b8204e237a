// Stand-in for the app's web service (README, "The web-service stand-in"): the money endpoints
// (credit, coupons, cards, charges, refunds, plans and subscriptions). Its card, charge,
// subscription and refund endpoints are the billing stand-in: every charge, subscription and refund
// is declined unless StandInServer.paid() says otherwise, which only tests can make it say.
package com.dorvolor.lettrix.standin;

import java.time.YearMonth;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Credit balances (each account starts with the seed's starting_credit; nothing adds to it),
 * coupons and plans from the seed key "money". A card sent to get_stripe_customer_id is recorded
 * as a customer, and as a saved card when the user asks; an accepted charge is recorded with
 * {@link Letters#pay} under its id, and so is an active subscription, so that template_upload takes
 * letters paid by either.
 */
public final class MoneyApi implements StandInServer.Area {

    /** A card recorded as a customer of the payment service. */
    static final class Customer {
        String id, cardId, userId, brand, last4, expMonth, expYear, email, phone, address1, address2, city,
                state, zip, country;
        boolean saved;
        long date;
    }

    /** An accepted charge. */
    static final class Charge {
        String id, userId;
        long cents;
        boolean refunded;
    }

    /** A user's plan: emails used of its total. */
    static final class Subscription {
        String id, userId, status = "active";
        Map<String, Object> plan;
        long created, used, total;
    }

    private static final List<String[]> BRANDS = List.of(new String[]{"4", "Visa"},
            new String[]{"3[47]", "American Express"}, new String[]{"5[1-5]|2[2-7]", "MasterCard"},
            new String[]{"6011|65", "Discover"}, new String[]{"35", "JCB"}, new String[]{"3[068]", "Diners Club"},
            new String[]{"62", "UnionPay"});

    private static final Map<String, Customer> CUSTOMERS = new LinkedHashMap<>();
    private static final Map<String, Charge> CHARGES = new HashMap<>();
    private static final Map<String, Subscription> SUBSCRIPTIONS = new LinkedHashMap<>();
    /** Credit balances and the part of one that verify_credit set against a price, by user id. */
    private static final Map<String, Long> CREDITS = new HashMap<>(), HOLDS = new HashMap<>();
    private static Map<String, Object> seed;
    private static int ids;

    @Override
    @SuppressWarnings("unchecked")
    public void register(Map<String, StandInServer.Endpoint> endpoints) {
        try {
            seed = (Map<String, Object>) StandInServer.seed("money");
        } catch (Exception e) {
            throw new IllegalStateException("seed.json", e);
        }
        endpoints.put("get_user_credit", this::credit);
        endpoints.put("verify_credit", this::verifyCredit);
        endpoints.put("cancel_credit", this::cancelCredit);
        endpoints.put("apply_coupon", this::applyCoupon);
        endpoints.put("get_stripe_customer_id", this::newCustomer);
        endpoints.put("retrieve_save_card_list", this::savedCards);
        endpoints.put("delete_stripe_card_details", this::deleteCard);
        endpoints.put("stripe_charge_credit_coupon", this::charge);
        endpoints.put("dynamicrefund", this::refund);
        endpoints.put("first_subscription", this::firstSubscription);
        endpoints.put("new_plan", request -> Json.ok("").with("data", Json.of("list", plans())));
        endpoints.put("new_create_subscription_email", this::subscribe);
        endpoints.put("new_retrive_subscription_active_by_email", this::subscriptions);
        endpoints.put("update_subscription", this::updateSubscription);
    }

    private static long balance(String userId) {
        return CREDITS.computeIfAbsent(userId, id -> cents(seed.get("starting_credit")));
    }

    private Object credit(Request request) {
        AccountApi.User user = AccountApi.user(request.get("txtuid"));
        return user == null ? Json.fail("User not found")
                : Json.ok("").with("responseData", Json.of("credit", String.valueOf(balance(user.id))));
    }

    /** What is left to pay of the amount after the credit, and what is left of the credit. */
    private Object verifyCredit(Request request) {
        AccountApi.User user = AccountApi.user(request.get("user_id"));
        long amount = cents(request.get("amount"));
        if (user == null || amount <= 0) {
            return Json.fail("Please send the user and the amount");
        }
        long credit = balance(user.id);
        if (credit == 0) {
            return Json.fail("You don't have any credit");
        }
        long used = Math.min(credit, amount);
        HOLDS.put(user.id, used);
        return Json.ok("Credit applied").with("responseData", Json.of("totalamount", String.valueOf(amount - used),
                "totalcredit", String.valueOf(credit - used)));
    }

    private Object cancelCredit(Request request) {
        AccountApi.User user = AccountApi.user(request.get("user_id"));
        if (user == null) {
            return Json.fail("User not found");
        }
        HOLDS.remove(user.id);
        return Json.ok("Credit removed").with("responseData", Json.of("totalcredit", String.valueOf(balance(user.id))));
    }

    private Object applyCoupon(Request request) {
        Map<String, Object> coupon = coupon(request.get("couponid"));
        long amount = cents(request.get("amount"));
        if (coupon == null) {
            return Json.fail("This promo code is not valid");
        }
        if (amount <= 0) {
            return Json.fail("Please send the amount");
        }
        return Json.ok("Promo code applied").with("amount_after_discount",
                amount - Math.round(amount * cents(coupon.get("percent_off")) / 100.0));
    }

    /** The seed's coupon of that code, or null. */
    @SuppressWarnings("unchecked")
    private static Map<String, Object> coupon(String code) {
        for (Map<String, Object> coupon : (List<Map<String, Object>>) seed.get("coupons")) {
            if (String.valueOf(coupon.get("code")).equalsIgnoreCase(code.trim())) {
                return coupon;
            }
        }
        return null;
    }

    /** A valid card as a new customer; a saved card too when want_save is "1". */
    private Object newCustomer(Request request) {
        AccountApi.User user = AccountApi.user(request.get("user_id"));
        String number = request.get("card_number").replaceAll("\\s", "");
        int month = (int) cents(request.get("exp_month"));
        int year = request.get("exp_year").matches("\\d{4}") ? Integer.parseInt(request.get("exp_year")) : 0;
        if (user == null) {
            return Json.fail("User not found");
        }
        if (!luhn(number)) {
            return Json.fail("Your card number is incorrect.");
        }
        if (month < 1 || month > 12) {
            return Json.fail("Month Not Valid !!!");
        }
        if (year < YearMonth.now().getYear()) {
            return Json.fail("Your card's expiration year is invalid.");
        }
        if (YearMonth.of(year, month).isBefore(YearMonth.now())) {
            return Json.fail("Your card has expired.");
        }
        Customer customer = new Customer();
        customer.id = "cus_" + (++ids);
        customer.cardId = "card_" + ids;
        customer.userId = user.id;
        customer.brand = "Unknown";
        for (String[] brand : BRANDS) {
            if (number.matches("(" + brand[0] + ").*")) {
                customer.brand = brand[1];
                break;
            }
        }
        customer.last4 = number.substring(number.length() - 4);
        customer.expMonth = request.get("exp_month");
        customer.expYear = request.get("exp_year");
        customer.email = request.fields.getOrDefault("email", user.email);
        customer.phone = request.get("phone");
        customer.address1 = request.get("address1");
        customer.address2 = request.get("address2");
        customer.city = request.get("city");
        customer.state = request.get("state");
        customer.zip = request.get("zip");
        customer.country = request.get("country");
        customer.saved = request.get("want_save").equals("1");
        customer.date = Letters.now();
        CUSTOMERS.put(customer.id, customer);
        return Json.ok("Customer created").with("stripe_customer_id", customer.id);
    }

    private static boolean luhn(String number) {
        if (!number.matches("\\d{12,19}")) {
            return false;
        }
        int sum = 0;
        for (int i = 0; i < number.length(); i++) {
            int digit = number.charAt(number.length() - 1 - i) - '0';
            sum += i % 2 == 0 ? digit : digit * 2 > 9 ? digit * 2 - 9 : digit * 2;
        }
        return sum % 10 == 0;
    }

    /** The user's saved cards, the number as its last four digits. */
    private Object savedCards(Request request) {
        String userId = request.fields.getOrDefault("txtuserid", request.get("user_id"));
        List<Json> cards = new ArrayList<>();
        for (Customer c : CUSTOMERS.values()) {
            if (c.saved && c.userId.equals(userId)) {
                cards.add(Json.of("city", c.city, "country", c.country, "state", c.state, "addressline1", c.address1,
                        "addressline2", c.address2, "postalcode", c.zip, "email_id", c.email, "phone", c.phone,
                        "brand", c.brand, "exp_month", c.expMonth, "exp_year", c.expYear, "card_number", c.last4,
                        "wallet", "", "stripe_customer_id", c.id, "payment_type", "card", "card_id", c.cardId,
                        "user_id", c.userId, "date", String.valueOf(c.date)));
            }
        }
        return cards.isEmpty() ? Json.fail("none card exist") : Json.ok("").with("data", cards);
    }

    /** Forgets the user's saved card of that customer (and card_id, when sent). */
    private Object deleteCard(Request request) {
        Customer customer = CUSTOMERS.get(request.get("stripe_customer_id"));
        if (customer == null || !customer.saved || !customer.userId.equals(request.get("user_id"))
                || request.fields.containsKey("card_id") && !customer.cardId.equals(request.get("card_id"))) {
            return Json.fail("Card not found");
        }
        customer.saved = false;
        return Json.ok("Card deleted");
    }

    /** The user's customer of that id, or null. */
    private static Customer customer(Request request) {
        Customer customer = CUSTOMERS.get(request.get("stripe_customer_id"));
        return customer != null && customer.userId.equals(request.get("user_id")) ? customer : null;
    }

    /** A charge of the amount, at least 50 cents (the credit verify_credit set against it is used up with it). */
    private Object charge(Request request) {
        long amount = cents(request.get("amount"));
        if (customer(request) == null || amount <= 0
                || request.fields.containsKey("couponcode") && coupon(request.get("couponcode")) == null) {
            return Json.fail("Please send a customer of the user, a valid promo code and the amount");
        }
        if (amount < 50) {
            return Json.fail("Amount must be at least $0.50 usd");
        }
        if (!StandInServer.paid()) {
            return Json.fail("Your card was declined.");
        }
        Charge charge = new Charge();
        charge.id = "ch_" + (++ids);
        charge.userId = request.get("user_id");
        charge.cents = amount;
        CHARGES.put(charge.id, charge);
        Letters.pay(charge.id, amount);
        if (request.fields.containsKey("used_credit") && HOLDS.containsKey(charge.userId)) {
            CREDITS.put(charge.userId, balance(charge.userId) - HOLDS.remove(charge.userId));
        }
        return Json.ok("Payment successful").with("stripe_object", "charge").with("stripe_object_id", charge.id);
    }

    /** Refunds a charge: all of it (refund_all) or the amount; its letters record the refund. */
    private Object refund(Request request) {
        Charge charge = CHARGES.get(request.get("charge_id"));
        if (charge == null || charge.refunded || !charge.userId.equals(request.get("user_id"))) {
            return Json.fail("Charge not found");
        }
        if (!StandInServer.paid()) {
            return Json.fail("The refund was declined.");
        }
        long cents = request.get("refund_all").equals("true") ? charge.cents : Math.min(cents(request.get("amount")), charge.cents);
        charge.refunded = true;
        for (Letters.Letter letter : Letters.LETTERS.values()) {
            if (charge.id.equals(letter.paymentId)) {
                letter.refund = cents;
            }
        }
        return Json.ok("Refunded").with("refund_id", "re_" + (++ids)).with("refund_amount", String.valueOf(cents));
    }

    /** firstsubscribed: the user never had a plan. */
    private Object firstSubscription(Request request) {
        AccountApi.User user = AccountApi.user(request.get("txtuserid"));
        if (user == null) {
            return Json.fail("User not found");
        }
        return Json.ok("").with("firstsubscribed", SUBSCRIPTIONS.values().stream().noneMatch(s -> s.userId.equals(user.id)));
    }

    @SuppressWarnings("unchecked")
    private static List<Json> plans() {
        List<Json> list = new ArrayList<>();
        for (Map<String, Object> plan : (List<Map<String, Object>>) seed.get("plans")) {
            long emails = cents(plan.get("emails"));
            list.add(Json.of("id", plan.get("id"), "amount", plan.get("amount"), "interval", plan.get("interval"),
                    "interval_count", plan.get("interval_count"), "name", plan.get("name"),
                    "metadata", Json.of("initial", emails, "used", 0L, "bonus", 0L, "total", emails)));
        }
        return list;
    }

    /** A plan for the customer's user, active at once. */
    private Object subscribe(Request request) {
        Json plan = null;
        for (Json candidate : plans()) {
            plan = candidate.get("id").equals(request.get("plan_id")) ? candidate : plan;
        }
        if (plan == null || customer(request) == null
                || request.fields.containsKey("couponcode") && coupon(request.get("couponcode")) == null) {
            return Json.fail("Please send a plan, a customer of the user and a valid promo code");
        }
        if (!StandInServer.paid()) {
            return Json.fail("Your card was declined.");
        }
        Subscription subscription = new Subscription();
        subscription.id = "sub_" + (++ids);
        subscription.userId = request.get("user_id");
        subscription.plan = plan;
        subscription.created = Letters.now();
        subscription.total = cents(((Map<?, ?>) plan.get("metadata")).get("total"));
        SUBSCRIPTIONS.put(subscription.id, subscription);
        Letters.pay(subscription.id, null);
        return Json.ok("Subscription created").with("data", Json.of("stripe_subscription_id", subscription.id));
    }

    private Object subscriptions(Request request) {
        AccountApi.User user = AccountApi.byEmail(request.get("email"));
        if (user == null) {
            return Json.fail("User not found");
        }
        List<Json> list = new ArrayList<>();
        for (Subscription s : SUBSCRIPTIONS.values()) {
            if (s.userId.equals(user.id)) {
                list.add(Json.of("subscription", s.id, "status", s.status, "id", s.plan.get("id"),
                        "amount", s.plan.get("amount"), "created", s.created, "interval", s.plan.get("interval"),
                        "interval_count", s.plan.get("interval_count"), "name", s.plan.get("name"),
                        "metadata", Json.of("initial", s.total, "used", s.used, "bonus", 0L, "total", s.total)));
            }
        }
        return Json.ok("").with("data", Json.of("list", list));
    }

    /** The plan's used count as the metadata sends it: never less than before, nor more than its total. */
    private Object updateSubscription(Request request) {
        Subscription subscription = SUBSCRIPTIONS.get(request.get("stripe_subscription_id"));
        long used;
        try {
            used = cents(Json.object(request.get("json_metadata")).get("used"));
        } catch (RuntimeException e) {
            used = -1;
        }
        if (subscription == null || !subscription.userId.equals(request.get("txtuserid")) || !subscription.status.equals("active")) {
            return Json.fail("Subscription not found");
        }
        if (used < subscription.used || used > subscription.total) {
            return Json.fail("This plan has " + (subscription.total - subscription.used) + " emails left");
        }
        subscription.used = used;
        return Json.ok("Subscription updated");
    }

    /** A whole number such as "300", "300.0" or 300; -1 when it is none. */
    private static long cents(Object value) {
        try {
            return Math.round(Double.parseDouble(String.valueOf(value).trim()));
        } catch (NumberFormatException e) {
            return -1;
        }
    }
}
