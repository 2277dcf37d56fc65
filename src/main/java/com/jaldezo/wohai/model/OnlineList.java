package com.jaldezo.wohai.model;

/**
 * One page of a room's audience, with the viewer's wealth increase in customData.
 */
public class OnlineList extends HaveListDataModel<SimpleUser> {
    /**
     * Extra data next to the inherited page. There is no setter in this class.
     */
    private CustomData customData;

    public CustomData getCustomData() {
        return customData;
    }
}
