/*
 * Stand-in for the OkGo library (com.lzy.okgo), which no registry serves; written from this app's callers only.
 * The cache mode HttpUtils sets: the app uses no cache.
 */
package com.lzy.okgo.cache;

public enum CacheMode {
    /** Every request goes to the network; nothing is cached. */
    NO_CACHE
}
