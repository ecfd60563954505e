package jp.co.velbemex.android.elefit_fujitsu.fragment;

import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import jp.co.velbemex.android.elefit_fujitsu.AppActivity;
import jp.co.velbemex.android.elefit_fujitsu.ElefitApplication;
import jp.co.velbemex.android.elefit_fujitsu.R;
import jp.co.velbemex.android.elefit_fujitsu.app.util.CalendarUtil;
import jp.co.velbemex.android.elefit_fujitsu.app.util.PreferenceUtil;
import jp.co.velbemex.android.elefit_fujitsu.app.util.SleepAnalysisUtil;
import jp.co.velbemex.android.elefit_fujitsu.app.util.Util;
import jp.co.velbemex.android.elefit_fujitsu.app.view.CurvedLineView;
import jp.co.velbemex.android.elefit_fujitsu.app.view.ExRecyclerView;
import jp.co.velbemex.android.elefit_fujitsu.app.view.SelectPeriodView;
import jp.co.velbemex.android.elefit_fujitsu.app.view.SleepAchievementArcView;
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

    /** 1ページのグラフの本数(詳細以外) */
    private static final int PAGE_UNITS = 7;
    /** 詳細の1ページの本数(15分毎) */
    private static final int DETAIL_UNITS = 24 * 4;
    /** グラフのラベルの高さ(dp) */
    private static final int LABEL_HEIGHT = 16;

    private Listener listener;
    /** 基準となる日付 */
    private Calendar currentCal;
    private ArrayList<PageModel> dataList;
    private boolean isLoaded;

    private FrameLayout rootView;
    private Button periodButton;
    private RelativeLayout achievementLayout;
    private TextView achievementText;
    private TextView sleepText;
    private TextView lightText;
    private TextView deepText;
    private TextView startText;
    private TextView endText;
    private TextView wakeText;
    private SleepAchievementArcView arc;
    private ExRecyclerView graphView;
    private GraphAdapter adapter = new GraphAdapter();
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
        rootView = (FrameLayout) inflater.inflate(R.layout.fragment_sleep, container, false);
        periodButton = (Button) rootView.findViewById(R.id.sleep_button_period);
        periodButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showSpv();
            }
        });
        achievementLayout = (RelativeLayout) rootView.findViewById(R.id.sleep_layout_achievement);
        ((ImageView) rootView.findViewById(R.id.sleep_image_circle))
                .setImageBitmap(ElefitApplication.getInstance().getSleepAchievementCircle());
        achievementText = (TextView) rootView.findViewById(R.id.sleep_text_achievement);
        sleepText = (TextView) rootView.findViewById(R.id.sleep_text_sleep);
        lightText = (TextView) rootView.findViewById(R.id.sleep_text_light);
        deepText = (TextView) rootView.findViewById(R.id.sleep_text_deep);
        startText = (TextView) rootView.findViewById(R.id.sleep_text_start);
        endText = (TextView) rootView.findViewById(R.id.sleep_text_end);
        wakeText = (TextView) rootView.findViewById(R.id.sleep_text_wake);
        graphView = (ExRecyclerView) rootView.findViewById(R.id.sleep_recycler_graph);
        graphView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));
        graphView.setAdapter(adapter);
        graphView.setListener(new ExRecyclerView.SplitReadNotificationListener() {
            @Override
            public void onLeftEnd() {
                movePage(-1);
            }

            @Override
            public void onRightEnd() {
                movePage(1);
            }
        });

        if (dataList == null || dataList.size() == 0 || !isLoaded) {
            showSleepGraphByPeriod(ElefitApplication.getInstance().getCurrentPeriod());
        } else {
            show();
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
                listener.onRequestClearDataList();
                listener.onRequestReloadScreen();
            }
        });
        rootView.addView(spv);
    }

    /**
     * 期間を指定して表示し直す(選択日を含むページを読み込む)
     */
    public void showSleepGraphByPeriod(Period period) {
        dataList = null;
        Calendar[] range = getRange(period, getCurrentCal());
        loadByPeriod(period, getCurrentCal(), range[0], range[1]);
    }

    public void changePage() {
        if (dataList == null) {
            showSleepGraphByPeriod(ElefitApplication.getInstance().getCurrentPeriod());
        } else {
            show();
        }
    }

    public void setChildId() {
        // グラフの横スワイプはページャではなくグラフが受ける
        ((AppActivity) getActivity()).setViewPagerChildId(R.id.sleep_recycler_graph);
    }

    public void loadDetailData(Calendar selectedCal, Calendar startCal, Calendar endCal) {
        load(startCal, endCal, 1, true);
    }

    public void loadDailyData(Calendar selectedCal, Calendar startCal, Calendar endCal) {
        load(startCal, endCal, 1, false);
    }

    public void loadWeeklyData(Calendar selectedCal, Calendar startCal, Calendar endCal) {
        load(startCal, endCal, 7, false);
    }

    private void loadByPeriod(Period period, Calendar selectedCal, Calendar startCal, Calendar endCal) {
        switch (period) {
            case DETAIL:
                loadDetailData(selectedCal, startCal, endCal);
                break;
            case DAY:
                loadDailyData(selectedCal, startCal, endCal);
                break;
            case WEEK:
                loadWeeklyData(selectedCal, startCal, endCal);
                break;
            case MONTH:
                break;
        }
    }

    /**
     * 選択日を含むページの範囲(先頭と末尾の単位の00:00、1週間は日曜始まり)
     */
    private static Calendar[] getRange(Period period, Calendar selectedCal) {
        Calendar end = CalendarUtil.formatYYYYMMDD(selectedCal);
        if (period == Period.WEEK) {
            end.add(Calendar.DATE, Calendar.SUNDAY - end.get(Calendar.DAY_OF_WEEK));
        }
        Calendar start = (Calendar) end.clone();
        if (period != Period.DETAIL) {
            start.add(Calendar.DATE, -(PAGE_UNITS - 1) * getUnitDays(period));
        }
        return new Calendar[]{start, end};
    }

    private static int getUnitDays(Period period) {
        return period == Period.WEEK ? 7 : 1;
    }

    /**
     * 前(-1)/後(1)のページへ移り、そのページを読み込んで歩数ページにも読み込みを促す<br>
     * 記録の無い過去と未来のページには移らない
     */
    private void movePage(int direction) {
        Period period = ElefitApplication.getInstance().getCurrentPeriod();
        int unitDays = getUnitDays(period);
        Calendar cal = (Calendar) getCurrentCal().clone();
        cal.add(Calendar.DATE, direction * unitDays * (period == Period.DETAIL ? 1 : PAGE_UNITS));
        Calendar now = Calendar.getInstance();
        if (cal.after(now)) {
            cal = now;
        }
        Calendar oldest = DBUtil.getStepLogOldDate(getActivity());
        if (oldest == null || oldest.getTimeInMillis() == 0) {
            oldest = now;
        }
        Calendar[] range = getRange(period, cal);
        Calendar next = (Calendar) range[1].clone();
        next.add(Calendar.DATE, unitDays);
        if (!next.after(oldest) || range[1].getTimeInMillis() == getRange(period, getCurrentCal())[1].getTimeInMillis()) {
            return;
        }
        currentCal = cal;
        ElefitApplication.getInstance().setCurrentCalendar(cal);
        listener.onUpdateCurrentCalendar(cal);
        loadByPeriod(period, cal, range[0], range[1]);
        listener.onUrgeStepsDataListUpdate(period, cal, range[0], range[1]);
    }

    /**
     * 範囲内でまだ無い単位(日/週)のデータを読み込み、一覧、読み込み完了の順に通知して表示する
     */
    private void load(Calendar startCal, Calendar endCal, int unitDays, boolean withLog) {
        // 未だアタッチされていない場合は、onCreateViewで読み込む
        if (getActivity() == null) {
            return;
        }
        checkDataListNull();
        for (Calendar from = CalendarUtil.formatYYYYMMDD(startCal); !from.after(endCal); from.add(Calendar.DATE, unitDays)) {
            if (find(from) != null) {
                continue;
            }
            Calendar to = (Calendar) from.clone();
            to.add(Calendar.DATE, unitDays);
            to.add(Calendar.SECOND, -1);
            PageModel model = new PageModel();
            model.dateCal = (Calendar) from.clone();
            // 各日の睡眠帯(sleep_manage_t、開始が負なら前日の夜)の睡眠を合計し、記録のある晩で平均する
            int nights = 0;
            for (Calendar day = (Calendar) from.clone(); day.before(to); day.add(Calendar.DATE, 1)) {
                ArrayList<SleepManage> sleepManageList = DBUtil.getSleepManageByDate(getActivity(), day);
                if (sleepManageList.size() == 0) {
                    continue;
                }
                SleepManage sleepManage = sleepManageList.get(0);
                Calendar sleepStart = (Calendar) day.clone();
                sleepStart.add(Calendar.SECOND, sleepManage.sleep_start_time);
                Calendar sleepEnd = (Calendar) day.clone();
                sleepEnd.add(Calendar.SECOND, sleepManage.sleep_end_time - 1);
                for (StepLog stepLog : DBUtil.getStepLogByDate(getActivity(), sleepStart, sleepEnd)) {
                    model.aveLightSleep += stepLog.light_sleep;
                    model.aveDeepSleep += stepLog.deep_sleep;
                }
                model.aveWakeCount += DBUtil.getWakeupCountByDate(getActivity(), sleepStart, sleepEnd);
                model.startSleep += sleepManage.sleep_start_time;
                model.endSleep += sleepManage.sleep_end_time;
                nights++;
            }
            if (nights > 0) {
                model.aveLightSleep /= nights;
                model.aveDeepSleep /= nights;
                model.aveWakeCount /= nights;
                model.startSleep /= nights;
                model.endSleep /= nights;
            }
            model.aveSleepTime = model.aveLightSleep + model.aveDeepSleep;
            if (withLog) {
                Calendar noon = (Calendar) from.clone();
                noon.add(Calendar.HOUR_OF_DAY, -12);
                to.add(Calendar.HOUR_OF_DAY, -12);
                model.stepLogList = DBUtil.getStepLogByDate(getActivity(), noon, to);
            }
            int i = 0;
            while (i < dataList.size() && dataList.get(i).dateCal.before(from)) {
                i++;
            }
            dataList.add(i, model);
        }
        isLoaded = true;
        listener.onUpdateSleepDataList(dataList);
        listener.onUpdateSleepLoadedFlag(isLoaded);
        listener.debugDataListLog();
        show();
    }

    private PageModel find(Calendar day) {
        for (PageModel model : dataList) {
            if (model.dateCal.getTimeInMillis() == day.getTimeInMillis()) {
                return model;
            }
        }
        return null;
    }

    /**
     * 選択日(週)の値と、選択日を含むページのグラフを表示し、描画完了とする
     */
    private void show() {
        if (rootView == null || dataList == null) {
            return;
        }
        Period period = ElefitApplication.getInstance().getCurrentPeriod();
        Calendar[] range = getRange(period, getCurrentCal());
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd");
        if (period == Period.WEEK) {
            Calendar last = (Calendar) range[1].clone();
            last.add(Calendar.DATE, 6);
            periodButton.setText(sdf.format(range[1].getTime()) + " - " + sdf.format(last.getTime()));
        } else {
            periodButton.setText(sdf.format(getCurrentCal().getTime()));
        }

        PageModel model = find(range[1]);
        if (model == null) {
            model = new PageModel();
        }
        SharedPreferences sp = PreferenceUtil.getSharedPreferences(getActivity());
        int goal = sp.getInt(ElefitPreference.SLEEP_GOAL_HOUR.name(), 6) * 60 + sp.getInt(ElefitPreference.SLEEP_GOAL_MINUTE.name(), 0);
        sleepText.setText(formatMinutes(model.aveSleepTime));
        lightText.setText(formatMinutes(model.aveLightSleep));
        deepText.setText(formatMinutes(model.aveDeepSleep));
        // 記録の無い日は時刻を表示しない
        startText.setText(model.startSleep == model.endSleep ? "--:--" : formatTime(model.startSleep));
        endText.setText(model.startSleep == model.endSleep ? "--:--" : formatTime(model.endSleep));
        wakeText.setText(model.aveWakeCount + " " + getString(R.string.unit_times));
        showArc(model.aveSleepTime * 100 / Math.max(goal, 1));

        // グラフ。詳細は睡眠の深さの曲線、それ以外はバー(x: ページ内の位置、y: 睡眠時間)で高さは目標を基準にする
        ArrayList<GraphModel> items = new ArrayList<GraphModel>();
        ArrayList<String> labels = new ArrayList<String>();
        SimpleDateFormat labelFormat = new SimpleDateFormat(period == Period.WEEK ? "M/d" : "d");
        List<StepLog> logs = new ArrayList<StepLog>();
        int max = goal;
        for (PageModel m : dataList) {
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
        adapter.max = Math.max(max, 1);
        adapter.units = period == Period.DETAIL ? DETAIL_UNITS : PAGE_UNITS;
        adapter.notifyDataSetChanged();
        PreferenceUtil.setSleepGraphDrawFlag(getActivity(), true);
    }

    private static GraphModel point(int x, int y) {
        GraphModel m = new GraphModel();
        m.x = x;
        m.y = y;
        return m;
    }

    private String formatMinutes(int minutes) {
        return (minutes / 60) + " " + getString(R.string.unit_hour) + " " + (minutes % 60) + " " + getString(R.string.unit_minute);
    }

    private static String formatTime(int time) {
        return String.format("%02d:%02d", SleepAnalysisUtil.convSleepAnalysisHour(time), SleepAnalysisUtil.convSleepAnalysisMinute(time));
    }

    /**
     * 達成率の表示(円弧は100%まで)
     */
    private void showArc(int achievement) {
        if (arc != null) {
            achievementLayout.removeView(arc);
        }
        achievementText.setText(achievement + getString(R.string.unit_percent));
        Bitmap b = ElefitApplication.getInstance().getSleepAchievementCircle();
        arc = new SleepAchievementArcView(getActivity(), b.getWidth(), b.getWidth(), achievement);
        RelativeLayout.LayoutParams p = new RelativeLayout.LayoutParams(b.getWidth(), b.getWidth());
        p.topMargin = (int) getResources().getDimension(R.dimen.achievement_arc_margin_top);
        achievementLayout.addView(arc, p);
    }

    /**
     * グラフ(1ページの本数で幅を等分する)。詳細は15分毎に前の枠からの曲線を描く
     */
    private class GraphAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private ArrayList<GraphModel> items = new ArrayList<GraphModel>();
        private ArrayList<String> labels = new ArrayList<String>();
        private List<StepLog> logs = new ArrayList<StepLog>();
        private int max = 1;
        private int units = PAGE_UNITS;

        @Override
        public int getItemCount() {
            return units == DETAIL_UNITS ? logs.size() : items.size();
        }

        @Override
        public int getItemViewType(int position) {
            return units == DETAIL_UNITS ? 1 : 0;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            LinearLayout item = new LinearLayout(getActivity());
            item.setOrientation(LinearLayout.VERTICAL);
            item.setGravity(Gravity.BOTTOM);
            if (viewType == 1) {
                FrameLayout graph = new FrameLayout(getActivity());
                graph.setBackground(new BitmapDrawable(getResources(), ElefitApplication.getInstance().getSleepDetailGraphBitmap()));
                item.addView(graph);
            } else {
                ImageView bar = new ImageView(getActivity());
                bar.setScaleType(ImageView.ScaleType.FIT_XY);
                bar.setImageBitmap(ElefitApplication.getInstance().getSleepDailyGraphBar());
                item.addView(bar);
            }
            TextView label = new TextView(getActivity());
            label.setGravity(Gravity.CENTER);
            label.setTextSize(10);
            item.addView(label, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, Util.dp2px(LABEL_HEIGHT)));
            return new RecyclerView.ViewHolder(item) {
            };
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            LinearLayout item = (LinearLayout) holder.itemView;
            int width = graphView.getWidth() / units;
            item.setLayoutParams(new RecyclerView.LayoutParams(width, ViewGroup.LayoutParams.MATCH_PARENT));
            int height = Math.max(graphView.getHeight() - Util.dp2px(LABEL_HEIGHT), 0);
            if (units == DETAIL_UNITS) {
                FrameLayout graph = (FrameLayout) item.getChildAt(0);
                graph.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
                graph.removeAllViews();
                graph.addView(new CurvedLineView(getActivity(), width, height,
                        Arrays.asList(logs.get(Math.max(position - 1, 0)), logs.get(position))));
                ((TextView) item.getChildAt(1)).setText("");
            } else {
                item.getChildAt(0).setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height * items.get(position).y / max));
                ((TextView) item.getChildAt(1)).setText(labels.get(position));
            }
        }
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
