// Stand-in for the phone's sleep analyzer sensor: events come only from FJSleepAnalyzerManager.report.
package com.fujitsu.mobile_phone.android.hardware.sleepanalyzer;

public interface FJSleepAnalyzerEventListener {

    void onSleepDetect(FJSleepAnalyzerSleepEvent event);

    void onAwakeDetect(FJSleepAnalyzerAwakeEvent event);

    void onWakeUpDetect(FJSleepAnalyzerWakeUpEvent event);

    void onSnoreDetect(FJSleepAnalyzerSnoreEvent event);

    void onSnoreEndDetect(FJSleepAnalyzerSnoreEndEvent event);

    void onSasDetect(FJSleepAnalyzerSasEvent event);

    void onErrorEvent(FJSleepAnalyzerEvent event);

    void onAlarmEvent();
}
