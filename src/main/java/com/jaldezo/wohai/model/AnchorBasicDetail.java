package com.jaldezo.wohai.model;

// TEMP stub until the real class lands on main.
public class AnchorBasicDetail {
}
