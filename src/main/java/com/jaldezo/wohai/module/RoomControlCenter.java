/*
 * Declares an empty public class with no fields or methods.
 */
package com.jaldezo.wohai.module;

public class RoomControlCenter {
}
