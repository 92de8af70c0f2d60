package com.rennonix.dunkeng.downloader;

import java.io.InputStream;

/**
 * The disk store of a LoadTask, looked up by the task's key.
 */
public abstract class DiskCache<T> {

    /**
     * get the complete cache body, or null
     */
    public abstract T getCache(String key);

    /**
     * open the complete cache, or null
     */
    public abstract InputStream getCacheToInputStream(String key);

    /**
     * Save the stream from byte flags.progress on. After each chunk it adds the chunk to
     * flags.progress and calls flags.progress(), and it stops once flags.isCancel or flags.isPause
     * is set, so flags.progress is then the range to resume from.
     */
    public abstract void saveCache(String key, InputStream in, SaveCacheFlags flags);

    /**
     * save a parsed body
     */
    public abstract void saveCache(String key, T response);

    /**
     * get the range saved at pause time, 0 if none
     */
    public abstract int getCacheRange(String key);

    /**
     * save the range to resume from
     */
    public abstract void saveCacheRange(String key, int range);

    /**
     * delete the cache, partial or complete
     */
    public abstract void deleteCache(String key);

    public static abstract class SaveCacheFlags {
        /**
         * bytes saved so far, counted from the start of the whole body
         */
        public int progress;
        /**
         * the whole length
         */
        public int length;
        /**
         * Set by the main thread while the saving loop runs on a worker.
         */
        public volatile boolean isCancel;
        public volatile boolean isPause;
        public boolean isSupportRange;
        public boolean isSupportProgress;

        /**
         * called after each saved chunk
         */
        public abstract void progress();
    }
}
