/*
 * Steps page on top of BasePageFragment: each day or week unit gets its step total and per-day
 * mean, calories, fat burned and activity from the database, plus the 15-minute logs for detail
 * pages. showPage fills the text views and the achievement arc from the selected unit and builds
 * bars either per unit or per 15-minute log, scaled to the goal or to the tallest bar. Listener
 * carries results to the activity and lets this page ask the sleep page to load the same range.
 */
package jp.co.velbemex.android.elefit_fujitsu.fragment;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

import jp.co.velbemex.android.elefit_fujitsu.AppActivity;
import jp.co.velbemex.android.elefit_fujitsu.ElefitApplication;
import jp.co.velbemex.android.elefit_fujitsu.R;
import jp.co.velbemex.android.elefit_fujitsu.app.util.PreferenceUtil;
import jp.co.velbemex.android.elefit_fujitsu.app.view.StepsAchievementArcView;
import jp.co.velbemex.android.elefit_fujitsu.common.Consts;
import jp.co.velbemex.android.elefit_fujitsu.def.ElefitPreference;
import jp.co.velbemex.android.elefit_fujitsu.def.Period;
import jp.co.velbemex.android.elefit_fujitsu.model.GraphModel;
import jp.co.velbemex.android.elefit_fujitsu.model.PageModel;
import jp.co.velbemex.android.elefitsdk.db.DBUtil;
import jp.co.velbemex.android.elefitsdk.db.FatAndActivityLog;
import jp.co.velbemex.android.elefitsdk.db.StepLog;

/**
 * 歩数ページ<br>
 * 選択日(1週間は選択週)の歩数、カロリー、脂肪燃焼量、活動量と目標達成率を表示する。
 * グラフは1ページ(詳細: 選択日の15分毎、1日: 7日、1週間: 7週)を表示し、左端/右端でその前/後のページを読み込む
 */
public class StepsFragment extends BasePageFragment {

    /**
     * AppActivityとのインターフェース
     */
    public interface Listener extends PageListener {
        void onUpdateStepsDataList(ArrayList<PageModel> dataList);

        void onUpdateStepsLoadedFlag(boolean flag);

        void onUrgeSleepDataListUpdate(Period period, Calendar selectedCal, Calendar startCal, Calendar endCal);
    }

    private Listener listener;

