package com.dorvolor.lettrix.model;

/**
 * A plan, either one on sale or one the user holds. amount is in cents; metadata is the held plan's
 * counts as JSON text ({"initial","used","bonus","total"}), also kept one by one.
 */
public class SubscriptionBean {
    private String id, subscription_id, name, status, amount, interval, interval_count, metadata,
            initial, used, bonus, total, from_screen;
    private boolean radioSelected;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getSubscription_id() {
        return subscription_id;
    }

    public void setSubscription_id(String subscription_id) {
        this.subscription_id = subscription_id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public String getInterval() {
        return interval;
    }

    public void setInterval(String interval) {
        this.interval = interval;
    }

    public String getInterval_count() {
        return interval_count;
    }

    public void setInterval_count(String interval_count) {
        this.interval_count = interval_count;
    }

    public String getMetadata() {
        return metadata;
    }

    public void setMetadata(String metadata) {
        this.metadata = metadata;
    }

    public void setInitial(String initial) {
        this.initial = initial;
    }

    public void setUsed(String used) {
        this.used = used;
    }

    public void setBonus(String bonus) {
        this.bonus = bonus;
    }

    public String getTotal() {
        return total;
    }

    public void setTotal(String total) {
        this.total = total;
    }

    public String getFrom_screen() {
        return from_screen;
    }

    public void setFrom_screen(String from_screen) {
        this.from_screen = from_screen;
    }

    public boolean isRadioSelected() {
        return radioSelected;
    }

    public void setRadioSelected(boolean radioSelected) {
        this.radioSelected = radioSelected;
    }

    /**
     * The emails the plan still allows: its total less those used. Both come from the plan's
     * metadata, so a plan without metadata has no count and this throws NumberFormatException.
     */
    public String getRemain_email_count() {
        return String.valueOf(Integer.parseInt(total) - Integer.parseInt(used));
    }
}
