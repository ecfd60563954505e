// Stand-in for the phone's sleep analyzer sensor: events come only from FJSleepAnalyzerManager.report.
package com.fujitsu.mobile_phone.android.hardware.sleepanalyzer;

public class FJSleepAnalyzerAwakeEvent extends FJSleepAnalyzerEvent {
}
