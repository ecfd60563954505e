package jp.co.velbemex.android.elefit_fujitsu.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

import jp.co.velbemex.android.elefit_fujitsu.AppActivity;
import jp.co.velbemex.android.elefit_fujitsu.ElefitApplication;
import jp.co.velbemex.android.elefit_fujitsu.R;
import jp.co.velbemex.android.elefit_fujitsu.app.util.CalendarUtil;
import jp.co.velbemex.android.elefit_fujitsu.app.util.PreferenceUtil;
import jp.co.velbemex.android.elefit_fujitsu.app.view.SelectPeriodView;
import jp.co.velbemex.android.elefit_fujitsu.def.Period;
import jp.co.velbemex.android.elefit_fujitsu.model.PageModel;
import jp.co.velbemex.android.elefitsdk.db.DBUtil;
import jp.co.velbemex.android.elefitsdk.db.SleepManage;
import jp.co.velbemex.android.elefitsdk.db.StepLog;

/**
 * 睡眠ページ(仮実装: 選択日の睡眠時間を表示し、タップで表示期間を選択する)
 */
public class SleepFragment extends Fragment {

    /**
     * AppActivityとのインターフェース
     */
    public interface Listener {
        void debugDataListLog();

        void onUpdateCurrentCalendar(Calendar cal);

        void onUpdateSleepDataList(ArrayList<PageModel> dataList);

        void onUpdateSleepLoadedFlag(boolean flag);

        void onRequestClearDataList();

        void onUrgeStepsDataListUpdate(Period period, Calendar selectedCal, Calendar startCal, Calendar endCal);

        void onRequestReloadScreen();
    }

    private Listener listener;
    /** 基準となる日付 */
    private Calendar currentCal;
    private ArrayList<PageModel> dataList;
    private boolean isLoaded;

