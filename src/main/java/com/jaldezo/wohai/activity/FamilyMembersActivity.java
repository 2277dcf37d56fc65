package com.jaldezo.wohai.activity;

// TEMP stub until FamilyMembersActivity lands on main.
public class FamilyMembersActivity extends android.app.Activity {
}
