package com.welleno.weicharity.bean;

/**
 * One uploaded picture: the name the server saved it under.
 */
public class PicInfo {
    private String saveName;

    public String getSaveName() {
        return saveName;
    }

    public void setSaveName(String saveName) {
        this.saveName = saveName;
    }
}
