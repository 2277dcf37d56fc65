/*
 * Callback interface that receives a confirmed score as an int array.
 */
package com.jaldezo.wohai.listener;

public interface ScoreListener {
    void onScoreConfirmed(int[] score);
}
