/*
 * Holds a family record: int counts and limits, cover and medal image strings, a name, and long
 * owner and id values. Every field has a plain getter and setter with no validation.
 */
package com.jaldezo.wohai.model;

public class Family {

    /**
     * enabled is an int, not a boolean, and defaults to 0 when never set.
     */
    private int enabled;
    /**
     * familyAdmin and familyLeader are int here, while FamilyInfo.FamilyInfoEntity stores them as
     * long. Copying a value from the entity into this class needs a cast that keeps only the low
     * 32 bits.
     */
    private int familyAdmin;
    private String familyCover;
    private int familyLeader;
    /**
     * No check ties familyMaxAdmin to any admin count, and any int is accepted.
     */
    private int familyMaxAdmin;
    /**
     * Nothing ties familyNum to familyMaxNum, so the setters accept values above the maximum or
     * below zero.
     */
    private int familyMaxNum;
    private String familyName;
    private int familyNum;
    private long familyOwner;
    /**
     * The id is a long, unlike the int counts around it.
     */
    private long id;
    private String medalImg;

    public int getEnabled() {
        return enabled;
    }

    public void setEnabled(int enabled) {
        this.enabled = enabled;
    }

    public int getFamilyAdmin() {
        return familyAdmin;
    }

    public void setFamilyAdmin(int familyAdmin) {
        this.familyAdmin = familyAdmin;
    }

    public String getFamilyCover() {
        return familyCover;
    }

    public void setFamilyCover(String familyCover) {
        this.familyCover = familyCover;
    }

    public int getFamilyLeader() {
        return familyLeader;
    }

    public void setFamilyLeader(int familyLeader) {
        this.familyLeader = familyLeader;
    }

    public int getFamilyMaxAdmin() {
        return familyMaxAdmin;
    }

    public void setFamilyMaxAdmin(int familyMaxAdmin) {
        this.familyMaxAdmin = familyMaxAdmin;
    }

    public int getFamilyMaxNum() {
        return familyMaxNum;
    }

    public void setFamilyMaxNum(int familyMaxNum) {
        this.familyMaxNum = familyMaxNum;
    }

    public String getFamilyName() {
        return familyName;
    }

    public void setFamilyName(String familyName) {
        this.familyName = familyName;
    }

    public int getFamilyNum() {
        return familyNum;
    }

    public void setFamilyNum(int familyNum) {
        this.familyNum = familyNum;
    }

    public long getFamilyOwner() {
        return familyOwner;
    }

    public void setFamilyOwner(long familyOwner) {
        this.familyOwner = familyOwner;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getMedalImg() {
        return medalImg;
    }

    public void setMedalImg(String medalImg) {
        this.medalImg = medalImg;
    }
}
