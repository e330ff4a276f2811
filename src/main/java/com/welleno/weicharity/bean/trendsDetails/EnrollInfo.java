/*
 * Holds three strings (name, phone and content) as a plain bean with no checks; each stays null
 * until its setter runs.
 */
package com.welleno.weicharity.bean.trendsDetails;

/**
 * The caller's own enrolment details, used to prefill forms.
 */
public class EnrollInfo {
    private String name;
    private String phone;
    private String content;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
