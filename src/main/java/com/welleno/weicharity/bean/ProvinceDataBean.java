package com.welleno.weicharity.bean;

/**
 * One province, city or area of the picker data: its name and its code.
 */
public class ProvinceDataBean {
    private String text;
    private String value;

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    /** The name the region pickers show. */
    public String getPickerViewText() {
        return text;
    }

    @Override
    public String toString() {
        return text;
    }
}
