/*
 * Serializable message of a type code plus a nested DataEntity carrying an id and a count.
 */
package com.jaldezo.wohai.model.mqtt;

import java.io.Serializable;

/**
 * 礼物数量信息
 */
public class GiftBoxCount implements Serializable {
	private int type;
	private DataEntity data;
	
	public void setType(int type) {
		this.type = type;
	}
	
	public void setData(DataEntity data) {
		this.data = data;
	}
	
	public int getType() {
		return type;
	}
	
	public DataEntity getData() {
		return data;
	}
	
	/**
	 * Must also implement Serializable, because the outer object holds it as a field and
	 * serializing a GiftBoxCount with data set would otherwise throw NotSerializableException.
	 */
	public static class DataEntity implements Serializable{
		private long aid;
		private int number;
		
		public void setAid(long aid) {
			this.aid = aid;
		}
		
		public void setNumber(int number) {
			this.number = number;
		}
		
		public long getAid() {
			return aid;
		}
		
		public int getNumber() {
			return number;
		}
	}
}
