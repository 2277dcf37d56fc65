/*
 * Plain data holder pairing a position bg with the list of ChineseWords candidates for it.
 */
package com.jaldezo.wohai.model.voice;

import java.util.ArrayList;

public class VoiceWord {

	/**
	 * 第幾个拼音
	 */
	public int bg;
	
	/**
	 * 每个拼音的汉字结果.
	 */
	public ArrayList<ChineseWords> cw;
}
