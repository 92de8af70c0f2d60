package com.rennonix.dunkeng.downloader;

/**
 * LoadTask looks here by getKey() before running. A non-null result completes the task with no
 * disk or network access.
 */
public abstract class MemtoryCache<T> {

    /**
     * get the current cache body
     */
    public abstract T getCache(String key);

    /**
     * save the cache
     */
    public abstract void saveCache(String key, T response);

    /**
     * delete cache if exceeds capacity
     */
    public abstract void clearCache(int maxCapacity);
}
