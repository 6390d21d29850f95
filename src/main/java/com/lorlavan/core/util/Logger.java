package com.lorlavan.core.util;

import android.util.Log;

/**
 * This class is meant to be used in lieu of the {@link android.util.Log} class as to allow the
 * toggling of logging by log level.
 */
public class Logger {
    /**
     * A message is logged when its priority is at or above sLevel. At the default ERROR only e()
     * logs; setLevel(Log.INFO) enables i, w, wtf and e but not d or v.
     */
    private static int sLevel = Log.ERROR;

    /**
     * Returns the current log level.
     *
     * @return log level.
     */
    public static int getLevel() {
        return sLevel;
    }

    /**
     * Sets logging level to {@code level}.
     *
     * @param level log level.
     */
    public static void setLevel(int level) {
        sLevel = level;
    }

    public static void d(String tag, String message){
        if(sLevel <= Log.DEBUG){
            Log.d(tag, message);
        }
    }

    public static void e(String tag, String message){
        if(sLevel <= Log.ERROR){
            Log.e(tag, message);
        }
    }

    public static void e(String tag, String message, Throwable e){
        if(sLevel <= Log.ERROR){
            Log.e(tag, message, e);
        }
    }

    public static void i(String tag, String message){
        if(sLevel <= Log.INFO){
            Log.i(tag, message);
        }
    }

    public static void i(String tag, String message, Throwable e){
        if(sLevel <= Log.INFO){
            Log.i(tag, message, e);
        }
    }

    public static void v(String tag, String message){
        if(sLevel <= Log.VERBOSE){
            Log.v(tag, message);
        }
    }

    public static void w(String tag, String message){
        if(sLevel <= Log.WARN){
            Log.w(tag, message);
        }
    }

    public static void w(String tag, String message, Throwable e){
        if(sLevel <= Log.WARN){
            Log.w(tag, message, e);
        }
    }

    /**
     * Gated at ASSERT, the most severe level, so wtf logs whenever e() does.
     */
    public static void wtf(String tag, String message){
        if(sLevel <= Log.ASSERT){
            Log.wtf(tag, message);
        }
    }

    public static void wtf(String tag, String message, Throwable e){
        if(sLevel <= Log.ASSERT){
            Log.wtf(tag, message, e);
        }
    }
}
