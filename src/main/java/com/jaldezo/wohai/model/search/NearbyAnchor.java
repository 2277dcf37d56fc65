package com.jaldezo.wohai.model.search;

/**
 * 附近 / 搜索结果中的主播，字段与 Anchors 相同。
 */
public class NearbyAnchor extends Anchors {
}
