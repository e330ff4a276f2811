package com.welleno.weicharity.bean;

/**
 * One organisation or rule. last marks the final row of an edited list and starts false.
 */
public class RulesInfo {
    private String name;
    private String authenName;
    private boolean last;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAuthenName() {
        return authenName;
    }

    public void setAuthenName(String authenName) {
        this.authenName = authenName;
    }

    public boolean isLast() {
        return last;
    }

    public boolean getLast() {
        return last;
    }

    public void setLast(boolean last) {
        this.last = last;
    }
}
