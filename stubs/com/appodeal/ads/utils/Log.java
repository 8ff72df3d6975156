/* Stand-in for the ad service, which cannot be had here: called members only, it shows no ad. */
package com.appodeal.ads.utils;

public class Log {
    public enum LogLevel {
        debug
    }
}
