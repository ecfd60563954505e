// Stand-in for the phone's sleep analyzer sensor: events come only from FJSleepAnalyzerManager.report.
package com.fujitsu.mobile_phone.android.hardware.sleepanalyzer;

/** Which detections a listener registered with these settings receives. */
public class FJSleepAnalyzer {

    private boolean sleepAwakeDetect;
    private boolean snoreDetect;
    private boolean sasDetect;
    private boolean wakeUpDetect;

    public boolean getSleepAwakeDetect() {
        return sleepAwakeDetect;
    }

    public void setSleepAwakeDetect(boolean detect) {
        sleepAwakeDetect = detect;
    }

    public boolean getSnoreDetect() {
        return snoreDetect;
    }

    public void setSnoreDetect(boolean detect) {
        snoreDetect = detect;
    }

    public boolean getSasDetect() {
        return sasDetect;
    }

    public void setSasDetect(boolean detect) {
        sasDetect = detect;
    }

    public boolean getWakeUpDetect() {
        return wakeUpDetect;
    }

    public void setWakeUpDetect(boolean detect) {
        wakeUpDetect = detect;
    }
}
