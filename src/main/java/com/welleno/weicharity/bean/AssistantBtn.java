package com.welleno.weicharity.bean;

/**
 * One button of the assistant grid: its label and its icon resource id.
 */
public class AssistantBtn {
    private String text;
    private int icon;

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public int getIcon() {
        return icon;
    }

    public void setIcon(int icon) {
        this.icon = icon;
    }
}
