package com.jaldezo.wohai.fragment.family;

/**
 * 家族成员（成员列表接口的一行）。
 */
public class FamilyMembers {

    /**
     * Only getters, so every field comes from the member list answer. The shape matches
     * FamilyApply.ApplyMember, plus score and location.
     */
    public static class Members {
        private long uid;
        private String nickName;
        private String avatar;
        private int userType;//0-主播
        private double score;
        private double latitude;
        private double longitude;

        public long getUid() {
            return uid;
        }

        public String getNickName() {
            return nickName;
        }

        public String getAvatar() {
            return avatar;
        }

        public int getUserType() {
            return userType;
        }

        public double getScore() {
            return score;
        }

        public double getLatitude() {
            return latitude;
        }

        public double getLongitude() {
            return longitude;
        }
    }
}
