package com.jaldezo.wohai.model;

/**
 * 加入家族的申请。
 */
public class FamilyApply {

    /** 申请人（申请列表的一行）。 */
    public static class ApplyMember {
        /**
         * Same shape as FamilyMembers.Members, without score or location. All fields are
         * read-only.
         */
        private long uid;
        private String avatar;
        private String nickName;
        private int userType;//0-主播

        public long getUid() {
            return uid;
        }

        public String getAvatar() {
            return avatar;
        }

        public String getNickName() {
            return nickName;
        }

        public int getUserType() {
            return userType;
        }
    }
}
