/*
 * Plain data holder for one recognized sentence: its index, last-sentence flag, start offset and
 * list of word entries.
 */
package com.jaldezo.wohai.model.voice;

import java.util.ArrayList;

public class VoiceModel {
	
	/**
	 * 是否最后一句
	 */
	public boolean ls;
	
	/**
	 * 第几句
	 */
	public int sn;

	/**
	 * 每句的开始偏移
	 */
	public int bg;
	
	/**
	 * 一个词或一个字为单位
	 */
	public ArrayList<VoiceWord> ws;
}
