package com.jaldezo.wohai.fragment.family;

/**
 * 申请加入家族的请求体。
 */
public class Applyer {
    /**
     * Only setters: the object is filled and then sent as the request body.
     */
    private String content;
    private long uid;
    private long familyId;

    public void setContent(String content) {
        this.content = content;
    }

    public void setUid(long uid) {
        this.uid = uid;
    }

    public void setFamilyId(long familyId) {
        this.familyId = familyId;
    }
}
