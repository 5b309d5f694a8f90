package com.ralrevik.android.wink.api.util.logging;

import android.util.Log;

import java.util.concurrent.ConcurrentHashMap;

import org.slf4j.ILoggerFactory;
import org.slf4j.Logger;

/**
 * Makes the AndroidLoggers and decides which levels they write: info and above, and debug and
 * verbose too in debug mode. Long lines are wrapped at 4000 characters, as logcat cuts them there.
 */
public class AndroidLoggerFactory implements ILoggerFactory {
    public static final AndroidLoggerFactory sInstance = new AndroidLoggerFactory();

    public final ConcurrentHashMap<String, Logger> mLoggers = new ConcurrentHashMap<String, Logger>();
    public volatile boolean mDebug;

    public static AndroidLoggerFactory getInstance() {
        return sInstance;
    }

    @Override
    public Logger getLogger(String name) {
        Logger logger = mLoggers.get(name);
        if (logger == null) {
            logger = new AndroidLogger(name, this);
            Logger previous = mLoggers.putIfAbsent(name, logger);
            if (previous != null) {
                logger = previous;
            }
        }
        return logger;
    }

    public void setDebug(boolean debug) {
        mDebug = debug;
    }

    public boolean isEnabled(int level) {
        return level >= Log.INFO || mDebug;
    }

    public boolean isLongLoggingEnabled() {
        return true;
    }

    public int getMaxCharactersPerLine() {
        return 4000;
    }

    public int getMaxWrapLines() {
        return 0;
    }

    /**
     * No log file is kept; lines go to logcat only.
     */
    public void logToFile(int level, String name, String message) {
    }
}
