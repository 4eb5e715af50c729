/*
 * Stands in for the EasyHttp library (com.zhouyou.http), written from the app's calls: the cache
 * modes the app picks for a request with a cacheKey.
 */
package com.zhouyou.http.cache.model;

/**
 * Only these two modes exist here; the library also has others, such as NO_CACHE, ONLYREMOTE and
 * ONLYCACHE.
 */
public enum CacheMode {
    /** A cached answer under the key when there is one, else the network. */
    FIRSTCACHE,
    /** The network first; when it fails, the cached answer under the key. */
    FIRSTREMOTE
}
