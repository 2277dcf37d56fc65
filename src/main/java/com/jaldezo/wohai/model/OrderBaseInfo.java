package com.jaldezo.wohai.model;

/**
 * Declares no fields or methods, so an instance carries no order data.
 */
public class OrderBaseInfo {
}
