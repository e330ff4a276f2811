/*
 * Mutable data holder for one flipper line with a getter and setter per field and no checks.
 */
package com.welleno.weicharity.bean;

/**
 * One line of the home flipper. type is the user type, 0 person to 3 government, 4 other.
 */
public class Carousels {
    private String userName;
    private String fullUserName;
    private String content;
    /**
     * type is a boxed Integer and can be null, so a switch or unboxing on it must handle null
     * first.
     */
    private Integer type;

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getFullUserName() {
        return fullUserName;
    }

    public void setFullUserName(String fullUserName) {
        this.fullUserName = fullUserName;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public Integer getType() {
        return type;
    }

    public void setType(Integer type) {
        this.type = type;
    }
}
