/*
 * Shared base of the steps and sleep pages: it keeps a date-sorted list of per-unit PageModel
 * values, loads the missing units for the page around a reference date, and draws that page
 * through the subclass hooks. onCreateView wires the period button and the graph, then either
 * loads or only redraws the list the subclass took from the activity in onAttach. Loading runs
 * loadByPeriod, then load, which fills dataList through loadModel, reports it to the activity and
 * calls show, which hands the selected unit to showPage. Page moves and the period selector store
 * the new date in the fragment, the application and the activity before reloading.
 */
package jp.co.velbemex.android.elefit_fujitsu.fragment;

import android.app.Activity;
import android.graphics.Bitmap;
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
import java.util.Calendar;

import jp.co.velbemex.android.elefit_fujitsu.AppActivity;
import jp.co.velbemex.android.elefit_fujitsu.ElefitApplication;
import jp.co.velbemex.android.elefit_fujitsu.R;
import jp.co.velbemex.android.elefit_fujitsu.app.util.CalendarUtil;
import jp.co.velbemex.android.elefit_fujitsu.app.util.Util;
import jp.co.velbemex.android.elefit_fujitsu.app.view.ExRecyclerView;
import jp.co.velbemex.android.elefit_fujitsu.app.view.SelectPeriodView;
import jp.co.velbemex.android.elefit_fujitsu.def.Period;
import jp.co.velbemex.android.elefit_fujitsu.model.GraphModel;
import jp.co.velbemex.android.elefit_fujitsu.model.PageModel;
import jp.co.velbemex.android.elefitsdk.db.DBUtil;

/**
 * 歩数/睡眠ページの共通部分<br>
 * 表示期間の選択、グラフの左端/右端での前/後のページへの移動、単位(日/週)毎の読み込みと選択日の期間の表示。
 * 単位毎の値、選択日の値とグラフは各ページが実装する
 */
public abstract class BasePageFragment extends Fragment {

    /**
     * AppActivityとのインターフェース(両ページ共通)
     */
    public interface PageListener {
        void debugDataListLog();

        void onUpdateCurrentCalendar(Calendar cal);

        void onRequestClearDataList();

        void onRequestReloadScreen();
    }

    /** 1ページのグラフの本数(詳細以外) */
    protected static final int PAGE_UNITS = 7;
    /** 詳細の1ページの本数(15分毎) */
    protected static final int DETAIL_UNITS = 24 * 4;
    /** グラフのラベルの高さ(dp) */
    private static final int LABEL_HEIGHT = 16;

    /**
     * Set in onAttach by casting the activity, so an activity that does not implement PageListener
     * fails there with a ClassCastException.
     */
    private PageListener pageListener;
    /** 基準となる日付 */
    private Calendar currentCal;
    /**
     * Kept in ascending dateCal order with one model per unit start, because load inserts in order
     * and skips starts that find already matches; null means nothing has been loaded since the
     * last reset.
     */
    protected ArrayList<PageModel> dataList;
    private boolean isLoaded;

    protected FrameLayout rootView;
    protected Button periodButton;
    protected RelativeLayout achievementLayout;
    protected TextView achievementText;
    private View arc;
    protected ExRecyclerView graphView;
    /** 表示期間選択View */
    private SelectPeriodView spv;

    /**
     * レイアウトを読み込み、rootView、periodButton、achievementLayout、achievementText、graphViewとページのViewを取得する
     */
    protected abstract void createViews(LayoutInflater inflater, ViewGroup container);

    protected abstract GraphAdapter getAdapter();

    /**
     * fromからtoまで(1単位)の値をmodelに読み込む。withLogなら詳細のグラフのログも読み込む
     */
    protected abstract void loadModel(PageModel model, Calendar from, Calendar to, int unitDays, boolean withLog);

    /**
     * 一覧、読み込み完了の順にAppActivityに通知する
     */
    protected abstract void notifyDataListUpdate(ArrayList<PageModel> dataList, boolean flag);

    /**
     * もう一方のページに読み込みを促す
     */
    protected abstract void urgeOtherPageUpdate(Period period, Calendar selectedCal, Calendar startCal, Calendar endCal);

    /**
     * 選択日(週)のmodelの値と、range内のグラフを表示し、描画完了とする
     */
    protected abstract void showPage(Period period, Calendar[] range, PageModel model);

    protected abstract Bitmap getAchievementCircle();

    protected abstract View createArc(int size, int achievement);

