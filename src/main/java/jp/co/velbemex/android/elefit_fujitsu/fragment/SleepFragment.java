/*
 * Sleep page on top of BasePageFragment: for each day or week unit it averages the recorded
 * nights' light and deep sleep, wake count, and start and end offsets, and it keeps the logs for
 * detail pages. Each day is read from the database within that day's sleep record window, then
 * divided by the number of nights that had a record. showPage fills the texts and the arc from the
 * selected unit and hands the page's units, or the detail logs, to SleepGraphAdapter, which draws
 * bars scaled to the goal or one curve segment per log. Listener carries results to the activity
 * and lets this page ask the steps page to load the same range.
 */
package jp.co.velbemex.android.elefit_fujitsu.fragment;

import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import jp.co.velbemex.android.elefit_fujitsu.AppActivity;
import jp.co.velbemex.android.elefit_fujitsu.ElefitApplication;
import jp.co.velbemex.android.elefit_fujitsu.R;
import jp.co.velbemex.android.elefit_fujitsu.app.util.PreferenceUtil;
import jp.co.velbemex.android.elefit_fujitsu.app.util.SleepAnalysisUtil;
import jp.co.velbemex.android.elefit_fujitsu.app.view.CurvedLineView;
import jp.co.velbemex.android.elefit_fujitsu.app.view.SleepAchievementArcView;
import jp.co.velbemex.android.elefit_fujitsu.common.Consts;
import jp.co.velbemex.android.elefit_fujitsu.def.ElefitPreference;
import jp.co.velbemex.android.elefit_fujitsu.def.Period;
import jp.co.velbemex.android.elefit_fujitsu.model.GraphModel;
import jp.co.velbemex.android.elefit_fujitsu.model.PageModel;
import jp.co.velbemex.android.elefitsdk.db.DBUtil;
import jp.co.velbemex.android.elefitsdk.db.SleepManage;
import jp.co.velbemex.android.elefitsdk.db.StepLog;

/**
 * 睡眠ページ<br>
 * 選択日の朝に終わる睡眠(1週間は選択週の1晩平均)の睡眠時間、浅い/深い睡眠、入眠/起床時刻、起床回数と目標達成率を表示する。
 * グラフは1ページ(詳細: 選択日の前日12:00からの15分毎の睡眠の深さ、1日: 7日、1週間: 7週)を表示し、
 * 左端/右端でその前/後のページを読み込む
 */
public class SleepFragment extends BasePageFragment {

    /**
     * AppActivityとのインターフェース
     */
    public interface Listener extends PageListener {
        /**
         * Receives the sleep list after every load, before onUpdateSleepLoadedFlag, in the order
         * notifyDataListUpdate calls them.
         */
        void onUpdateSleepDataList(ArrayList<PageModel> dataList);

        void onUpdateSleepLoadedFlag(boolean flag);

        void onUrgeStepsDataListUpdate(Period period, Calendar selectedCal, Calendar startCal, Calendar endCal);
    }

    private Listener listener;

