/*
 * Holds one record's title, content, formatted creation time and state, with accessors that pass
 * values through.
 */
package com.welleno.weicharity.bean;

/**
 * One certification record. state 0 submitted, 1 failed, 2 passed.
 */
public class IdentifyInfo {
    private String title;
    private String content;
    private String createTimeStr;
    /**
     * A primitive int, so an unset state reads 0, the same as a stored 0, and no range check
     * limits the value.
     */
    private int state;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getCreateTimeStr() {
        return createTimeStr;
    }

    public void setCreateTimeStr(String createTimeStr) {
        this.createTimeStr = createTimeStr;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }
}
