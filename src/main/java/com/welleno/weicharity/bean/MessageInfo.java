/*
 * Holds one notice: a numeric id, a referenced id, a title, a formatted creation time and content,
 * with accessors that pass values through.
 */
package com.welleno.weicharity.bean;

/**
 * One notice of the message list.
 */
public class MessageInfo {
    private Integer id;
    /**
     * A boxed Integer like id, so it is null when not set, and unboxing it to int then throws
     * NullPointerException.
     */
    private Integer referId;
    private String title;
    private String createTimeStr;
    private String content;

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public Integer getReferId() {
        return referId;
    }

    public void setReferId(Integer referId) {
        this.referId = referId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getCreateTimeStr() {
        return createTimeStr;
    }

    public void setCreateTimeStr(String createTimeStr) {
        this.createTimeStr = createTimeStr;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