    private TextView sleepText;
    private TextView lightText;
    private TextView deepText;
    private TextView startText;
    private TextView endText;
    private TextView wakeText;
    private SleepGraphAdapter adapter = new SleepGraphAdapter();

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        listener = (Listener) activity;
        // AppActivityのキャッシュから始める
        AppActivity appActivity = (AppActivity) activity;
        // Takes the activity's cached list and flag, so onCreateView only redraws when the cached
        // list is loaded and not empty.
        setDataList(appActivity.sleepDataList);
        setLoadedFlag(appActivity.isLoadedSleepData);
    }

    @Override
    protected void createViews(LayoutInflater inflater, ViewGroup container) {
        rootView = (FrameLayout) inflater.inflate(R.layout.fragment_sleep, container, false);
        periodButton = rootView.findViewById(R.id.sleep_button_period);
        achievementLayout = rootView.findViewById(R.id.sleep_layout_achievement);
        ((ImageView) rootView.findViewById(R.id.sleep_image_circle))
                .setImageBitmap(ElefitApplication.getInstance().getSleepAchievementCircle());
        achievementText = rootView.findViewById(R.id.sleep_text_achievement);
        sleepText = rootView.findViewById(R.id.sleep_text_sleep);
        lightText = rootView.findViewById(R.id.sleep_text_light);
        deepText = rootView.findViewById(R.id.sleep_text_deep);
        startText = rootView.findViewById(R.id.sleep_text_start);
        endText = rootView.findViewById(R.id.sleep_text_end);
        wakeText = rootView.findViewById(R.id.sleep_text_wake);
        graphView = rootView.findViewById(R.id.sleep_recycler_graph);
    }

    @Override
    protected GraphAdapter getAdapter() {
        return adapter;
    }

    /**
     * 期間を指定して表示し直す(選択日を含むページを読み込む)
     */
    public void showSleepGraphByPeriod(Period period) {
        showGraphByPeriod(period);
    }

    public void setChildId() {
        // グラフの横スワイプはページャではなくグラフが受ける
        ((AppActivity) getActivity()).setViewPagerChildId(R.id.sleep_recycler_graph);
    }

    @Override
    protected void loadModel(PageModel model, Calendar from, Calendar to, int unitDays, boolean withLog) {
        // 各日の睡眠帯(sleep_manage_t、開始が負なら前日の夜)の睡眠を合計し、記録のある晩で平均する
        int nights = 0;
        // Walks each day from from until before to; since to is one second short of the next unit,
        // this visits one day for day units and seven for week units.
        for (Calendar day = (Calendar) from.clone(); day.before(to); day.add(Calendar.DATE, 1)) {
            ArrayList<SleepManage> sleepManageList = DBUtil.getSleepManageByDate(getActivity(), day);
            if (sleepManageList.size() == 0) {
                continue;
            }
            // Only the first sleep record of a day is used; its start and end are added to that
            // day's 00:00 as seconds.
            SleepManage sleepManage = sleepManageList.get(0);
            Calendar sleepStart = (Calendar) day.clone();
            sleepStart.add(Calendar.SECOND, sleepManage.sleep_start_time);
            Calendar sleepEnd = (Calendar) day.clone();
            // 終了時刻の15分枠にも最後の計測分が記録されるので、その枠まで含める
            sleepEnd.add(Calendar.SECOND, sleepManage.sleep_end_time);
            for (StepLog stepLog : DBUtil.getStepLogByDate(getActivity(), sleepStart, sleepEnd)) {
                model.aveLightSleep += stepLog.light_sleep;
                model.aveDeepSleep += stepLog.deep_sleep;
            }
            model.aveWakeCount += DBUtil.getWakeupCountByDate(getActivity(), sleepStart, sleepEnd);
            // Start and end offsets are summed like the sleep values, so the division below gives
            // the mean offset over recorded nights.
            model.startSleep += sleepManage.sleep_start_time;
            model.endSleep += sleepManage.sleep_end_time;
            nights++;
        }
        // Days without a record are neither summed nor counted, e.g. a week with 3 recorded nights
        // totalling 1260 light gives 420; integer division truncates, and with no nights the
        // fields keep their initial values.
        if (nights > 0) {
            model.aveLightSleep /= nights;
            model.aveDeepSleep /= nights;
            model.aveWakeCount /= nights;
            model.startSleep /= nights;
            model.endSleep /= nights;
        }
        // Total sleep is rebuilt from the averaged parts, so after truncation it can differ by one
        // from the mean of the nightly totals.
        model.aveSleepTime = model.aveLightSleep + model.aveDeepSleep;
        if (withLog) {
            // Detail logs span from twelve hours before from to twelve hours before to, i.e. the
            // previous noon to just before noon of the selected day; to is shifted in place, which
            // load tolerates because it builds a new to for every unit.
            Calendar noon = (Calendar) from.clone();
            noon.add(Calendar.HOUR_OF_DAY, -12);
            to.add(Calendar.HOUR_OF_DAY, -12);
            model.stepLogList = DBUtil.getStepLogByDate(getActivity(), noon, to);
        }
    }

    @Override
    protected void notifyDataListUpdate(ArrayList<PageModel> dataList, boolean flag) {
        listener.onUpdateSleepDataList(dataList);
        listener.onUpdateSleepLoadedFlag(flag);
    }

    @Override
    protected void urgeOtherPageUpdate(Period period, Calendar selectedCal, Calendar startCal, Calendar endCal) {
        listener.onUrgeStepsDataListUpdate(period, selectedCal, startCal, endCal);
    }

    @Override
    protected void showPage(Period period, Calendar[] range, PageModel model) {
        SharedPreferences sp = PreferenceUtil.getSharedPreferences(getActivity());
        // Goal in minutes from the saved hour and minute, e.g. 7 h 30 gives 450.
        int goal = sp.getInt(ElefitPreference.SLEEP_GOAL_HOUR.name(), Consts.DEFAULT_SLEEP_HOUR_GOAL) * 60 + sp.getInt(ElefitPreference.SLEEP_GOAL_MINUTE.name(), Consts.DEFAULT_SLEEP_MINUTE_GOAL);
        sleepText.setText(formatMinutes(model.aveSleepTime));
        lightText.setText(formatMinutes(model.aveLightSleep));
        deepText.setText(formatMinutes(model.aveDeepSleep));
        // 記録の無い日は時刻を表示しない
        startText.setText(model.startSleep == model.endSleep ? "--:--" : formatTime(model.startSleep));
        endText.setText(model.startSleep == model.endSleep ? "--:--" : formatTime(model.endSleep));
        wakeText.setText(model.aveWakeCount + " " + getString(R.string.unit_times));
        // Achievement is sleep time as a percentage of the goal, e.g. 360 of 450 gives 80; the
        // goal is floored at 1 so a zero goal cannot divide by zero.
        showArc(model.aveSleepTime * 100 / Math.max(goal, 1));

        // グラフ。詳細は睡眠の深さの曲線、それ以外はバー(x: ページ内の位置、y: 睡眠時間)で高さは目標を基準にする
        ArrayList<GraphModel> items = new ArrayList<GraphModel>();
        ArrayList<String> labels = new ArrayList<String>();
        SimpleDateFormat labelFormat = new SimpleDateFormat(period == Period.WEEK ? "M/d" : "d");
        List<StepLog> logs = new ArrayList<StepLog>();
        // Bars scale to the goal unless some unit in the page slept longer.
        int max = goal;
        for (PageModel m : dataList) {
            // Only units whose dateCal lies from range[0] through range[1] belong to the page; for
            // detail that is the single selected day, whose logs feed the curve.
            if (m.dateCal.before(range[0]) || m.dateCal.after(range[1])) {
                continue;
            }
            if (period == Period.DETAIL) {
                logs = m.stepLogList;
            } else {
                items.add(point(items.size(), m.aveSleepTime));
                labels.add(labelFormat.format(m.dateCal.getTime()));
                max = Math.max(max, m.aveSleepTime);
            }
        }
        adapter.items = items;
        adapter.logs = logs;
        adapter.labels = labels;
        // Floored at 1 so bindGraph never divides by zero, even with a zero goal.
        adapter.max = Math.max(max, 1);
        // units also switches SleepGraphAdapter between log-based detail items and bar items.
        adapter.units = period == Period.DETAIL ? DETAIL_UNITS : PAGE_UNITS;
        adapter.notifyDataSetChanged();
        PreferenceUtil.setSleepGraphDrawFlag(getActivity(), true);
    }

    private String formatMinutes(int minutes) {
        // Splits minutes into hours and remainder, e.g. 450 gives 7 and 30, with the unit strings
        // between.
        return (minutes / 60) + " " + getString(R.string.unit_hour) + " " + (minutes % 60) + " " + getString(R.string.unit_minute);
    }

    private static String formatTime(int time) {
        // Hour and minute come from SleepAnalysisUtil and are zero-padded to two digits each.
        return String.format("%02d:%02d", SleepAnalysisUtil.convSleepAnalysisHour(time), SleepAnalysisUtil.convSleepAnalysisMinute(time));
    }

    @Override
    protected Bitmap getAchievementCircle() {
        return ElefitApplication.getInstance().getSleepAchievementCircle();
    }

    @Override
    protected View createArc(int size, int achievement) {
        return new SleepAchievementArcView(getActivity(), size, size, achievement);
    }

    @Override
    protected Bitmap getGraphBar() {
        return ElefitApplication.getInstance().getSleepDailyGraphBar();
    }

    /**
     * グラフ(1ページの本数で幅を等分する)。詳細は15分毎に前の枠からの曲線を描く
     */
    private class SleepGraphAdapter extends GraphAdapter {
        private List<StepLog> logs = new ArrayList<StepLog>();

        @Override
        public int getItemCount() {
            // In detail mode there is one item per 15-minute log instead of one per unit.
            return units == DETAIL_UNITS ? logs.size() : items.size();
        }

        @Override
        public int getItemViewType(int position) {
            // Distinct view types keep RecyclerView from reusing a bar item for a detail item or
            // the reverse.
            return units == DETAIL_UNITS ? 1 : 0;
        }

        @Override
        protected View createGraph(int viewType) {
            if (viewType == 1) {
                FrameLayout graph = new FrameLayout(getActivity());
                graph.setBackground(new BitmapDrawable(getResources(), ElefitApplication.getInstance().getSleepDetailGraphBitmap()));
                return graph;
            }
            return super.createGraph(viewType);
        }

        @Override
        protected void bindGraph(LinearLayout item, int position, int width, int height) {
            if (units == DETAIL_UNITS) {
                FrameLayout graph = (FrameLayout) item.getChildAt(0);
                graph.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
                graph.removeAllViews();
                // Each detail item draws a curve from the previous log to its own, the first item
                // uses its own log for both ends, and the label is blanked.
                graph.addView(new CurvedLineView(getActivity(), width, height,
                        Arrays.asList(logs.get(Math.max(position - 1, 0)), logs.get(position))));
                ((TextView) item.getChildAt(1)).setText("");
            } else {
                super.bindGraph(item, position, width, height);
            }
        }
    }
}