    protected abstract Bitmap getGraphBar();

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        pageListener = (PageListener) activity;
        // AppActivityのキャッシュから始める(一覧と読み込み完了フラグは各ページが受け取る)
        currentCal = ((AppActivity) activity).currentCal;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        createViews(inflater, container);
        periodButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showSpv();
            }
        });
        graphView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));
        graphView.setAdapter(getAdapter());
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

        // An absent, empty or unfinished list means the page must be loaded for the application's
        // current period; otherwise the cached list is only redrawn.
        if (dataList == null || dataList.size() == 0 || !isLoaded) {
            showGraphByPeriod(ElefitApplication.getInstance().getCurrentPeriod());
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
                // If the selector's text does not parse as yyyy/MM/dd, the exception is swallowed
                // and cal keeps the current moment.
                try {
                    cal.setTime(new SimpleDateFormat("yyyy/MM/dd").parse(spv.getDisplayPeriod()));
                } catch (ParseException e) {
                }
                // Period and date go to the application first; then the overlay closes, and the
                // activity is told the date, asked to clear its lists and asked to reload, in that
                // order.
                ElefitApplication.getInstance().setCurrentPeriod(spv.getPeriod());
                ElefitApplication.getInstance().setCurrentCalendar(cal);
                removeSpv();
                pageListener.onUpdateCurrentCalendar(cal);
                pageListener.onRequestClearDataList();
                pageListener.onRequestReloadScreen();
            }
        });
        rootView.addView(spv);
    }

    /**
     * 期間を指定して表示し直す(選択日を含むページを読み込む)
     */
    protected void showGraphByPeriod(Period period) {
        // Dropping the list makes load start from an empty one, so every unit of the range is read
        // again.
        dataList = null;
        Calendar[] range = getRange(period, getCurrentCal());
        loadByPeriod(period, getCurrentCal(), range[0], range[1]);
    }

    public void changePage() {
        if (dataList == null) {
            showGraphByPeriod(ElefitApplication.getInstance().getCurrentPeriod());
        } else {
            show();
        }
    }

    /**
     * selectedCal is not used by these three loaders; detail and day pages read one-day units,
     * week pages read seven-day units, and only detail also reads the 15-minute logs.
     */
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
        // end is the start of the last unit, not the page end; for WEEK it moves back to that
        // week's Sunday, e.g. Wednesday is DAY_OF_WEEK 4 and SUNDAY is 1, so 3 days back.
        Calendar end = CalendarUtil.formatYYYYMMDD(selectedCal);
        if (period == Period.WEEK) {
            end.add(Calendar.DATE, Calendar.SUNDAY - end.get(Calendar.DAY_OF_WEEK));
        }
        Calendar start = (Calendar) end.clone();
        // start lies six units earlier, 6 days for DAY or 42 for WEEK, giving seven units; DETAIL
        // keeps a single day.
        if (period != Period.DETAIL) {
            start.add(Calendar.DATE, -(PAGE_UNITS - 1) * getUnitDays(period));
        }
        return new Calendar[]{start, end};
    }

    protected static int getUnitDays(Period period) {
        return period == Period.WEEK ? 7 : 1;
    }

    /**
     * 前(-1)/後(1)のページへ移り、そのページを読み込んでもう一方のページにも読み込みを促す<br>
     * 記録の無い過去と未来のページには移らない
     */
    private void movePage(int direction) {
        Period period = ElefitApplication.getInstance().getCurrentPeriod();
        int unitDays = getUnitDays(period);
        Calendar cal = (Calendar) getCurrentCal().clone();
        // One move spans a whole page: 1 day for DETAIL, 7 days for DAY and 49 days for WEEK,
        // backwards when direction is -1.
        cal.add(Calendar.DATE, direction * unitDays * (period == Period.DETAIL ? 1 : PAGE_UNITS));
        Calendar now = Calendar.getInstance();
        if (cal.after(now)) {
            cal = now;
        }
        Calendar oldest = DBUtil.getStepLogOldDate(getActivity());
        // Without a recorded oldest date, whether null or zero, now counts as the oldest, which
        // stops every move into the past.
        if (oldest == null || oldest.getTimeInMillis() == 0) {
            oldest = now;
        }
        Calendar[] range = getRange(period, cal);
        Calendar next = (Calendar) range[1].clone();
        next.add(Calendar.DATE, unitDays);
        // The move stops if the new page's last unit ends at or before the oldest record, e.g. DAY
        // with the oldest at noon on the 10th allows a page ending on the 10th but not the 9th, or
        // if its last unit is unchanged, as after a forward move clamped to today's page.
        if (!next.after(oldest) || range[1].getTimeInMillis() == getRange(period, getCurrentCal())[1].getTimeInMillis()) {
            return;
        }
        // The new date is stored before loading because show, called at the end of load, draws the
        // page around getCurrentCal.
        currentCal = cal;
        ElefitApplication.getInstance().setCurrentCalendar(cal);
        pageListener.onUpdateCurrentCalendar(cal);
        loadByPeriod(period, cal, range[0], range[1]);
        urgeOtherPageUpdate(period, cal, range[0], range[1]);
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
        // endCal is the start of the last unit, so the loop includes it: a week page from the
        // first Sunday to the seventh runs seven times, and a detail page runs once.
        for (Calendar from = CalendarUtil.formatYYYYMMDD(startCal); !from.after(endCal); from.add(Calendar.DATE, unitDays)) {
            if (find(from) != null) {
                continue;
            }
            Calendar to = (Calendar) from.clone();
            to.add(Calendar.DATE, unitDays);
            // to is the last second of the unit, e.g. a day unit starting at 00:00 ends at
            // 23:59:59 that day, and a week unit starting on Sunday ends at 23:59:59 the next
            // Saturday.
            to.add(Calendar.SECOND, -1);
            PageModel model = new PageModel();
            model.dateCal = (Calendar) from.clone();
            loadModel(model, from, to, unitDays, withLog);
            // Inserting before the first model not earlier than from keeps dataList sorted even
            // when earlier units are loaded after later ones.
            int i = 0;
            while (i < dataList.size() && dataList.get(i).dateCal.before(from)) {
                i++;
            }
            dataList.add(i, model);
        }
        isLoaded = true;
        notifyDataListUpdate(dataList, isLoaded);
        pageListener.debugDataListLog();
        show();
    }

    private PageModel find(Calendar day) {
        // Linear scan on exact milliseconds, so a day matches only when it was normalized the same
        // way as the unit starts made in load.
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
            // For WEEK the button shows the selected week from its Sunday, range[1], through six
            // days later, e.g. Sunday the 7th to the 13th.
            Calendar last = (Calendar) range[1].clone();
            last.add(Calendar.DATE, 6);
            periodButton.setText(sdf.format(range[1].getTime()) + " - " + sdf.format(last.getTime()));
        } else {
            periodButton.setText(sdf.format(getCurrentCal().getTime()));
        }

        // The selected unit is the page's last unit; if it is not loaded yet, a new PageModel is
        // passed so showPage never receives null.
        PageModel model = find(range[1]);
        if (model == null) {
            model = new PageModel();
        }
        showPage(period, range, model);
    }

    protected static GraphModel point(int x, int y) {
        GraphModel m = new GraphModel();
        m.x = x;
        m.y = y;
        return m;
    }

    /**
     * 達成率の表示(円弧は100%まで)
     */
    protected void showArc(int achievement) {
        if (arc != null) {
            achievementLayout.removeView(arc);
        }
        achievementText.setText(achievement + getString(R.string.unit_percent));
        Bitmap b = getAchievementCircle();
        arc = createArc(b.getWidth(), achievement);
        RelativeLayout.LayoutParams p = new RelativeLayout.LayoutParams(b.getWidth(), b.getWidth());
        p.topMargin = (int) getResources().getDimension(R.dimen.achievement_arc_margin_top);
        achievementLayout.addView(arc, p);
    }

    /**
     * グラフのバー(1ページの本数で幅を等分する)
     */
    protected class GraphAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        /**
         * items and labels are parallel lists read by the same position; the pages replace both,
         * together with max and units, before notifyDataSetChanged.
         */
        protected ArrayList<GraphModel> items = new ArrayList<GraphModel>();
        protected ArrayList<String> labels = new ArrayList<String>();
        /**
         * The value that fills the full bar height; it must stay above zero because bindGraph
         * divides by it.
         */
        protected int max = 1;
        protected int units = PAGE_UNITS;

        @Override
        public int getItemCount() {
            return items.size();
        }

        protected View createGraph(int viewType) {
            ImageView bar = new ImageView(getActivity());
            bar.setScaleType(ImageView.ScaleType.FIT_XY);
            bar.setImageBitmap(getGraphBar());
            return bar;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Each item stacks the graph as child 0 above a label as child 1 with a fixed
            // LABEL_HEIGHT dp, bottom-aligned; bindGraph relies on that child order.
            LinearLayout item = new LinearLayout(getActivity());
            item.setOrientation(LinearLayout.VERTICAL);
            item.setGravity(Gravity.BOTTOM);
            item.addView(createGraph(viewType));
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
            // Each item gets the graph's width divided by units, e.g. 700 px over 7 units is 100
            // px, and the full height less the label, never below zero.
            int width = graphView.getWidth() / units;
            item.setLayoutParams(new RecyclerView.LayoutParams(width, ViewGroup.LayoutParams.MATCH_PARENT));
            int height = Math.max(graphView.getHeight() - Util.dp2px(LABEL_HEIGHT), 0);
            bindGraph(item, position, width, height);
        }

        protected void bindGraph(LinearLayout item, int position, int width, int height) {
            // Bar height is height * y / max in integer math, e.g. 300 px with y 5000 and max
            // 10000 gives 150 px; a y equal to max fills the full height.
            item.getChildAt(0).setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height * items.get(position).y / max));
            ((TextView) item.getChildAt(1)).setText(labels.get(position));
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
