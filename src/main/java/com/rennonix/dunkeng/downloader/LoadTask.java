/*
 * Runs one load job per instance, taking the result from memory, disk or network in that order.
 * submit answers at once from the memory cache; otherwise it hands the task to a run pool that is
 * static and shared by all instances. The pool runs one task per getKey value at a time and queues
 * later tasks with the same key in a FIFO. run tries the disk cache, then the network, and either
 * parses the stream directly or writes it to disk and parses that copy. Every state change is
 * posted to a handler on the main looper, which sets mStatus and calls the listeners there. The
 * finally step posts WHAT_NEXT, which frees the key and submits the next waiting task.
 */
package com.rennonix.dunkeng.downloader;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.io.InputStream;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

public abstract class LoadTask<T> implements Runnable {
    /**
     * Counts attempts, not retries: the loop in run calls download at most three times, and init
     * restores the count on every submit.
     */
    private static final int MAX_RETRY_COUNT = 3;

    private static final int WHAT_START = 0;
    private static final int WHAT_PROGRESS = 1;
    private static final int WHAT_PAUSE = 2;
    private static final int WHAT_CANCEL = 3;
    private static final int WHAT_COMPLETE = 4;
    private static final int WHAT_ERROR = 5;
    private static final int WHAT_NEXT = 6;
    /**
     * A zero-length array used only as the monitor for _runTaskMap and _waittingTaskList, which
     * every LoadTask instance shares whatever its type.
     */
    private static final byte[] _tasksQueueLock = new byte[0];
    /**
     * Maps a key to the task currently running for it, so a second task with the same key is
     * queued instead of started.
     */
    private static final HashMap<String, LoadTask<?>> _runTaskMap = new HashMap<String, LoadTask<?>>();
    private static final Queue<LoadTask<?>> _waittingTaskList = new LinkedList<LoadTask<?>>();
    private final MainHandler mHandler = new MainHandler();
    private MemtoryCache<T> mMemtoryCache;
    private DiskCache<T> mDiskCache;
    private Downloader mDownloader;
    private Converter<T> mConverter;
    private TaskStatus mStatus = TaskStatus.Waiting;
    private ResponseSource mSource = ResponseSource.None;
    /**
     * Shared with the disk cache while saving: run reads isCancel, isPause and progress after the
     * save to tell how it ended. Its progress callback posts WHAT_PROGRESS.
     */
    private DiskCache.SaveCacheFlags mSaveCacheFlags;
    private int mRetryCount = MAX_RETRY_COUNT;
    private T mResponse;
    /**
     * True while run is executing. Only run's finally clears it, so a submit before the run has
     * ended does nothing.
     */
    private boolean mRunFlag = false;
    private ConcurrentLinkedQueue<ITaskProgress<T>> mProgressHolders = new ConcurrentLinkedQueue<ITaskProgress<T>>();
    private String mUrl;

    public LoadTask(String url) {
        mUrl = url;
        mSaveCacheFlags = new DiskCache.SaveCacheFlags() {
            @Override
            public void progress() {
                LoadTask.this.sendProgressMessage();
            }
        };
    }

    /**
     * Get the download status
     */
    public TaskStatus getTaskStatus() {
        return mStatus;
    }

    public String getRequestUrl() {
        return mUrl;
    }

    /**
     * Get the response body
     */
    public T getResponse() {
        return mResponse;
    }

    /**
     * Get content length
     */
    public int getContentLenght() {
        // Returns 0 before the first submit, since mDownloader is only set by init.
        return getResponseLengthFromDownloader();
    }

    /**
     * Get the current download progress
     */
    public int getContentProgress() {
        return mSaveCacheFlags.progress;
    }

    /**
     * Get server response code
     */
    public int getResponseCode() {
        return getResponseCodeFromDownloader();
    }

    /**
     * Whether the server supports range requests, which pause and resume depend on
     */
    public boolean getServerIsSupportRanges() {
        return getIsSupportRangeFromDownloader();
    }

    /**
     * Get the response source
     */
    public ResponseSource getResponseSource() {
        return mSource;
    }

    /**
     * add a listener
     */
    public boolean addProgressListener(ITaskProgress<T> l) {
        if (l != null) {
            return mProgressHolders.add(l);
        }
        return false;
    }

    /**
     * delete all listeners
     */
    public void cancelAllProgressListener() {
        mProgressHolders.clear();
    }