    private FrameLayout rootView;
    private TextView summaryView;
    /** 表示期間選択View */
    private SelectPeriodView spv;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        listener = (Listener) activity;
        // AppActivityのキャッシュから始める
        AppActivity appActivity = (AppActivity) activity;
        currentCal = appActivity.currentCal;
        dataList = appActivity.sleepDataList;
        isLoaded = appActivity.isLoadedSleepData;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = new FrameLayout(getActivity());
        summaryView = new TextView(getActivity());
        summaryView.setGravity(Gravity.CENTER);
        summaryView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showSpv();
            }
        });
        rootView.addView(summaryView);

        if (dataList == null || dataList.size() == 0 || !isLoaded) {
            showSleepGraphByPeriod(ElefitApplication.getInstance().getCurrentPeriod());
        } else {
            showSummary();
        }
        return rootView;
    }

    public boolean isSpvShowing() {
        return spv != null;
    }

    public void removeSpv() {
        if (spv != null) {
            rootView.removeView(spv);
            spv = null;
        }
    }

    private void showSpv() {
        if (spv != null) {
            return;
        }
        spv = SelectPeriodView.createInstance(getActivity());
        spv.setCallbacks(new SelectPeriodView.SelectPeriodViewCallbacks() {
            @Override
            public void onTappedCancelButton() {
                removeSpv();
            }

            @Override
            public void onTappedSaveButton() {
                Calendar cal = Calendar.getInstance();
                try {
                    cal.setTime(new SimpleDateFormat("yyyy/MM/dd").parse(spv.getDisplayPeriod()));
                } catch (ParseException e) {
                }
                ElefitApplication.getInstance().setCurrentPeriod(spv.getPeriod());
                ElefitApplication.getInstance().setCurrentCalendar(cal);
                removeSpv();
                listener.onUpdateCurrentCalendar(cal);
                listener.onRequestReloadScreen();
            }
        });
        rootView.addView(spv);
    }

    /**
     * 期間を指定して表示し直す(基準日を含む範囲を読み込む)
     */
    public void showSleepGraphByPeriod(Period period) {
        dataList = null;
        Calendar selected = getCurrentCal();
        Calendar start = CalendarUtil.formatYYYYMMDD(selected);
        Calendar end = CalendarUtil.formatYYYYMMDD(selected);
        if (period == Period.WEEK) {
            // 日曜始まりの週
            start.add(Calendar.DATE, Calendar.SUNDAY - start.get(Calendar.DAY_OF_WEEK));
            end.setTimeInMillis(start.getTimeInMillis());
            end.add(Calendar.DATE, 6);
        }
        switch (period) {
            case DETAIL:
                loadDetailData(selected, start, end);
                break;
            case DAY:
                loadDailyData(selected, start, end);
                break;
            case WEEK:
                loadWeeklyData(selected, start, end);
                break;
            case MONTH:
                break;
        }
    }

    public void changePage() {
        if (dataList == null) {
            showSleepGraphByPeriod(ElefitApplication.getInstance().getCurrentPeriod());
        }
    }

    public void setChildId() {
        // 横スクロールする子Viewは無い
        ((AppActivity) getActivity()).setViewPagerChildId(0);
    }

    public void loadDetailData(Calendar selectedCal, Calendar startCal, Calendar endCal) {
        load(startCal, endCal, Calendar.DATE, true);
    }

    public void loadDailyData(Calendar selectedCal, Calendar startCal, Calendar endCal) {
        load(startCal, endCal, Calendar.DATE, false);
    }

    public void loadWeeklyData(Calendar selectedCal, Calendar startCal, Calendar endCal) {
        load(startCal, endCal, Calendar.WEEK_OF_YEAR, false);
    }

    /**
     * 範囲内でまだ無い日(週)のデータを読み込み、一覧、読み込み完了の順に通知する
     */
    private void load(Calendar startCal, Calendar endCal, int unit, boolean withLog) {
        // 未だアタッチされていない場合は、onCreateViewで読み込む
        if (getActivity() == null) {
            return;
        }
        checkDataListNull();
        for (Calendar from = CalendarUtil.formatYYYYMMDD(startCal); !from.after(endCal); from.add(unit, 1)) {
            if (find(from) != null) {
                continue;
            }
            Calendar to = (Calendar) from.clone();
            to.add(unit, 1);
            PageModel model = new PageModel();
            model.dateCal = (Calendar) from.clone();
            // 期間内の各日の睡眠帯(sleep_manage_t)の睡眠を合計する
            for (Calendar day = (Calendar) from.clone(); day.before(to); day.add(Calendar.DATE, 1)) {
                ArrayList<SleepManage> sleepManageList = DBUtil.getSleepManageByDate(getActivity(), day);
                if (sleepManageList.size() == 0) {
                    continue;
                }
                SleepManage sleepManage = sleepManageList.get(0);
                Calendar sleepStart = (Calendar) day.clone();
                sleepStart.add(Calendar.SECOND, sleepManage.sleep_start_time);
                Calendar sleepEnd = (Calendar) day.clone();
                sleepEnd.add(Calendar.SECOND, sleepManage.sleep_end_time);
                model.startSleep = sleepManage.sleep_start_time;
                model.endSleep = sleepManage.sleep_end_time;
                ArrayList<StepLog> stepLogList = DBUtil.getStepLogByDate(getActivity(), sleepStart, sleepEnd);
                for (StepLog stepLog : stepLogList) {
                    model.aveLightSleep += stepLog.light_sleep;
                    model.aveDeepSleep += stepLog.deep_sleep;
                }
                model.aveWakeCount += DBUtil.getWakeupCountByDate(getActivity(), sleepStart, sleepEnd);
                if (withLog) {
                    model.stepLogList = stepLogList;
                }
            }
            model.aveSleepTime = model.aveLightSleep + model.aveDeepSleep;
            int i = 0;
            while (i < dataList.size() && dataList.get(i).dateCal.before(from)) {
                i++;
            }
            dataList.add(i, model);
        }
        isLoaded = true;
        listener.onUpdateSleepDataList(dataList);
        listener.onUpdateSleepLoadedFlag(isLoaded);
        showSummary();
    }

    private PageModel find(Calendar day) {
        for (PageModel model : dataList) {
            if (model.dateCal.getTimeInMillis() == day.getTimeInMillis()) {
                return model;
            }
        }
        return null;
    }

    // 基準日を含むデータを表示し、描画完了とする
    private void showSummary() {
        if (summaryView == null) {
            return;
        }
        Calendar day = CalendarUtil.formatYYYYMMDD(getCurrentCal());
        int minutes = 0;
        for (PageModel model : dataList) {
            if (!model.dateCal.after(day)) {
                minutes = model.aveSleepTime;
            }
        }
        summaryView.setText(new SimpleDateFormat("yyyy/MM/dd").format(day.getTime()) + "\n"
                + (minutes / 60) + " " + getString(R.string.unit_hour) + " " + (minutes % 60) + " " + getString(R.string.unit_minute));
        PreferenceUtil.setSleepGraphDrawFlag(getActivity(), true);
    }

    private Calendar getCurrentCal() {
        return currentCal != null ? currentCal : ElefitApplication.getInstance().getCurrentCalendar();
    }

    public void setCurrentCal(Calendar cal) {
        currentCal = cal;
    }

    public void setDataList(ArrayList<PageModel> dataList) {
        this.dataList = dataList;
    }

    public void setLoadedFlag(boolean flag) {
        isLoaded = flag;
    }

    public void checkDataListNull() {
        if (dataList == null) {
            dataList = new ArrayList<PageModel>();
        }
    }
}
