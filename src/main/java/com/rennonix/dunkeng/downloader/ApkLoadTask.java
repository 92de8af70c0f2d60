package com.rennonix.dunkeng.downloader;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;

import com.rennonix.dunkeng.utils.CryptoUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;

/**
 * Downloads an apk into download/ under StorageUtil.getStorageDir, named by the md5 of the url.
 * The bytes fetched so far are kept in key.tmp, which becomes key.apk once complete. A pause saves
 * the offset, and the next submit asks the server for the rest with a Range request. Each run gets
 * a thread of its own.
 */
public class ApkLoadTask extends LoadTask<File> {
    private String mKey;
    private String mTitle;
    private Bitmap mIcon;
    private File mDir;
    private SharedPreferences mRanges;

    private DiskCache<File> mDiskCache = new DiskCache<File>() {
        @Override
        public File getCache(String key) {
            File file = new File(mDir, key + ".apk");
            return file.exists() ? file : null;
        }

        @Override
        public InputStream getCacheToInputStream(String key) {
            try {
                return new FileInputStream(new File(mDir, key + ".apk"));
            } catch (FileNotFoundException e) {
                return null;
            }
        }

        @Override
        public void saveCache(String key, InputStream in, SaveCacheFlags flags) {
            mDir.mkdirs();
            File temp = new File(mDir, key + ".tmp");
            int len = 0;
            try (RandomAccessFile out = new RandomAccessFile(temp, "rw")) {
                // Bytes past the offset the download resumes from are dropped.
                out.setLength(flags.progress);
                out.seek(flags.progress);
                byte[] buffer = new byte[8192];
                while (!flags.isCancel && !flags.isPause && (len = in.read(buffer)) != -1) {
                    out.write(buffer, 0, len);
                    flags.progress += len;
                    if (flags.isSupportProgress) {
                        flags.progress();
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
                return;
            }
            // Only the end of the stream makes the file complete.
            if (len == -1) {
                temp.renameTo(new File(mDir, key + ".apk"));
            }
        }

        @Override
        public void saveCache(String key, File response) {
            // The file is already on disk.
        }

        @Override
        public int getCacheRange(String key) {
            // Without the partial file there is nothing to resume.
            return new File(mDir, key + ".tmp").exists() ? mRanges.getInt(key, 0) : 0;
        }

        @Override
        public void saveCacheRange(String key, int range) {
            mRanges.edit().putInt(key, range).commit();
        }

        @Override
        public void deleteCache(String key) {
            new File(mDir, key + ".apk").delete();
            new File(mDir, key + ".tmp").delete();
            mRanges.edit().remove(key).commit();
        }
    };

    /**
     * The response is the complete file. The stream only shows that it is there.
     */
    private Converter<File> mConverter = new Converter<File>() {
        @Override
        public File parse(InputStream is) {
            if (is == null) {
                return null;
            }
            try {
                is.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            return new File(mDir, mKey + ".apk");
        }
    };

    public ApkLoadTask(Context context, String url, String title, Bitmap icon) {
        super(url);
        mKey = CryptoUtil.md5(url);
        mTitle = title;
        mIcon = icon;
        mDir = new File(StorageUtil.getStorageDir(context), "download");
        mRanges = context.getSharedPreferences("download_ranges", Context.MODE_PRIVATE);
    }

    public String getTitle() {
        return mTitle;
    }

    public Bitmap getIcon() {
        return mIcon;
    }

    @Override
    protected DiskCache<File> getDiskCache() {
        return mDiskCache;
    }

    @Override
    protected MemtoryCache<File> getMemtoryCache() {
        return null;
    }

    @Override
    protected Converter<File> getConverter() {
        return mConverter;
    }

    @Override
    protected Downloader getDownloader() {
        return new Downloader();
    }

    @Override
    protected boolean isSupportProgress() {
        return true;
    }

    @Override
    protected boolean isSupportRanges() {
        return true;
    }

    @Override
    protected void runTask(LoadTask<?> task) {
        new Thread(task).start();
    }

    @Override
    public String getKey() {
        return mKey;
    }
}