    /**
     * Cancel a listener
     */
    public boolean cancelProgressListener(ITaskProgress<T> l) {
        if (l != null) {
            return mProgressHolders.remove(l);
        }
        return false;
    }

    /**
     * submit the task to the run pool
     */
    public boolean submit() {
        // Ignored while run is executing. The result is true only on a memory hit, where COMPLETE
        // and NEXT are posted and run never executes.
        if (!mRunFlag) {
            init();
            mResponse = findResponseWithMemtory();
            if (mResponse == null) {
                // False here means the task was started or queued, not that it failed.
                submitTaskToRunPool(this);
                return false;
            } else {
                mSource = ResponseSource.Memtory;
                sendMessage(WHAT_COMPLETE);
                sendMessage(WHAT_NEXT);
                return true;
            }
        }
        return false;
    }

    /**
     * Clears the cancel and pause requests and fetches the collaborators again, so each submit
     * uses whatever the getters return at that moment.
     */
    private void init() {
        mSaveCacheFlags.isCancel = false;
        mSaveCacheFlags.isPause = false;
        mRetryCount = MAX_RETRY_COUNT;
        mMemtoryCache = getMemtoryCache();
        mDiskCache = getDiskCache();
        mDownloader = getDownloader();
        mConverter = getConverter();
    }

    private T findResponseWithMemtory() {
        return mMemtoryCache != null ? mMemtoryCache.getCache(getKey()) : null;
    }

    private void saveResponseToMemtory(T response) {
        if (mMemtoryCache != null) {
            mMemtoryCache.saveCache(getKey(), response);
        }
    }

    private T findResponseWithDisk() {
        return mDiskCache != null ? mDiskCache.getCache(getKey()) : null;
    }

    private InputStream findResponseFromDiskWithInputStream() {
        return mDiskCache != null ? mDiskCache.getCacheToInputStream(getKey())
                : null;
    }

    private void saveResponseToDisk(InputStream response,
                                    DiskCache.SaveCacheFlags saveCacheFlags) {
        if (mDiskCache != null) {
            mDiskCache.saveCache(getKey(), response, saveCacheFlags);
        }
    }

    private void saveResponseToDisk(T response) {
        if (mDiskCache != null) {
            mDiskCache.saveCache(getKey(), response);
        }
    }

    private InputStream findResponseWithNetwork(int range) {
        return mDownloader != null ? mDownloader.download(getRequestUrl(), range) : null;
    }

    private int getCacheResponseRange() {
        // Returns 0 without a disk cache, so the download starts from the beginning.
        return mDiskCache != null ? mDiskCache.getCacheRange(getKey()) : 0;
    }

    private void saveCacheResponseRange(int range) {
        if (mDiskCache != null) {
            mDiskCache.saveCacheRange(getKey(), range);
        }
    }

    private int getResponseCodeFromDownloader() {
        return mDownloader != null ? mDownloader.code() : 0;
    }

    private int getResponseLengthFromDownloader() {
        return mDownloader != null ? mDownloader.length() : 0;
    }

    private boolean getIsSupportRangeFromDownloader() {
        return mDownloader != null ? mDownloader.isSupportRange() : false;
    }

    private T parseResponseFromConverter(InputStream is) {
        return mConverter != null ? mConverter.parse(is) : null;
    }

    private void relaseDownloader() {
        if (mDownloader != null) {
            mDownloader.relase();
        }
    }

    /**
     * cancel the task
     */
    public void cancelTask() {
        // Has effect only while running, and only the save-to-disk branch of run reads the flag.
        if (mRunFlag) {
            mSaveCacheFlags.isCancel = true;
        }
    }

    /**
     * pause the task
     */
    public boolean pauseTask() {
        // isSupportRange is set in run once a stream is open, and only when both the downloader
        // and isSupportRanges() allow ranges. Earlier calls return false.
        if (mRunFlag && mSaveCacheFlags.isSupportRange) {
            mSaveCacheFlags.isPause = true;
            return true;
        }
        return false;
    }

    /**
     * resume the task
     */
    public void resumeTask() {
        // Resuming is a fresh submit: run reads the offset saved on pause. Example: paused at 4096
        // bytes, so 4096 is saved, and the resumed run calls download(url, 4096) with progress
        // starting at 4096.
        submit();
    }

