/*
 * Holds one step of a withdrawal (title, content, time text and a state code) as a plain bean with
 * no logic.
 */
package com.welleno.weicharity.bean;

/**
 * One step of a withdrawal. state 0 submitted, 1 failed, 2 passed.
 */
public class WithDraw {
    private String title;
    private String content;
    private String createTimeStr;
    /**
     * An Integer, so a switch on it unboxes and throws on null. Values outside 0 to 2 are stored
     * without complaint.
     */
    private Integer state;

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

    public Integer getState() {
        return state;
    }

    public void setState(Integer state) {
        this.state = state;
    }
}
