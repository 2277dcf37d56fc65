/*
 * Empty class with no fields or methods, usable only as a type.
 */
package com.jaldezo.wohai.model;

public class TreasureListOldItem {
}
