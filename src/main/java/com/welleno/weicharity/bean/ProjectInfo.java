/*
 * Holds one project or activity record as plain fields with getters and setters, keeping counts
 * and prices as strings in the form they are received. The two picture lists start out empty, not
 * null, unless a setter replaces them. isChecked defaults to false and changes only through
 * setChecked. getUserName is the only accessor that reshapes its value: it shortens long names for
 * display.
 */
package com.welleno.weicharity.bean;

import java.util.ArrayList;

public class ProjectInfo {
    /**
     * The Integer fields are boxed, so they can be null when a value is absent, and unboxing them
     * in a caller would then throw.
     */
    private Integer activityType;
    private String  activityTypeStr;
    private String createDate;
    /**
     * Counts and amounts are held as strings, so nothing here checks their format or does
     * arithmetic on them.
     */
    private String donCount;
    private Integer isHasDetail;
    private Integer joinType;
    private String  joinCount;
    private String  joinedCount;
    /**
     * Starts as an empty list, so getPics and getPics2 return non-null until a setter passes null.
     */
    private ArrayList<String> pics=new ArrayList<>();
    private ArrayList<String> pics2=new ArrayList<>();
    private String price;
    private String raisePrice;
    private Integer referId;
    private String title;
    private String userName;
    private String userPic;
    private String state;
    private String  supportPrice;
    private String supportTime;
    private Integer collectId;
    /**
     * Local selection state with no counterpart among the record's other fields; it starts false.
     */
    private boolean isChecked=false;

    public String getSupportTime() {
        return supportTime;

    }

    public void setSupportTime(String supportTime) {
        this.supportTime = supportTime;
    }

    public String getSupportPrice() {
        return supportPrice;
    }

    public void setSupportPrice(String supportPrice) {
        this.supportPrice = supportPrice;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public Integer getActivityType() {
        return activityType;
    }

    public void setActivityType(Integer activityType) {
        this.activityType = activityType;
    }

    public String getActivityTypeStr() {
        return activityTypeStr;
    }

    public void setActivityTypeStr(String activityTypeStr) {
        this.activityTypeStr = activityTypeStr;
    }

    public String getCreateDate() {
        return createDate;
    }

    public void setCreateDate(String createDate) {
        this.createDate = createDate;
    }

    public String getDonCount() {
        return donCount;
    }

    public void setDonCount(String donCount) {
        this.donCount = donCount;
    }

    public Integer getIsHasDetail() {
        return isHasDetail;
    }

    public void setIsHasDetail(Integer isHasDetail) {
        this.isHasDetail = isHasDetail;
    }

    public Integer getJoinType() {
        return joinType;
    }

    public void setJoinType(Integer joinType) {
        this.joinType = joinType;
    }

    public String getJoinCount() {
        return joinCount;
    }

    public void setJoinCount(String joinCount) {
        this.joinCount = joinCount;
    }

    public String getJoinedCount() {
        return joinedCount;
    }

    public void setJoinedCount(String joinedCount) {
        this.joinedCount = joinedCount;
    }

    public ArrayList<String> getPics() {
        return pics;
    }

    public void setPics(ArrayList<String> pics) {
        this.pics = pics;
    }

    public ArrayList<String> getPics2() {
        return pics2;
    }

    public void setPics2(ArrayList<String> pics2) {
        this.pics2 = pics2;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getRaisePrice() {
        return raisePrice;
    }

    public void setRaisePrice(String raisePrice) {
        this.raisePrice = raisePrice;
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

    public String getUserName() {
        // A name longer than 7 characters keeps its first 7 and gains "...": "abcdefghij" becomes
        // "abcdefg...". Names of 7 characters or fewer come back unchanged. A null name throws,
        // because length() is called without a check.
        return userName.length()>7?userName.substring(0,7)+"...":userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getUserPic() {
        return userPic;
    }

    public void setUserPic(String userPic) {
        this.userPic = userPic;
    }

    public Integer getCollectId() {
        return collectId;
    }

    public void setCollectId(Integer collectId) {
        this.collectId = collectId;
    }

    public boolean isChecked() {
        return isChecked;
    }

    public void setChecked(boolean checked) {
        isChecked = checked;
    }
}
