// Stand-in for the chat service: records the customer-service chat it is asked to open, opens nothing.
package io.rong.imkit;

import android.content.Context;

public final class RongIM {

    private static final RongIM INSTANCE = new RongIM();

    private String customerServiceId;
    private String title;

    private RongIM() {
    }

    public static RongIM getInstance() {
        return INSTANCE;
    }

    public void startCustomerServiceChat(Context context, String customerServiceId, String title) {
        this.customerServiceId = customerServiceId;
        this.title = title;
    }

    /** The customer-service id of the last chat asked for, or null. */
    public String getCustomerServiceId() {
        return customerServiceId;
    }

    /** The title of the last chat asked for, or null. */
    public String getTitle() {
        return title;
    }
}