    /**
     * delete the disk cache
     */
    public void deleteDiskCache() {
        // Uses getDiskCache() rather than the field, so it also works before the first submit.
        getDiskCache().deleteCache(getKey());
    }

    @Override
    public void run() {
        mRunFlag = true;
        try {
            InputStream in = null;
            mResponse = findResponseWithDisk();
            if (mResponse != null) {// read cache
                mSource = ResponseSource.DiskCache;
                saveResponseToMemtory(mResponse);
                sendMessage(WHAT_COMPLETE);
            } else {// Cache is unavailable, request download
                sendMessage(WHAT_START);
                // The offset saved by an earlier pause, or 0 when none was saved.
                int range = getCacheResponseRange();
                // With a count of 3 the test passes for 3, 2 and 1, giving three attempts. It
                // stops early at the first stream that isn't null.
                while (mRetryCount-- > 0) {
                    in = findResponseWithNetwork(range);
                    if (in != null) {
                        break;
                    }
                }
                if (in != null) {// request succeeded
                    // Progress starts at the resumed offset, so bytes already on disk count as
                    // done.
                    mSaveCacheFlags.progress = range;
                    mSaveCacheFlags.length = getResponseLengthFromDownloader();
                    mSaveCacheFlags.isSupportRange = getIsSupportRangeFromDownloader() && isSupportRanges();
                    mSaveCacheFlags.isSupportProgress = isSupportProgress();
                    // The direct-parse branch does no disk progress, pause or cancel handling. The
                    // parsed object is stored in memory and on disk after COMPLETE is posted,
                    // while the listeners run later on the main thread.
                    if (isPriorityParse()) { // parse the stream directly
                        mResponse = parseResponseFromConverter(in);
                        if (mResponse != null) {
                            mSource = ResponseSource.Network;
                            sendMessage(WHAT_COMPLETE);
                            saveResponseToMemtory(mResponse);
                            saveResponseToDisk(mResponse);
                        } else {
                            sendMessage(WHAT_ERROR);
                        }
                    } else { // cache to disk first, then parse from disk
                        // Returns once the stream is saved or a flag stops it. The flags below
                        // tell a stop apart from a finished save.
                        saveResponseToDisk(in, mSaveCacheFlags);
                        if (mSaveCacheFlags.isCancel) {
                            sendMessage(WHAT_CANCEL);
                            // Returning inside try still runs finally, so the downloader is
                            // released and the queue advances.
                            return;
                        }
                        if (mSaveCacheFlags.isPause) {
                            // Stores the bytes saved so far as the offset for the next run.
                            saveCacheResponseRange(mSaveCacheFlags.progress);
                            sendMessage(WHAT_PAUSE);
                            return;
                        }
                        // Parses the copy just written to disk. Only the memory cache is filled
                        // here, since the disk already holds the data.
                        mResponse = parseResponseFromConverter(findResponseFromDiskWithInputStream());
                        if (mResponse != null) {
                            mSource = ResponseSource.Network;
                            sendMessage(WHAT_COMPLETE);
                            saveResponseToMemtory(mResponse);
                        } else {
                            sendMessage(WHAT_ERROR);
                        }
                    }
                } else {
                    sendMessage(WHAT_ERROR);
                }
            }
        } finally {
            // Runs on every exit, exceptions included. mRunFlag is cleared before NEXT is posted,
            // so a task submitted from that message, even this one, passes the check in submit.
            relaseDownloader();
            mRunFlag = false;
            sendMessage(WHAT_NEXT);
        }
    }

    protected void sendProgressMessage() {
        sendMessage(WHAT_PROGRESS);
    }

    private void sendMessage(int id) {
        // The task rides in obj. The main looper handles messages in posting order, so listeners
        // see START before PROGRESS and the final state.
        mHandler.sendMessage(mHandler.obtainMessage(id, this));
    }

    /**
     * These state methods run only on the main thread through MainHandler. mStatus therefore
     * changes after the worker posts, and getTaskStatus can lag behind run.
     */
    private void start() {
        mStatus = TaskStatus.Running;
        for (ITaskProgress<T> itp : mProgressHolders) {
            itp.onTaskStart(this);
        }
    }

    private void progress() {
        for (ITaskProgress<T> itp : mProgressHolders) {
            itp.onTaskProgress(this);
        }
    }

