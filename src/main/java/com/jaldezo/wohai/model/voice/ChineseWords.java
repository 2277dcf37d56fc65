/*
 * Plain data holder for one text candidate, kept in w.
 */
package com.jaldezo.wohai.model.voice;

public class ChineseWords {
	
	/**
	 * 单字或词语
	 */
	public String w;
	
}
