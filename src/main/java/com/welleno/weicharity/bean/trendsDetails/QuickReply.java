/*
 * Wraps one String, null until setValue; there is no other state or logic.
 */
package com.welleno.weicharity.bean.trendsDetails;

/**
 * One canned reply text.
 */
public class QuickReply {
    private String value;

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
