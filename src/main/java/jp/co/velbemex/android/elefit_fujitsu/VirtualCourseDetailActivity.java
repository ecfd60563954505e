/*
 * Shows one virtual course passed in the intent extra "info": its name, its total distance in the
 * user's unit, its time and point count, and a fixed map of its route. All the work happens in
 * onCreate. The map part runs only when the map object is available; it loads the route points
 * into list, then draws the line, the intermediate point pins, the start and goal pins, and
 * finally sets the camera. For the distance, the last entry of detailList, taken from the
 * application object, is preferred over the course summary. The back button finishes the screen.
 * The start button starts the course through ActivityVirtualCourseUtil, returns RESULT_OK and
 * finishes.
 */
package jp.co.velbemex.android.elefit_fujitsu;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.List;
import java.util.Locale;

import jp.co.velbemex.android.elefit_fujitsu.app.AppBaseActivity;
import jp.co.velbemex.android.elefit_fujitsu.app.util.ActivityVirtualCourseUtil;
import jp.co.velbemex.android.elefit_fujitsu.app.util.ColorUtil;
import jp.co.velbemex.android.elefit_fujitsu.app.util.Util;
import jp.co.velbemex.android.elefit_fujitsu.def.DistanceUnit;
import jp.co.velbemex.android.elefit_fujitsu.def.ElefitPreference;
import jp.co.velbemex.android.elefit_fujitsu.model.VirtualCourseData;
import jp.co.velbemex.android.elefit_fujitsu.model.VirtualCourseInfo;

public class VirtualCourseDetailActivity extends AppBaseActivity {

    private static final String TAG = VirtualCourseDetailActivity.class.getSimpleName();

    private LinearLayout headerLayout;

    private Button backButton;
    private TextView saveButton;
    private TextView titleView;

    private VirtualCourseInfo courseInfo;
    private RelativeLayout courseNameLayout;
    private View separator;
    private TextView courseName;
    private TextView totalDistance;
    private TextView time;
    private TextView points;
    private Button startButton;

    private SupportMapFragment mapFragment;
    private GoogleMap map;



