package com.rennonix.dunkeng.downloader;

import java.io.InputStream;

/**
 * Turns a response stream into the task's result, or null when it cannot.
 */
public interface Converter<T> {
    T parse(InputStream is);
}
