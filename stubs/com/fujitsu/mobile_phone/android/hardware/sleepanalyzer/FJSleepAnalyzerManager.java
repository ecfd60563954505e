// Stand-in for the phone's sleep analyzer sensor: events come only from FJSleepAnalyzerManager.report.
package com.fujitsu.mobile_phone.android.hardware.sleepanalyzer;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.LinkedHashMap;
import java.util.Map;

public class FJSleepAnalyzerManager {

    private static final Map<FJSleepAnalyzerEventListener, FJSleepAnalyzer> LISTENERS =
            new LinkedHashMap<FJSleepAnalyzerEventListener, FJSleepAnalyzer>();

    public static FJSleepAnalyzerManager open(Context context) {
        return new FJSleepAnalyzerManager();
    }

    public boolean registerListener(FJSleepAnalyzerEventListener listener, FJSleepAnalyzer analyzer) {
        LISTENERS.put(listener, analyzer);
        return true;
    }

    public void unregisterListener(FJSleepAnalyzerEventListener listener) {
        LISTENERS.remove(listener);
    }

    /**
     * The sensor's hook: posts the event on the main looper to every listener registered when it runs
     * whose analyzer detects that kind. A detection subclass goes to its onXxxDetect, a plain
     * FJSleepAnalyzerEvent to onErrorEvent, and null to onAlarmEvent.
     */
    public static void report(final FJSleepAnalyzerEvent event) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                for (Map.Entry<FJSleepAnalyzerEventListener, FJSleepAnalyzer> e
                        : new LinkedHashMap<FJSleepAnalyzerEventListener, FJSleepAnalyzer>(LISTENERS).entrySet()) {
                    deliver(e.getKey(), e.getValue(), event);
                }
            }
        });
    }

    private static void deliver(FJSleepAnalyzerEventListener l, FJSleepAnalyzer a, FJSleepAnalyzerEvent event) {
        if (event == null) {
            l.onAlarmEvent();
        } else if (event instanceof FJSleepAnalyzerSleepEvent) {
            if (a.getSleepAwakeDetect()) l.onSleepDetect((FJSleepAnalyzerSleepEvent) event);
        } else if (event instanceof FJSleepAnalyzerAwakeEvent) {
            if (a.getSleepAwakeDetect()) l.onAwakeDetect((FJSleepAnalyzerAwakeEvent) event);
        } else if (event instanceof FJSleepAnalyzerWakeUpEvent) {
            if (a.getWakeUpDetect()) l.onWakeUpDetect((FJSleepAnalyzerWakeUpEvent) event);
        } else if (event instanceof FJSleepAnalyzerSnoreEvent) {
            if (a.getSnoreDetect()) l.onSnoreDetect((FJSleepAnalyzerSnoreEvent) event);
        } else if (event instanceof FJSleepAnalyzerSnoreEndEvent) {
            if (a.getSnoreDetect()) l.onSnoreEndDetect((FJSleepAnalyzerSnoreEndEvent) event);
        } else if (event instanceof FJSleepAnalyzerSasEvent) {
            if (a.getSasDetect()) l.onSasDetect((FJSleepAnalyzerSasEvent) event);
        } else {
            l.onErrorEvent(event);
        }
    }
}
