/*
 * Plain bean for one entry. Thanks to the initializer, getPicUrls returns a list rather than null
 * unless setPicUrls(null) was called, and it returns the live list, so adding to it changes this
 * object. isVideo is a boxed Integer that may be null; isVideo == 1 would then throw
 * NullPointerException while unboxing.
 */
package com.welleno.weicharity.bean.trendsDetails;

import java.util.ArrayList;

/**
 * One progress or money entry of an activity. isVideo 1 means picUrls holds a video URL.
 * picUrls starts empty.
 */
public class ProgressPrice {
    private String content;
    private String createTimeStr;
    private Integer isVideo;
    private ArrayList<String> picUrls = new ArrayList<>();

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

    public Integer getIsVideo() {
        return isVideo;
    }

    public void setIsVideo(Integer isVideo) {
        this.isVideo = isVideo;
    }

    public ArrayList<String> getPicUrls() {
        return picUrls;
    }

    public void setPicUrls(ArrayList<String> picUrls) {
        this.picUrls = picUrls;
    }
}