    private TextView stepsText;
    private TextView caloryText;
    private TextView fatText;
    private TextView activityText;
    /**
     * The plain base adapter suffices: steps use one bar per item for every period, and only units
     * and max change.
     */
    private GraphAdapter adapter = new GraphAdapter();

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        listener = (Listener) activity;
        // AppActivityのキャッシュから始める
        AppActivity appActivity = (AppActivity) activity;
        setDataList(appActivity.stepsDataList);
        // Takes the activity's cached list and flag, so onCreateView only redraws when that list
        // is loaded and not empty.
        setLoadedFlag(appActivity.isLoadedStepsData);
    }

    @Override
    protected void createViews(LayoutInflater inflater, ViewGroup container) {
        rootView = (FrameLayout) inflater.inflate(R.layout.fragment_steps, container, false);
        periodButton = rootView.findViewById(R.id.steps_button_period);
        achievementLayout = rootView.findViewById(R.id.steps_layout_achievement);
        ((ImageView) rootView.findViewById(R.id.steps_image_circle))
                .setImageBitmap(ElefitApplication.getInstance().getStepsAchievementCircle());
        achievementText = rootView.findViewById(R.id.steps_text_achievement);
        stepsText = rootView.findViewById(R.id.steps_text_steps);
        caloryText = rootView.findViewById(R.id.steps_text_calory);
        fatText = rootView.findViewById(R.id.steps_text_fat);
        activityText = rootView.findViewById(R.id.steps_text_activity);
        graphView = rootView.findViewById(R.id.steps_recycler_graph);
    }

    @Override
    protected GraphAdapter getAdapter() {
        return adapter;
    }

    /**
     * 期間を指定して表示し直す(選択日を含むページを読み込む)
     */
    public void showStepsGraphByPeriod(Period period) {
        showGraphByPeriod(period);
    }

    public void setChildId() {
        // グラフの横スワイプはページャではなくグラフが受ける
        ((AppActivity) getActivity()).setViewPagerChildId(R.id.steps_recycler_graph);
    }

    @Override
    protected void loadModel(PageModel model, Calendar from, Calendar to, int unitDays, boolean withLog) {
        // weeklyStep holds the total for the unit whatever its length, and dailyStep holds the
        // per-day mean, e.g. 70000 over 7 days gives 10000; a day unit gets the same value in
        // both.
        model.weeklyStep = DBUtil.getStepLogStepByDate(getActivity(), from, to);
        // 1週間は1日平均
        model.dailyStep = model.weeklyStep / unitDays;
        model.calory = DBUtil.getStepLogCalByDate(getActivity(), from, to);
        // Fat and activity are summed over every log in the unit.
        for (FatAndActivityLog log : DBUtil.getFatAndActivityLogByDate(getActivity(), from, to)) {
            model.fatcombustion += log.log_fatcombution;
            model.activity += log.log_activity;
        }
        if (withLog) {
            // Detail logs span exactly the unit, from to to, unlike the sleep page, which shifts
            // its window back twelve hours.
            model.stepLogList = DBUtil.getStepLogByDate(getActivity(), from, to);
        }
    }

    @Override
    protected void notifyDataListUpdate(ArrayList<PageModel> dataList, boolean flag) {
        listener.onUpdateStepsDataList(dataList);
        listener.onUpdateStepsLoadedFlag(flag);
    }

    @Override
    protected void urgeOtherPageUpdate(Period period, Calendar selectedCal, Calendar startCal, Calendar endCal) {
        listener.onUrgeSleepDataListUpdate(period, selectedCal, startCal, endCal);
    }

    @Override
    protected void showPage(Period period, Calendar[] range, PageModel model) {
        int goal = PreferenceUtil.getSharedPreferences(getActivity())
                .getInt(ElefitPreference.STEPS_GOAL.name(), Consts.DEFAULT_STEPS_GOAL);
        // A week page shows the week's total, and other pages show the per-day value.
        stepsText.setText((period == Period.WEEK ? model.weeklyStep : model.dailyStep) + " " + getString(R.string.unit_steps));
        caloryText.setText(model.calory + " " + getString(R.string.unit_kcal));
        fatText.setText(model.fatcombustion + " " + getString(R.string.unit_gram));
        activityText.setText(String.format("%.1f", model.activity));
        // Achievement always compares the per-day value with the daily goal, e.g. 10000 of 8000
        // gives 125, so a week shows its daily mean against it.
        showArc(model.dailyStep * 100 / goal);

        // グラフ(x: ページ内の位置、y: 歩数)。高さは目標(詳細は最大値)を基準にする
        ArrayList<GraphModel> items = new ArrayList<GraphModel>();
        ArrayList<String> labels = new ArrayList<String>();
        SimpleDateFormat labelFormat = new SimpleDateFormat(period == Period.WEEK ? "M/d" : "d");
        // Bars start scaled to the goal times the unit length, e.g. 8000 per day gives 56000 for
        // week bars, while detail starts at 1 and follows its tallest log.
        int max = period == Period.DETAIL ? 1 : goal * getUnitDays(period);
        // Only units from range[0] through range[1] belong to the page.
        for (PageModel m : dataList) {
            if (m.dateCal.before(range[0]) || m.dateCal.after(range[1])) {
                continue;
            }
            if (period == Period.DETAIL) {
                // Detail adds one unlabeled item per 15-minute log, positioned in order across the
                // day.
                for (StepLog log : m.stepLogList) {
                    items.add(point(items.size(), log.log_step));
                    labels.add("");
                }
            } else {
                // Week bars use the total and day bars use the per-day value, matching the text
                // above.
                items.add(point(items.size(), period == Period.WEEK ? m.weeklyStep : m.dailyStep));
                labels.add(labelFormat.format(m.dateCal.getTime()));
            }
        }
        // Raising max to the tallest bar keeps every bar within the graph's height.
        for (GraphModel item : items) {
            max = Math.max(max, item.y);
        }
        adapter.items = items;
        adapter.labels = labels;
        adapter.max = max;
        adapter.units = period == Period.DETAIL ? DETAIL_UNITS : PAGE_UNITS;
        adapter.notifyDataSetChanged();
        PreferenceUtil.setStepGraphDrawFlag(getActivity(), true);
    }

    @Override
    protected Bitmap getAchievementCircle() {
        return ElefitApplication.getInstance().getStepsAchievementCircle();
    }

    @Override
    protected View createArc(int size, int achievement) {
        return new StepsAchievementArcView(getActivity(), size, size, achievement);
    }

    @Override
    protected Bitmap getGraphBar() {
        return ElefitApplication.getInstance().getStepsDailyGraphBar();
    }
}
