/*
 * Holds ten string fields describing a payment card record (number, expiry month and year, card,
 * user and customer ids, email, a question and answer pair, and a date), each with a plain getter
 * and setter and no checks or conversion.
 */
package com.dorvolor.lettrix.model;

/**
 * No constructor is declared, so the implicit one leaves every field null until a setter runs.
 * Unlike the other two beans here, it implements neither Serializable nor Parcelable.
 */
public class CardBean {

    /**
     * Expiry month and year are kept as text exactly as set, so "07" and "7" stay distinct, and
     * any numeric comparison is left to the caller.
     */
    private String email_id,card_number,exp_month,exp_year,user_id,
                    card_id,answer,date,question,stripe_customer_id;

    public String getAnswer() {
        return answer;
    }

    public String getCard_id() {
        return card_id;
    }

    public String getCard_number() {
        return card_number;
    }

    public String getDate() {
        return date;
    }

    public String getEmail_id() {
        return email_id;
    }

    public String getExp_month() {
        return exp_month;
    }

    public String getExp_year() {
        return exp_year;
    }

    public String getQuestion() {
        return question;
    }

    public String getStripe_customer_id() {
        return stripe_customer_id;
    }

    public String getUser_id() {
        return user_id;
    }

    public void setAnswer(String answer) {
        this.answer = answer;
    }

    public void setCard_id(String card_id) {
        this.card_id = card_id;
    }

    public void setCard_number(String card_number) {
        this.card_number = card_number;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public void setEmail_id(String email_id) {
        this.email_id = email_id;
    }

    public void setExp_month(String exp_month) {
        this.exp_month = exp_month;
    }

    public void setExp_year(String exp_year) {
        this.exp_year = exp_year;
    }

    public void setQuestion(String question) {
        this.question = question;
    }

    public void setStripe_customer_id(String stripe_customer_id) {
        this.stripe_customer_id = stripe_customer_id;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }
}
