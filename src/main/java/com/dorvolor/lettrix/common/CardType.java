package com.dorvolor.lettrix.common;

import com.dorvolor.lettrix.R;

/**
 * The picture shown beside a saved card for its brand, as the payment service names it ("Visa",
 * "MasterCard", "American Express", "Discover", "JCB", "Diners Club", "UnionPay").
 */
public class CardType {

    /**
     * Case, spaces and other marks in the brand are ignored; an unknown or missing brand gets
     * card_unknown.
     */
    public static int getCardImageByType(String brand) {
        switch (String.valueOf(brand).toLowerCase().replaceAll("[^a-z]", "")) {
            case "visa":
                return R.drawable.card_visa;
            case "mastercard":
                return R.drawable.card_mastercard;
            case "americanexpress":
            case "amex":
                return R.drawable.card_amex;
            case "discover":
                return R.drawable.card_discover;
            case "jcb":
                return R.drawable.card_jcb;
            case "dinersclub":
            case "diners":
                return R.drawable.card_diners;
            case "unionpay":
                return R.drawable.card_unionpay;
            default:
                return R.drawable.card_unknown;
        }
    }
}
