/*
 * Holds a card's last four digits and its expiry month and year as public fields of an ApiElement.
 */
package com.ralrevik.android.wink.api.winkmicroapi.cashier;

import com.ralrevik.android.wink.api.ApiElement;

public class CreditCardInfo extends ApiElement {

    public String cc_last_4_digits;

    public Integer expiration_month;

    public Integer expiration_year;
}
