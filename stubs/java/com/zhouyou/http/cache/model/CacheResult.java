/*
 * Stands in for the EasyHttp library (com.zhouyou.http), written from the app's calls: a result
 * with whether it came from the cache.
 */
package com.zhouyou.http.cache.model;

public class CacheResult<T> {
    public boolean isFromCache;
    public T data;

    public CacheResult(boolean isFromCache, T data) {
        this.isFromCache = isFromCache;
        this.data = data;
    }
}
