package com.jaldezo.wohai.model;

import com.zaltedex.smc.vo.OrderInfo;

/**
 * 交给盛付通支付页面的订单信息
 */
public class MyOrderInfo extends OrderInfo {
}
