/*
 * Holds one gift entry: image addresses, text, type, price and int flags, plus a local checked
 * mark and a count. The long gid is the real key, and the String id accessors are derived from it.
 * getUrl and setUrl are second names for pngurl.
 */
package com.jaldezo.wohai.model;

/**
 * 礼物基类，注意！！！id用来表示gid
 */
public class Present {
    private String anGive;//动图 IP
    private String description;//描述
    private String name;//礼物名字
    private String unit;//单位
    private String pngurl;//静态图 IP

    private int type;//礼物类型
    private long gid;//礼物 ID

    private int price;//单价


    private boolean  checked;//本地使用 标记

    /**
     * This field is written only by setId, and toString is its only reader.
     */
    private String id;
    /**
     * Read and written through getCount and setCount, not through a numbers accessor.
     */
    private long numbers;

    public long getCount() {
        return numbers;
    }

    public void setCount(long count) {
        this.numbers = count;
    }

    /**
     * Builds the id from gid each time: a gid of 12 returns "12", whatever the id field holds.
     */
    public String getId() {
        return gid+"";
    }

    /**
     * Ignores its argument and stores gid as text: with gid 12, setId("99") stores "12". A later
     * setGid(7) does not update the stored field.
     */
    public void setId(String id) {
        this.id = gid+"";
    }

    private int enables;


    private int userGive;

    public Present() {
    }

    public String getAnGive() {
        return anGive;
    }

    public void setAnGive(String anGive) {
        this.anGive = anGive;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }


    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getUnit() {
        return unit;
    }

    public void setUnit(String unit) {
        this.unit = unit;
    }

    /**
     * Returns the same pngurl that getPngurl returns.
     */
    public String getUrl() {
        return pngurl;
    }

    public String getPngurl() {
        return pngurl;
    }

    public void setPngurl(String pngurl) {
        this.pngurl = pngurl;
    }

    public void setUrl(String url) {
        this.pngurl = url;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getUserGive() {
        return userGive;
    }

    public void setUserGive(int userGive) {
        this.userGive = userGive;
    }

    public long getGid() {
        return gid;
    }

    public void setGid(long gid) {
        this.gid = gid;
    }

    public int getEnables() {
        return enables;
    }

    public void setEnables(int enables) {
        this.enables = enables;
    }

    public int getPrice() {
        return price;
    }

    public void setPrice(int price) {
        this.price = price;
    }

    @Override
    public String toString() {
        // Prints the stored id field, not getId(), so it shows null until setId runs and can lag
        // behind a later setGid.
        return "Present{" +
                "anGive='" + anGive + '\'' +
                ", description='" + description + '\'' +
                ", name='" + name + '\'' +
                ", unit='" + unit + '\'' +
                ", pngurl='" + pngurl + '\'' +
                ", checked=" + checked +
                ", type=" + type +
                ", userGive=" + userGive +
                ", gid=" + gid +
                ", enables=" + enables +
                ", price=" + price +
                ", count=" + numbers +
                ", id='" + id + '\'' +
                '}';
    }
}
