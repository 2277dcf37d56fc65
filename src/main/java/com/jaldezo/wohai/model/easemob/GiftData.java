/*
 * Mutable value object for one gift: id, name, image URL, price, unit and count, each with a plain
 * getter and setter. The static factory fills it from a Present and is the only place any value is
 * taken from another object.
 */
package com.jaldezo.wohai.model.easemob;

import com.jaldezo.wohai.model.Present;

public class GiftData {
	private long gid;
	private String name;
	private int number;
	private String pngurl;
	private int price;
	private String unit;
	
	public void setGid(long gid) {
		this.gid = gid;
	}
	public void setName(String name) {
		this.name = name;
	}
	public void setNumber(int number) {
		this.number = number;
	}
	public void setPngurl(String pngurl) {
		this.pngurl = pngurl;
	}
	public void setPrice(int price) {
		this.price = price;
	}
	public void setUnit(String unit) {
		this.unit = unit;
	}
	public long getGid() {
		return gid;
	}
	public String getName() {
		return name;
	}
	public int getNumber() {
		return number;
	}
	public String getPngurl() {
		return pngurl;
	}
	public int getPrice() {
		return price;
	}
	public String getUnit() {
		return unit;
	}
	
	/**
	 * Copies gid, name, pngurl, price and unit from present and stores count as number without
	 * checks, so a zero or negative count passes through; a null present throws
	 * NullPointerException at the first getter call.
	 */
	public static GiftData createDataFromPresent(Present present, int count){
		GiftData data = new GiftData();
		data.setNumber(count);
		data.setUnit(present.getUnit());
		data.setName(present.getName());
		data.setPngurl(present.getPngurl());
		data.setGid(present.getGid());
		data.setPrice(present.getPrice());
		return data;
	}
	
}