    private void cancel() {
        mStatus = TaskStatus.Cancel;
        for (ITaskProgress<T> itp : mProgressHolders) {
            itp.onTaskCancel(this);
        }
    }

    private void pause() {
        mStatus = TaskStatus.Pause;
        for (ITaskProgress<T> itp : mProgressHolders) {
            itp.onTaskPause(this);
        }
    }

    private void complete() {
        mStatus = TaskStatus.Complete;
        for (ITaskProgress<T> itp : mProgressHolders) {
            itp.onTaskComplete(this);
        }
    }

    private void error() {
        mStatus = TaskStatus.Error;
        for (ITaskProgress<T> itp : mProgressHolders) {
            itp.onTaskError(this);
        }
    }

    @Override
    public String toString() {
        return mUrl;
    }

    /**
     * False keeps the default path: save to disk first, with progress, pause and cancel. True
     * parses the network stream directly.
     */
    protected boolean isPriorityParse() {
        return false;
    }

    /**
     * Example: tasks A and B share key k. A is recorded and passed to runTask, and B waits. A's
     * NEXT removes k and submits B, which may then hit the memory cache that A filled.
     */
    private void submitTaskToRunPool(LoadTask<?> task) {
        synchronized (_tasksQueueLock) {
            String key = task.getKey();
            if (!_runTaskMap.containsKey(key)) {
                _runTaskMap.put(key, task);
                runTask(task);
            } else {
                _waittingTaskList.offer(task);
            }
        }
    }

    /**
     * run the next waitting task
     */
    private void runNextWaittingTask() {
        synchronized (_tasksQueueLock) {
            // This removes this task's key, unless another task holds it (a memory hit never runs),
            // before submitting the next one. The polled task goes through submit again, so if its
            // own key is still running it is queued again at the tail.
            if (_runTaskMap.get(getKey()) == this) {
                _runTaskMap.remove(getKey());
            }
            // Each NEXT message releases at most one waiting task.
            LoadTask<?> task = _waittingTaskList.poll();
            if (task != null) {
                task.submit();
            }
        }
    }

    protected abstract DiskCache<T> getDiskCache();

    protected abstract MemtoryCache<T> getMemtoryCache();

    protected abstract Converter<T> getConverter();

    protected abstract Downloader getDownloader();

    protected abstract boolean isSupportProgress();

    protected abstract boolean isSupportRanges();

    /**
     * Decides where run executes. It is called while _tasksQueueLock is held.
     */
    protected abstract void runTask(LoadTask<?> task);

    /**
     * Names the cache entries and decides which tasks are kept from running at the same time.
     */
    public abstract String getKey();

    public enum ResponseSource {
        DiskCache, Memtory, Network, None
    }

    public enum TaskStatus {
        Waiting, Running, Cancel, Pause, Complete, Error
    }

    public static interface ITaskProgress<T> {
        /**
         * Download to start
         */
        void onTaskStart(LoadTask<T> task);

        /**
         * The download progress
         */
        void onTaskProgress(LoadTask<T> task);

        /**
         * Download cancel
         */
        void onTaskCancel(LoadTask<T> task);

        /**
         * Download to suspend
         */
        void onTaskPause(LoadTask<T> task);

        /**
         * Downloading complete
         */
        void onTaskComplete(LoadTask<T> task);

        /**
         * Download error
         */
        void onTaskError(LoadTask<T> task);
    }

    /**
     * Static, so it holds no task. Each message carries its own task, and all of them are handled
     * on the main looper.
     */
    private static class MainHandler extends Handler {
        public MainHandler() {
            super(Looper.getMainLooper());
        }

        @Override
        public void handleMessage(Message m) {
            LoadTask<?> task = (LoadTask<?>) m.obj;
            if (task != null) {
                switch (m.what) {
                    case WHAT_START:
                        task.start();
                        break;
                    case WHAT_PROGRESS:
                        task.progress();
                        break;
                    case WHAT_CANCEL:
                        task.cancel();
                        break;
                    case WHAT_PAUSE:
                        task.pause();
                        break;
                    case WHAT_COMPLETE:
                        task.complete();
                        break;
                    case WHAT_ERROR:
                        task.error();
                        break;
                    case WHAT_NEXT:
                        task.runNextWaittingTask();
                        break;
                    default:
                        break;
                }
                super.handleMessage(m);
            }
        }
    }
}