    /**
     * Root of the layout; fixFontSize starts its walk from here.
     */
    private RelativeLayout rootView;
    /** 仮想コースデータ（地図表示） */
    private List<VirtualCourseData> list;
    /** 仮想コースデータ（詳細データ） */
    private List<VirtualCourseData> detailList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_virtual_course_detail);

        // Read before the intent is examined. It may be null, in which case the distance falls
        // back to the course summary value.
        this.detailList = ElefitApplication.getInstance().getVirtualCourseDataList();

        headerLayout = findViewById(R.id.view_header);
        // The header is colored from ColorUtil here, but setColor later replaces this with
        // theme_header whenever course info is present.
        headerLayout.setBackgroundResource(ColorUtil.getInstance().getThemeColor01());

        // ヘッダ（タイトル項目）を生成
        titleView = findViewById(R.id.text_header_title);
        titleView.setText(getString(R.string.view_title_detail_virtual_course));
        Util.fixTextViewFontSize(this, titleView);

        // 「＜」ボタン
        backButton = findViewById(R.id.btn_back);
        backButton.setOnClickListener(backListener);

        // 「完了」テキスト
        saveButton = findViewById(R.id.btn_ok);
        // INVISIBLE hides the OK text while keeping its space in the header layout.
        saveButton.setVisibility(View.INVISIBLE);

        // rootview
        rootView = findViewById(R.id.rootView);

        // Without a VirtualCourseInfo under "info", the rest of onCreate is skipped: no details,
        // no map, and the start button gets no listener.
        this.courseInfo = (VirtualCourseInfo)getIntent().getSerializableExtra("info");

        if (courseInfo != null) {
            // コース情報 ----------------------------------
            // コース名称
            courseNameLayout = findViewById(R.id.courseDetail_courseNameLayout);
            // セパレータ
            this.separator = findViewById(R.id.courseDetail_view_separator);
            // コース名
            this.courseName = findViewById(R.id.courseDetail_textView_courseName);
            // 言語に応じたコース名を設定
            Locale locale = Locale.getDefault();
            // Locale.JAPAN means language ja with country JP, so only that exact default locale
            // gets the Japanese name. A bare ja locale, or any other locale, gets the English
            // name.
            if ( Locale.JAPAN.equals(locale) ){
                this.courseName.setText(courseInfo.getCourseName());
            }
            else {
                this.courseName.setText(courseInfo.getCourseNameEn());
            }

            // 全行程距離 ※詳細データがあればその最終値を表示
            this.totalDistance = findViewById(R.id.courseDetail_textView_totalDistance);
            SharedPreferences sp = getSharedPreferences(ElefitPreference.ELEFIT_PREFERENCE.name(), MODE_PRIVATE);
            // Defaults to the kilometre display name when the preference is unset. Any other
            // stored value takes the mile branch: the distance is converted with Util.kmToMile and
            // suffixed with that stored value.
            String distUnit = sp.getString(ElefitPreference.UNIT_DISTANCE.name(), DistanceUnit.KM.getDispName());
            if (distUnit.equals(DistanceUnit.KM.getDispName())) {
                // The summary distance is shown with one decimal and the detail value with two;
                // for example, 5.678 becomes 5.68 before the unit is appended.
                if(detailList == null){
                    totalDistance.setText(String.format("%.1f", courseInfo.getDistance()) + distUnit);
                }else {
                    // A non-null detailList must hold at least one entry, because the running
                    // total of its last entry is taken as the course length.
                    double distance = detailList.get(detailList.size() - 1).getTotalDistance();
                    totalDistance.setText(String.format("%.2f", distance) + distUnit);
                }
            } else {
                if(detailList == null){
                    totalDistance.setText(String.format("%.1f", Util.kmToMile(courseInfo.getDistance())) + distUnit);
                }else {
                    double distance = detailList.get(detailList.size() - 1).getTotalDistance();
                    totalDistance.setText(String.format("%.2f", Util.kmToMile(distance)) + distUnit);
                }
            }

            // 全行程時間
            this.time = findViewById(R.id.courseDetail_textView_time);
            // %.0f rounds the time to a whole number (2.5 becomes 3) before it fills the string
            // resource.
            this.time.setText(getString(R.string.detail_course_time_count, String.format("%.0f", courseInfo.getTime())));

            // ポイント数
            this.points = findViewById(R.id.courseDetail_textView_points);
            this.points.setText(getString(R.string.detail_course_points_count, courseInfo.getPoints()));

            // スタートボタン
            this.startButton = findViewById(R.id.courseDetail_button_start);
            this.startButton.setOnClickListener(startButtonClickListener);

            // 地図 ----------------------------------------
            // MapFragment
            this.mapFragment = (SupportMapFragment)getSupportFragmentManager().findFragmentById(R.id.map);
            // When this returns null, no map drawing happens, but colors and fonts are still
            // applied below.
            this.map = this.mapFragment.getMap();

            // 地図描画
            if (this.map != null) {
                // マークを全て削除
                this.map.clear();

                // 以下、地図のズーム/スクロール設定
                this.map.getUiSettings().setScrollGesturesEnabled(false);
                // Together with the scroll setting above, these turn off all user movement, so the
                // map stays at the camera position set by fitMapCenter.
                this.map.getUiSettings().setZoomControlsEnabled(false);
                this.map.getUiSettings().setZoomGesturesEnabled(false);

                // マーカークリックのコンシューム設定
                this.map.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {

                    // Returning true consumes the tap, so the Maps default of showing an info
                    // window and moving the camera to the marker does not happen.
                    @Override
                    public boolean onMarkerClick(Marker marker) {
                        // クリックイベントのコンシューム（ポップアップを表示しないように）
                        return true;
                    }
                });

                // 仮想コースのルート情報（緯度/経度）を取得
                list = ActivityVirtualCourseUtil.getCourseDetailData(this);

                // 仮想コースの線を地図上に描画
                PolylineOptions line = makeCourseLine();
                // The line is drawn before the pins; the line and all three pin methods read the
                // same list loaded just above.
                this.map.addPolyline(line);

                // ポイントをピン表示（小ピン）
                addPointPin();
                // スタート地点をピン表示（大ピン(スタート)）
                addStartPin();
                // ゴール地点をピン表示（大ピン(ゴール)）
                addGoalPin();

                // 地図の中心をコースの外形の中心に設定
                // → ズームレベルはコース情報の値を適用
                fitMapCenter();
            }

            // Runs whether or not the map was drawn.
            setColor();
            fixFontSize(rootView);

        }
    }

    @Override
    protected void onResume() {
        super.onResume();


    }

    /**
     * Guarded by the inherited isClickEvent flag, so repeated taps call finish only once.
     */
    private View.OnClickListener backListener = new View.OnClickListener(){

        @Override
        public void onClick(View v) {
            if (!isClickEvent){
                isClickEvent = true;
                finish();
            }

        }
    };

    private View.OnClickListener startButtonClickListener = new View.OnClickListener() {
        // Like the back button, this listener takes one tap only. RESULT_OK lets the calling
        // screen know a course was started.
        @Override
        public void onClick(View v) {
            if (isClickEvent) {
                return;
            }
            isClickEvent = true;

            // コース情報を文字列に変換
            String courseInfoJsonStr = ActivityVirtualCourseUtil.convDataToStringBySummary(courseInfo);
            // 仮想コースを開始
            ActivityVirtualCourseUtil.startVirtualCourse(VirtualCourseDetailActivity.this, courseInfo.getCourseId(), courseInfoJsonStr);

            // The course has already been started when this runs; the result is set before finish
            // so the caller receives RESULT_OK.
            setResult( RESULT_OK, new Intent() );

            finish();
        }
    };

    /**
     * カラーコードを設定する。
     */
    private void setColor() {
        // Reads four color resources and applies them. Every view used here is assigned in the
        // courseInfo branch of onCreate, which is the only caller.
        int header = getResources().getColor(R.color.theme_header);
        int lineBlue = getResources().getColor(R.color.theme_line_blue_1);
        int bgBlue = getResources().getColor(R.color.theme_background_blue_1);
        int textBlue = getResources().getColor(R.color.theme_text_blue_1);

        headerLayout.setBackgroundColor(header);
        separator.setBackgroundColor(lineBlue);
        courseNameLayout.setBackgroundColor(bgBlue);
        courseName.setTextColor(textBlue);
        totalDistance.setTextColor(textBlue);
        time.setTextColor(textBlue);
        points.setTextColor(textBlue);
    }

    /**
     * 地図の中心をコースの外形の中心に設定
     */
    private void fitMapCenter() {
        // カメラを地図の中心に移動
        CameraPosition position = new CameraPosition.Builder()
                .target(new LatLng(courseInfo.getCenterLatitude(), courseInfo.getCenterLongitude()))
                .zoom(courseInfo.getDetailZoom()).bearing(0).tilt(0).build();

        // The center and zoom come from stored course values, not from the route points; bearing
        // and tilt of 0 give a north-up, flat view. moveCamera jumps to the position without
        // animation.
        map.moveCamera(CameraUpdateFactory.newCameraPosition(position));
    }

    /**
     * コースの線を生成
     *
     * @return コースの線
     */
    private PolylineOptions makeCourseLine() {

        // Adds one vertex per entry, in list order; a null list yields a line with no points.
        PolylineOptions line = new PolylineOptions();

        // 線の色を設定
        line.color(getResources().getColor(R.color.themeColor_blue_05));

        // 緯度/経度を設定
        if (list != null) {
            for (VirtualCourseData data : list) {
                LatLng latLng = new LatLng(data.getLatitude(), data.getLongitude());
                line.add(latLng);
            }
        }

        return line;
    }

    /**
     * ポイントをピン表示
     */
    private void addPointPin() {
        if (list != null) {
            // pointNameがあるもので、最初の1つ、最後の1つは除外する
            for (VirtualCourseData data : list) {
                // Only entries with a non-empty point name get a small pin. Entries whose own
                // index is 0 or equals the list's last position are left to the start and goal
                // pins. For example, with five entries indexed 0 to 4, only named entries with
                // index 1, 2 or 3 are pinned. The test uses getIndex(), not the loop position.
                if (data.getPointName() != null && !data.getPointName().equals("")
                        && data.getIndex() != 0 && data.getIndex() != list.size() - 1) {
                    LatLng position = new LatLng(data.getLatitude(), data.getLongitude());
                    // ピン画像を取得(小ピン)
                    BitmapDescriptor descriptor = BitmapDescriptorFactory.fromResource(R.drawable.pin_blue_small);
                    MarkerOptions options = new MarkerOptions();
                    options.position(position);
                    options.icon(descriptor);
                    map.addMarker(options);
                }
            }
        }
    }

    /**
     * スタートピン表示
     */
    private void addStartPin() {
        // A non-null list must be non-empty here, because its first entry is read.
        if (list != null) {
            // リスト先頭が開始ポイント
            VirtualCourseData data = list.get(0);
            LatLng position = new LatLng(data.getLatitude(), data.getLongitude());

            // ピン画像を取得(大ピン(スタート))
            BitmapDescriptor descriptor = BitmapDescriptorFactory.fromResource(R.drawable.pin_blue_large_start);
            MarkerOptions options = new MarkerOptions();
            options.position(position);
            options.icon(descriptor);
            map.addMarker(options);
        }
    }

    /**
     * ゴールピン表示
     */
    private void addGoalPin() {
        if (list != null) {
            // リスト末尾がゴールポイント
            VirtualCourseData data = list.get(list.size() - 1);
            LatLng position = new LatLng(data.getLatitude(), data.getLongitude());

            // ピン画像を取得(大ピン(ゴール))
            BitmapDescriptor descriptor = BitmapDescriptorFactory.fromResource(R.drawable.pin_blue_large_goal);
            MarkerOptions options = new MarkerOptions();
            options.position(position);
            options.icon(descriptor);
            map.addMarker(options);
        }
    }

    /**
     * フォントサイズを直スタイルを忘れずにチェックする
     *
     * @param view
     */
    private void fixFontSize(View view) {
        // Applies at most one of the three font fixes, chosen by the first matching type, then
        // recurses into each child of a ViewGroup. Called on rootView, this covers the whole
        // screen tree.
        if (view instanceof TextView) {
            TextView textView = (TextView) view;
            Util.fixTextViewFontSize(this, textView);
        } else if (view instanceof EditText) {
            EditText editText = (EditText) view;
            Util.fixEditTextFontSize(this, editText);
        } else if (view instanceof RadioButton) {
            RadioButton radioButton = (RadioButton) view;
            Util.fixRadioButtonFontSize(this, radioButton);
        }

        if (view instanceof ViewGroup) {
            ViewGroup vg = (ViewGroup) view;
            int size = vg.getChildCount();
            for (int i = 0; i < size; i++) {
                fixFontSize(vg.getChildAt(i));
            }
        }
    }
}
