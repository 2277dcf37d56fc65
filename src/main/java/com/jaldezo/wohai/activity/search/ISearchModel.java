package com.jaldezo.wohai.activity.search;

/**
 * @description 搜索模块接口
 */
public interface ISearchModel
{
}
