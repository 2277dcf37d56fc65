/*
 * Holds an in-memory map from string keys to cached objects, shared through a lazily created
 * singleton. Typed helpers create their holder on first write and store it under a fixed key so
 * later reads find it: a GiftCache for the video gift, an AccountCache for account data, and a
 * nested map of three anchor lists for the home screen. Reads return null or an empty list when
 * nothing was written yet.
 */
package com.jaldezo.wohai.utils;

import android.content.Context;

import com.jaldezo.wohai.model.Account;
import com.jaldezo.wohai.model.easemob.GiftData;
import com.jaldezo.wohai.model.search.NearbyAnchor;
import com.jaldezo.wohai.utils.cache.AccountCache;
import com.jaldezo.wohai.utils.cache.GiftCache;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CacheUtils {

    public static final String KEY_ACCOUNT_INFO = "account_info";
    public static final String KEY_HOME_ANCHORS = "home_anchors";
    public static final String KEY_VIDEO_GIFT = "video_gift";
    private static final String key_region_anchors = "region_anchors";
    private static final String key_nearby_anchors = "nearby_anchors";
    private static final String key_tag_anchors = "tag_anchors";

    private static CacheUtils mInstance;

    /**
     * Values have mixed types; each key must keep one type, because the helpers cast on read and a
     * wrong object put through putCache throws ClassCastException.
     */
    private HashMap<String, Object> mCacheMap = new HashMap<>();

    private CacheUtils() {}

    public static CacheUtils getInstance() {
        if (mInstance == null) {
            mInstance = new CacheUtils();
        }
        return mInstance;
    }

    /**
     * Reuses an existing GiftCache, so other state in it is kept and only the video present is
     * replaced.
     */
    public void setVideoGift(GiftData videoGift) {
        GiftCache giftCache = (GiftCache) mCacheMap.get(KEY_VIDEO_GIFT);
        if (giftCache == null) {
            giftCache = new GiftCache();
            putCache(KEY_VIDEO_GIFT, giftCache);
        }
        giftCache.setVideoPresent(videoGift);
    }

    public GiftData getVideoGift() {
        GiftData videoGift = null;
        // Returns null when no video gift was ever set in this process.
        if (mCacheMap.containsKey(KEY_VIDEO_GIFT)) {
            GiftCache giftCache = (GiftCache) mCacheMap.get(KEY_VIDEO_GIFT);
            videoGift = giftCache.getVideoPresent();
        }

        return videoGift;
    }


    public void putCache(String key, Object target) {
        mCacheMap.put(key, target);
    }

    public Object getDataFromCache(String key) {
        return mCacheMap.get(key);
    }

    /**
     * Delegates to the AccountCache with the given context; null until saveAccount has run at
     * least once in this process.
     */
    public Account getAccountInfo(Context context) {
        Account account = null;
        if (mCacheMap.get(KEY_ACCOUNT_INFO) != null) {
            AccountCache accountCache;
            accountCache = (AccountCache)mCacheMap.get(KEY_ACCOUNT_INFO);
            account = accountCache.getAccountInfo(context);
        }

        return account;
    }

    public void saveAccount(Account account, Context context) {
        AccountCache accountCache ;
        if (mCacheMap.get(KEY_ACCOUNT_INFO) == null) {
            // Stores the application context rather than the caller's, so the cache does not hold
            // an activity.
            accountCache = new AccountCache(context.getApplicationContext());
            putCache(KEY_ACCOUNT_INFO, accountCache);
        } else {
            accountCache = (AccountCache) mCacheMap.get(KEY_ACCOUNT_INFO);
        }
        accountCache.saveAccount(account, context);
    }

    /**
     * Same create-or-reuse path as the Account overload, but hands the raw string through to
     * AccountCache.
     */
    public void saveAccount(String accountJosn, Context context) {
        AccountCache accountCache ;
        if (mCacheMap.get(KEY_ACCOUNT_INFO) == null) {
            accountCache = new AccountCache(context.getApplicationContext());
            putCache(KEY_ACCOUNT_INFO, accountCache);
        } else {
            accountCache = (AccountCache) mCacheMap.get(KEY_ACCOUNT_INFO);
        }
        accountCache.saveAccount(accountJosn, context);
    }

    /**
     * Does nothing when no account was saved in this process; the AccountCache entry itself stays
     * in the map.
     */
    public void cleanAccount() {
        if(mCacheMap.get(KEY_ACCOUNT_INFO) != null) {
            AccountCache accountCache = (AccountCache) mCacheMap.get(KEY_ACCOUNT_INFO);
            accountCache.cleanAccountInfo();
        }
    }

    /**
     * Builds a new list on each call in fixed order: region, nearby, tag. Lists of 2, 0 and 3
     * anchors give 5 items. Missing or null parts are skipped, and duplicates across parts are
     * kept.
     */
    public List<NearbyAnchor> getHomeAnchorCache() {
        List<NearbyAnchor> anchorsList = new ArrayList<>();
        if (mCacheMap.containsKey(KEY_HOME_ANCHORS)) {
            Map<String, List<NearbyAnchor>> anchorCache;
            anchorCache = (Map<String, List<NearbyAnchor>>) mCacheMap.get(KEY_HOME_ANCHORS);
            List<NearbyAnchor> regionAnchors = anchorCache.get(key_region_anchors);
            if(regionAnchors != null)
                anchorsList.addAll(regionAnchors);
            List<NearbyAnchor> nearbyAnchors = anchorCache.get(key_nearby_anchors);
            if(nearbyAnchors != null)
                anchorsList.addAll(nearbyAnchors);
            List<NearbyAnchor> tagAnchors = anchorCache.get(key_tag_anchors);
            if(tagAnchors != null)
                anchorsList.addAll(tagAnchors);
        }
        return anchorsList;
    }

    /**
     * Creates the nested map on first use; a null list is stored as null, which getHomeAnchorCache
     * then skips.
     */
    public void setRegionAnchors(List<NearbyAnchor> regionAnchors) {
        if(!mCacheMap.containsKey(KEY_HOME_ANCHORS)) {
            mCacheMap.put(KEY_HOME_ANCHORS, new HashMap<String, List<NearbyAnchor>>());
        }
        ((Map<String, List<NearbyAnchor>>)mCacheMap.get(KEY_HOME_ANCHORS)).put(key_region_anchors, regionAnchors);
    }

    /**
     * Same as setRegionAnchors for the nearby slot; a new list replaces the old one rather than
     * merging.
     */
    public void setNearbyAnchors(List<NearbyAnchor> nearbyAnchors) {
        if(!mCacheMap.containsKey(KEY_HOME_ANCHORS)) {
            mCacheMap.put(KEY_HOME_ANCHORS, new HashMap<String, List<NearbyAnchor>>());
        }
        ((Map<String, List<NearbyAnchor>>)mCacheMap.get(KEY_HOME_ANCHORS)).put(key_nearby_anchors, nearbyAnchors);
    }

    /**
     * Same pattern for the tag slot.
     */
    public void setTagAnchors(List<NearbyAnchor> tagAnchors) {
        if(!mCacheMap.containsKey(KEY_HOME_ANCHORS)) {
            mCacheMap.put(KEY_HOME_ANCHORS, new HashMap<String, List<NearbyAnchor>>());
        }
        ((Map<String, List<NearbyAnchor>>)mCacheMap.get(KEY_HOME_ANCHORS)).put(key_tag_anchors, tagAnchors);
    }

}
