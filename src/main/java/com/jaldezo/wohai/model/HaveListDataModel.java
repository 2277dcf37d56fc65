package com.jaldezo.wohai.model;

/** The same page of a list answer as PageData, under the name the anchor lists use. */
public class HaveListDataModel<T> extends PageData<T> {
}
