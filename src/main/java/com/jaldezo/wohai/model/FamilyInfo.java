/*
 * Pairs an int role with a nested FamilyInfoEntity record. The entity repeats the fields of
 * Family, adds createTime, and uses long for familyAdmin and familyLeader. Both levels are plain
 * accessor holders with no checks.
 */
package com.jaldezo.wohai.model;

public class FamilyInfo {

    /**
     * Returned as the stored object, so changes made through getFamilyInfo are seen by anyone
     * holding this FamilyInfo; null until assigned.
     */
    private FamilyInfoEntity familyInfo;
    /**
     * Any int is accepted, with no range check; the default is 0.
     */
    private int role;

    public FamilyInfoEntity getFamilyInfo() {
        return familyInfo;
    }

    public void setFamilyInfo(FamilyInfoEntity familyInfo) {
        this.familyInfo = familyInfo;
    }

    public int getRole() {
        return role;
    }

    public void setRole(int role) {
        this.role = role;
    }

    /**
     * Static nested class, so an entity can be created and used without any FamilyInfo instance.
     */
    public static class FamilyInfoEntity {

        /**
         * The field is long, but its setter takes an int.
         */
        private long familyAdmin;
        private long createTime;
        private int enabled;
        private long familyLeader;
        private long id;
        private String familyCover;
        private int familyMaxNum;
        private int familyMaxAdmin;
        private int familyNum;
        private String familyName;
        private String medalImg;
        private long familyOwner;

        public long getCreateTime() {
            return createTime;
        }

        public void setCreateTime(long createTime) {
            this.createTime = createTime;
        }

        public int getEnabled() {
            return enabled;
        }

        public void setEnabled(int enabled) {
            this.enabled = enabled;
        }

        public long getFamilyAdmin() {
            return familyAdmin;
        }

        /**
         * The int argument is widened to long, so values beyond the int range can't be set this
         * way, even though getFamilyAdmin returns a long.
         */
        public void setFamilyAdmin(int familyAdmin) {
            this.familyAdmin = familyAdmin;
        }

        public String getFamilyCover() {
            return familyCover;
        }

        public void setFamilyCover(String familyCover) {
            this.familyCover = familyCover;
        }

        public long getFamilyLeader() {
            return familyLeader;
        }

        public void setFamilyLeader(long familyLeader) {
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
}
