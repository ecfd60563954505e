/*
 * Shows a user's progress along a virtual course on a Google map, with captions for the current
 * and next named points, remaining distances and an achievement arc. onCreateView loads the course
 * summary and its detail vertices, fills the overlay texts, then draws the whole route and the
 * walked part. makeUserLine walks the vertices up to the stored distance, places the user between
 * two vertices, and sets userPointData, both achievement rates and the distance texts.
 * addPointPin, addUserPin and fitMapCenter read userPointData, so makeUserLine must run first. The
 * interruption button and the achievement toggle share isClick, which drops a second tap that
 * comes within 100 ms.
 */
package jp.co.velbemex.android.elefit_fujitsu.fragment;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.InflateException;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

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

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import jp.co.velbemex.android.elefit_fujitsu.AppActivity;
import jp.co.velbemex.android.elefit_fujitsu.ElefitApplication;
import jp.co.velbemex.android.elefit_fujitsu.R;
import jp.co.velbemex.android.elefit_fujitsu.app.util.ActivityVirtualCourseUtil;
import jp.co.velbemex.android.elefit_fujitsu.app.util.BitmapUtil;
import jp.co.velbemex.android.elefit_fujitsu.app.util.PreferenceUtil;
import jp.co.velbemex.android.elefit_fujitsu.app.util.Util;
import jp.co.velbemex.android.elefit_fujitsu.app.view.CourseAchievementArcView;
import jp.co.velbemex.android.elefit_fujitsu.def.DistanceUnit;
import jp.co.velbemex.android.elefit_fujitsu.def.ElefitPreference;
import jp.co.velbemex.android.elefit_fujitsu.fragment.dialog.VirtualCourseInterruptionDialogFragment;
import jp.co.velbemex.android.elefit_fujitsu.model.VirtualCourseData;
import jp.co.velbemex.android.elefit_fujitsu.model.VirtualCourseInfo;

/**
 * バーチャルコース参加フラグメントクラス
 */
public class VirtualCourseJoinFragment extends Fragment {
    /**
     * Used as the tag when the interruption dialog is shown.
     */
    private static final String TAG = VirtualCourseJoinFragment.class.getSimpleName();
    /**
     * Kept across onCreateView calls so a view that is already attached can be taken off its old
     * parent before a new one is inflated.
     */
    private View view;
    private SharedPreferences sp;
    private LayoutInflater mInflater;
    private Button pagePrevButton;
    private Button pageNextButton;
    private ToggleButton achievementButton;
    private RelativeLayout captionLayout;
    private LinearLayout pointNameLayout;
    private TextView pointTextCaption;
    private TextView pointTextFrom;
    private TextView pointTextTo;
    private TextView pointTextUnit;
    private View separator;
    private Button interruptionButton;

    private TextView stepCaption;
    private TextView stepGoalCaption;
    private TextView nextDistanceText;
    private TextView goalDistanceText;
    private TextView nextDistanceUnitText;
    private TextView goalDistanceUnitText;

    private RelativeLayout achievementLayout;
    private TextView achievementText;
    private TextView achievementUnit;
    private CourseAchievementArcView arc;

    private RelativeLayout mapOverlayLayout;
    private TextView overlayCourseName;
    private TextView overlayTotalDistanceCaption;
    private TextView overlayDistance;
    private TextView overlayTimeRequiredCaption;
    private TextView overlayTime;
    private TextView overlayPointsCaption;
    private TextView overlayPoints;
    /**
     * isNextAchieve picks which rate makeUserLine shows and which distance refreshColor draws in
     * blue; isOverlayShow tracks whether map taps have shown or hidden the course overlay.
     */
    private boolean isNextAchieve, isOverlayShow;

    /**
     * Passed to setTranslationZ, which takes pixels, so the arc is drawn above the other views in
     * the achievement layout.
     */
    private static final int ARC_TRANSLATION_Z = 20;
    private VirtualCourseInterruptionDialogFragment virtualCourseInterruptionDialogFragment;

    /*** 距離表示を単位km*/
    private boolean isDistanceUnitKm;

    /**
     * Course summary used for the overlay's name, time and points; if it cannot be loaded,
     * onCreateView returns before any listener or map is set up.
     */
    private VirtualCourseInfo courseInfo;
    /**
     * list holds the detail vertices, which the walk treats as ascending by totalDistance in km,
     * with the last one holding the course total. pointList is the named subset built by
     * makePointList.
     */
    private List<VirtualCourseData> list, pointList;
    /**
     * Built by makeUserLine to hold the user's position and distance; it is null until a list has
     * been walked, and every map pin and centering method skips its work while it is null.
     */
    private VirtualCourseData userPointData;

    /**
     * MAX_MAP_ZOOM also serves as the zoom used when the camera is centred on the user.
     */
    private static final float MAX_MAP_ZOOM = 12;
    private static final float MIN_MAP_ZOOM = 3;

    private SupportMapFragment mapFragment;
    private GoogleMap map;
    private Marker userMarker;
    /**
     * Percentages set by makeUserLine and cut down to whole numbers; both are 100 once the course
     * is finished.
     */
    private int nextPointAchievement, totalAchievement;
    /**
     * Shared by both click listeners; it is set on a tap and a Handler clears it 100 ms later.
     */
    private boolean isClick = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Before inflating again, the previous view must be detached from its old parent, or
        // reusing it would fail because it already has a parent.
        if (view != null) {
            ViewGroup parent = (ViewGroup) view.getParent();
            if (parent != null) {
                parent.removeView(view);
            }
        }
        try {
            // Inflated with no root, so layout params from the XML root are not applied here; the
            // view is attached by the fragment framework after it is returned.
            view = inflater.inflate(R.layout.fragment_virtual_course_join, null);
        } catch (InflateException e) {
            e.printStackTrace();
        }

        // Kept so that addUserPin can inflate the marker layout later, including from onResume.
        mInflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        sp = getActivity().getSharedPreferences(ElefitPreference.ELEFIT_PREFERENCE.name(), Context.MODE_PRIVATE);
        // A missing preference falls back to the km display name, so the default display is km.
        String distanceUnit = sp.getString(ElefitPreference.UNIT_DISTANCE.name(), DistanceUnit.KM.getDispName());
        isDistanceUnitKm = distanceUnit.equals(DistanceUnit.KM.getDispName());

        courseInfo = ActivityVirtualCourseUtil.getCourseSummaryData(getActivity());
        if (courseInfo == null) {
            return view;
        }

        pagePrevButton = view.findViewById(R.id.courseJoin_btn_left);
        pagePrevButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((AppActivity) getActivity()).prevPage();
            }
        });
        pageNextButton = view.findViewById(R.id.courseJoin_btn_right);
        pageNextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((AppActivity) getActivity()).nextPage();
            }
        });
        captionLayout = view.findViewById(R.id.courseJoin_captionLayout);
        pointNameLayout = view.findViewById(R.id.courseJoin_pointNameLayout);
        pointNameLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //Map移動
                fitMapCenterWithAnimation();
            }
        });
        pointTextCaption = view.findViewById(R.id.courseJoin_textView_pointCaption);
        pointTextFrom = view.findViewById(R.id.courseJoin_textView_pointNameFrom);
        pointTextTo = view.findViewById(R.id.courseJoin_textView_pointNameTo);
        pointTextUnit = view.findViewById(R.id.courseJoin_textView_pointNameUnit);
        separator = view.findViewById(R.id.courseJoin_view_separator);
        interruptionButton = view.findViewById(R.id.courseJoin_button_interruption);
        interruptionButton.setOnClickListener(interruptionClickListener);

        isNextAchieve = true;
        stepCaption = view.findViewById(R.id.stepCaption);
        nextDistanceText = view.findViewById(R.id.courseJoin_textView_nextDistance);
        nextDistanceUnitText = view.findViewById(R.id.courseJoin_textView_nextDistanceUnit);

        achievementLayout = view.findViewById(R.id.achievementLayout);
        achievementUnit = view.findViewById(R.id.text_achievement_unit);
        achievementText = view.findViewById(R.id.text_achievement);
        achievementButton = view.findViewById(R.id.btn_circle_virtual);//達成率

        mapOverlayLayout = view.findViewById(R.id.courseJoin_overlayLayout);
        overlayCourseName = view.findViewById(R.id.courseJoin_textView_courseTitle);
        overlayTotalDistanceCaption = view.findViewById(R.id.courseJoin_textView_courseCaption1);
        overlayDistance = view.findViewById(R.id.courseJoin_textView_courseDistance);
        overlayTimeRequiredCaption = view.findViewById(R.id.courseJoin_textView_courseCaption2);
        overlayTime = view.findViewById(R.id.courseJoin_textView_courseTime);
        overlayPointsCaption = view.findViewById(R.id.courseJoin_textView_courseCaption3);
        overlayPoints = view.findViewById(R.id.courseJoin_textView_coursePoints);

        // The list held by the application is preferred; the utility loader is used only when that
        // returns null.
        list = ElefitApplication.getInstance().getVirtualCourseDataList();
        if (list == null) {
            list = ActivityVirtualCourseUtil.getCourseDetailData(getActivity());
        }
        if (list == null) {
            return view;
        }
        isOverlayShow = false;
        mapOverlayLayout.setVisibility(View.GONE);
        // Locale.equals compares language and country, so only ja_JP shows the Japanese name; any
        // other locale, including plain "ja", gets the English name.
        if (Locale.JAPAN.equals(Locale.getDefault())) {
            overlayCourseName.setText(courseInfo.getCourseName());
        } else {
            overlayCourseName.setText(courseInfo.getCourseNameEn());
        }
        // "%.0f" rounds the time to a whole number, e.g. 12.6 becomes "13", before the unit string
        // is added.
        overlayTime.setText(String.format("%.0f", courseInfo.getTime()) + getString(R.string.virtual_course_unit_date));
        overlayPoints.setText(courseInfo.getPoints() + getString(R.string.virtual_course_unit_points));

        stepGoalCaption = view.findViewById(R.id.stepGoalCaption);
        goalDistanceText = view.findViewById(R.id.text_target_step);
        goalDistanceUnitText = view.findViewById(R.id.courseJoin_textView_goalDistanceUnit);

        // Both branches set the same unit label; they differ only in converting the km total with
        // kmToMile. The overlay total comes from the last detail vertex and is shown to two
        // decimals.
        if (isDistanceUnitKm) {
            goalDistanceUnitText.setText(distanceUnit);
            nextDistanceUnitText.setText(distanceUnit);
            if (list == null) {
                overlayDistance.setText(String.format("%.1f", courseInfo.getDistance()) + distanceUnit);
            } else {
                double detailTotalDistance = list.get(list.size() - 1).getTotalDistance();
                overlayDistance.setText(String.format("%.2f", detailTotalDistance) + distanceUnit);
            }
        } else {
            goalDistanceUnitText.setText(distanceUnit);
            nextDistanceUnitText.setText(distanceUnit);
            if (list == null) {
                overlayDistance.setText(String.format("%.1f", Util.kmToMile(courseInfo.getDistance())) + distanceUnit);
            } else {
                double detailTotalDistance = list.get(list.size() - 1).getTotalDistance();
                overlayDistance.setText(String.format("%.2f", Util.kmToMile(detailTotalDistance)) + distanceUnit);
            }
        }

        achievementButton.setOnCheckedChangeListener(achievementClickListener);
        achievementButton.setChecked(false);

        virtualCourseInterruptionDialogFragment = new VirtualCourseInterruptionDialogFragment();
        // The order matters. refreshColor reads isNextAchieve, which was set above, and pointList
        // must exist before makeUserLine runs its loop over it further down.
        setViewsTextSizeInitialize();
        refreshColor();
        pointList = makePointList();
        // Removes an arc left from an earlier creation of this view, so a stale one is not left in
        // the layout.
        if (arc != null) {
            achievementLayout.removeView(arc);
            arc = null;
        }

        // 移動マップ
        mapFragment = (SupportMapFragment) getChildFragmentManager().findFragmentById(R.id.map);
        ((AppActivity) getActivity()).setViewPagerChildId(0);
        // getMap returns null while the map is not ready; in that case no line, pin or listener is
        // set up, and only the captions are filled.
        map = mapFragment.getMap();
        if (map != null) {
            // Clears polylines and markers drawn by an earlier onCreateView, because the child map
            // fragment can outlive the view.
            map.clear();
            map.setOnCameraChangeListener(new GoogleMap.OnCameraChangeListener() {
                @Override
                public void onCameraChange(CameraPosition position) {
                    // Keeps the zoom within [3, 12]. For example, pinching to 14 snaps back to 12
                    // and zooming out to 2 snaps back to 3.
                    if (position.zoom > MAX_MAP_ZOOM) {
                        map.moveCamera(CameraUpdateFactory.zoomTo(MAX_MAP_ZOOM));
                    } else if (position.zoom < MIN_MAP_ZOOM) {
                        map.moveCamera(CameraUpdateFactory.zoomTo(MIN_MAP_ZOOM));
                    }
                }
            });
            PolylineOptions line = makeCourseLine();
            // makeUserLine must run before the pins and the centering, because it sets
            // userPointData, which addPointPin uses to colour pins and which addUserPin and
            // fitMapCenter use for position.
            PolylineOptions userLine = makeUserLine();
            map.addPolyline(line);
            map.addPolyline(userLine);
            addPointPin();
            addUserPin();
            fitMapCenter();

            map.setOnMapClickListener(new GoogleMap.OnMapClickListener() {
                @Override
                public void onMapClick(LatLng point) {
                    // Each tap on the map flips the course overlay between shown and hidden.
                    if (isOverlayShow) {
                        mapOverlayLayout.setVisibility(View.GONE);
                        isOverlayShow = false;
                    } else {
                        mapOverlayLayout.setVisibility(View.VISIBLE);
                        isOverlayShow = true;
                    }
                }
            });
        }

        // Runs after every text has been set, walking the whole inflated tree.
        fixFontSize(view);

        return view;
    }

    /**
     * コンポーネントのテキストサイズを端末サイズによって調整する。
     */
    private void setViewsTextSizeInitialize(){
     // getDimension returns values already scaled to pixels, which is why each size is set with
     // COMPLEX_UNIT_PX, so it is not scaled a second time.
     Resources res = getActivity().getResources();
        pointTextCaption.setTextSize(TypedValue.COMPLEX_UNIT_PX, res.getDimension(R.dimen.virtual_course_join_course_point_caption_text_size));
        pointTextFrom.setTextSize(TypedValue.COMPLEX_UNIT_PX, res.getDimension(R.dimen.virtual_course_join_course_point_name_from_text_size));
        pointTextTo.setTextSize(TypedValue.COMPLEX_UNIT_PX, res.getDimension(R.dimen.virtual_course_join_course_point_name_to_text_size));
        pointTextUnit.setTextSize(TypedValue.COMPLEX_UNIT_PX, res.getDimension(R.dimen.virtual_course_join_course_point_name_unit_text_size));

        stepCaption.setTextSize(TypedValue.COMPLEX_UNIT_PX, res.getDimension(R.dimen.item_header_title_text_size));
        nextDistanceText.setTextSize(TypedValue.COMPLEX_UNIT_PX, res.getDimension(R.dimen.item_value_text_size));
        nextDistanceUnitText.setTextSize(TypedValue.COMPLEX_UNIT_PX, res.getDimension(R.dimen.item_unit_text_size));

        stepGoalCaption.setTextSize(TypedValue.COMPLEX_UNIT_PX, res.getDimension(R.dimen.item_header_title_text_size));
        goalDistanceText.setTextSize(TypedValue.COMPLEX_UNIT_PX, res.getDimension(R.dimen.item_value_text_size));
        goalDistanceUnitText.setTextSize(TypedValue.COMPLEX_UNIT_PX, res.getDimension(R.dimen.item_unit_text_size));

        achievementText.setTextSize(TypedValue.COMPLEX_UNIT_PX, res.getDimension(R.dimen.achievement_rate_value_size));
        achievementUnit.setTextSize(TypedValue.COMPLEX_UNIT_PX, res.getDimension(R.dimen.achievement_rate_unit_size));

        overlayCourseName.setTextSize(TypedValue.COMPLEX_UNIT_PX, res.getDimension(R.dimen.virtual_course_join_course_title_text_size));
        overlayTotalDistanceCaption.setTextSize(TypedValue.COMPLEX_UNIT_PX, res.getDimension(R.dimen.virtual_course_join_course_caption_1_text_size));
        overlayDistance.setTextSize(TypedValue.COMPLEX_UNIT_PX, res.getDimension(R.dimen.virtual_course_join_course_distance_text_size));
        overlayTimeRequiredCaption.setTextSize(TypedValue.COMPLEX_UNIT_PX, res.getDimension(R.dimen.virtual_course_join_course_caption_2_text_size));
        overlayTime.setTextSize(TypedValue.COMPLEX_UNIT_PX, res.getDimension(R.dimen.virtual_course_join_course_time_text_size));
        overlayPointsCaption.setTextSize(TypedValue.COMPLEX_UNIT_PX, res.getDimension(R.dimen.virtual_course_join_course_caption_3_text_size));
        overlayPoints.setTextSize(TypedValue.COMPLEX_UNIT_PX, res.getDimension(R.dimen.virtual_course_join_course_points_text_size));

        interruptionButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, res.getDimension(R.dimen.virtual_course_join_course_interruption_text_size));
    }

    @Override
    public void onResume() {
        super.onResume();
        // Puts the user pin again on every resume, in place of the earlier one.
        addUserPin();
    }

    /**
     * Arcアニメーションの表示
     *
     * @param achievement
     */
    private void showAchievementView(int achievement) {
        // Only one arc may be in the layout at a time, so the old one is removed before a new one
        // with the new rate is built.
        if (arc != null) {
            achievementLayout.removeView(arc);
            arc = null;
        }
        achievementText.setText(String.valueOf(achievement));
        Util.shrinkAchieveTextView(achievementText, 12);

        // The arc is sized from this bitmap, so it must be available from the application before
        // any rate is shown.
        Bitmap b = ElefitApplication.getInstance().getCourseAchievementCircle();
        // The arc is sized square from the circle bitmap's width and drawn above the other views
        // using ARC_TRANSLATION_Z as its Z translation.
        arc = new CourseAchievementArcView(getActivity(), b.getWidth(), b.getWidth(), achievement);
        RelativeLayout.LayoutParams p = new RelativeLayout.LayoutParams(b.getWidth(), b.getWidth());
        p.topMargin = (int) getResources().getDimension(R.dimen.achievement_arc_margin_top);
        arc.setLayoutParams(p);
        arc.setTranslationZ(ARC_TRANSLATION_Z);
        achievementLayout.addView(arc);
    }

    /**
     * ユーザーライン作成
     *
     * @return
     */
    private PolylineOptions makeUserLine() {

        /* アプリ内で保持するuserDistance(KM) */
        double distance = ActivityVirtualCourseUtil.getDistance(getActivity());

        // Only vertices strictly behind the user, plus the interpolated user position, are added,
        // so this purple line covers just the walked part.
        PolylineOptions line = new PolylineOptions();
        line.color(getResources().getColor(R.color.purple01));
        String currentPointName = "";
        String nextPointName = "";

        if (list != null) {
            double totalDistance, currentLatitude, currentLongitude;
            // Zero starting values are used if the very first vertex already lies at or beyond the
            // user's distance.
            totalDistance = currentLatitude = currentLongitude = 0;

            // 全体距離を超過、終点のポイント名を設定、距離表示を0
            double courseTotalDistance = list.get(list.size() - 1).getTotalDistance();
            // A finished course puts the user on the last vertex, shows both remaining distances
            // as 0.0, sets both rates to 100, and uses the last vertex's name as both the current
            // and the next point.
            if (distance >= courseTotalDistance) {
                if (Locale.JAPAN.equals(Locale.getDefault())) {
                    currentPointName = list.get(list.size() - 1).getPointName();
                    nextPointName = list.get(list.size() - 1).getPointName();
                } else {
                    currentPointName = list.get(list.size() - 1).getPointNameEn();
                    nextPointName = list.get(list.size() - 1).getPointNameEn();
                }

                userPointData = new VirtualCourseData();
                userPointData.setLatitude(list.get(list.size() - 1).getLatitude());
                userPointData.setLongitude(list.get(list.size() - 1).getLongitude());
                userPointData.setTotalDistance(courseTotalDistance);

                goalDistanceText.setText("0.0");
                nextDistanceText.setText("0.0");

                nextPointAchievement = 100;
                totalAchievement = 100;
                showAchievementView(totalAchievement);

            } else {
                if (Locale.JAPAN.equals(Locale.getDefault())) {
                    currentPointName = list.get(0).getPointName();
                } else {
                    currentPointName = list.get(0).getPointNameEn();
                }

                // Vertices below the distance extend the line and become the interpolation origin,
                // and their names update the current point. The first vertex at or beyond the
                // distance places the user and ends the walk.
                for (VirtualCourseData data : list) {
                    if (data.getTotalDistance() < distance) {
                        LatLng latLng = new LatLng(data.getLatitude(), data.getLongitude());
                        line.add(latLng);
                        totalDistance = data.getTotalDistance();
                        currentLatitude = data.getLatitude();
                        currentLongitude = data.getLongitude();

                        if (data.getPointName() != null && !data.getPointName().equals("")) {
                            if (Locale.JAPAN.equals(Locale.getDefault())) {
                                currentPointName = data.getPointName();
                            } else {
                                currentPointName = data.getPointNameEn();
                            }
                        }
                    } else {
                        double userLatitude, userLongitude;
                        double pointDistance = data.getPointDistance();
                        // A zero segment length would make the division undefined, so the user is
                        // put on the vertex itself.
                        if (pointDistance != 0) {
                            // The vertex's pointDistance is used as the length of the segment that
                            // ends at it. For example, a last passed total of 2.0, a user distance
                            // of 2.6 and a pointDistance of 1.2 give a ratio of 0.5, so the user
                            // sits halfway between the two vertices.
                            double ratio = (distance - totalDistance) / pointDistance;
                            userLatitude = currentLatitude + (data.getLatitude() - currentLatitude) * ratio;
                            userLongitude = currentLongitude + (data.getLongitude() - currentLongitude) * ratio;
                        } else {
                            userLatitude = data.getLatitude();
                            userLongitude = data.getLongitude();
                        }

                        LatLng latLng = new LatLng(userLatitude, userLongitude);
                        line.add(latLng);
                        userPointData = new VirtualCourseData();
                        userPointData.setLatitude(userLatitude);
                        userPointData.setLongitude(userLongitude);
                        userPointData.setTotalDistance(distance);

                        VirtualCourseData currentPointData = new VirtualCourseData();
                        VirtualCourseData nextPointData = new VirtualCourseData();
                        // Finds the first named point strictly beyond the user. Points at or
                        // before the distance become the current point. If none lies beyond, the
                        // next point stays an empty new object with zero totals.
                        for (int i = 0; i < pointList.size(); i++) {
                            VirtualCourseData pointData = pointList.get(i);
                            if (pointData.getTotalDistance() > distance) {
                                nextPointData = pointData;
                                userPointData.setPointDistance(nextPointData.getTotalDistance() - distance);
                                break;
                            } else {
                                currentPointData = pointData;
                            }
                        }

                        if (Locale.JAPAN.equals(Locale.getDefault())) {
                            nextPointName = nextPointData.getPointName();
                        } else {
                            nextPointName = nextPointData.getPointNameEn();
                        }

                        // Worked example: with the current named point at 3.0, the next at 5.0 and
                        // the user at 4.2, the remaining distance is 0.8, the span is 2.0 and the
                        // covered part is 1.2, so the rate is (int)60.0 = 60. The int cast
                        // truncates, so 59.99 would show as 59.
                        double nextPointDistance = nextPointData.getTotalDistance() - currentPointData.getTotalDistance();
                        double userPointDistance = nextPointDistance - userPointData.getPointDistance();

                        nextPointAchievement = (int) (100 * userPointDistance / nextPointDistance);
                        // The overall rate divides by the last detail vertex's total, as the
                        // remaining distance below does.
                        totalAchievement = (int) (100 * userPointData.getTotalDistance() / courseTotalDistance);

                        // isNextAchieve picks which of the two rates computed above is drawn in
                        // the arc.
                        if (isNextAchieve) {
                            showAchievementView(nextPointAchievement);
                        } else {
                            showAchievementView(totalAchievement);
                        }

                        // Both remaining distances are computed in km and converted only for
                        // display when the unit is miles.
                        double goalDistance = (list.get(list.size() - 1).getTotalDistance() - userPointData.getTotalDistance());

                        if (isDistanceUnitKm) {
                            goalDistanceText.setText(String.format("%.2f", goalDistance));
                            nextDistanceText.setText(String.format("%.2f", userPointData.getPointDistance()));
                        } else {
                            goalDistanceText.setText(String.format("%.2f", Util.kmToMile(goalDistance)));
                            nextDistanceText.setText(String.format("%.2f", Util.kmToMile(userPointData.getPointDistance())));
                        }

                        Util.shrinkTextView(goalDistanceText, 12, -5);
                        // Stops the walk after the first vertex at or beyond the user, so later
                        // vertices add nothing to the user line.
                        break;
                    }
                }
            }
        }
        // Set after all branches; if list is null, both names stay empty strings.
        pointTextFrom.setText(currentPointName);
        pointTextTo.setText(nextPointName);
        return line;
    }

    /**
     * コースライン作成
     * @return
     */
    private PolylineOptions makeCourseLine() {

        // Every detail vertex is added in list order, so this blue line traces the whole course,
        // including the part already walked.
        PolylineOptions line = new PolylineOptions();
        line.color(getResources().getColor(R.color.themeColor_blue_05));

        if (list != null) {
            for (VirtualCourseData data : list) {
                LatLng latLng = new LatLng(data.getLatitude(), data.getLongitude());
                line.add(latLng);
            }
        }

        return line;
    }

    /**
     * MAPにポイントピンを追加
     * ユーザーの現在位置を超えた場合と超えていない場合とでピンの色を変える
     */
    private void addPointPin() {
        // Only named vertices get a pin. One strictly behind the user gets a medium purple pin;
        // one at or ahead of the user, and any pin when no user position exists, follows the
        // branches below. The title is the display index followed by the localized name.
        if (list != null) {
            for (VirtualCourseData data : list) {
                if (data.getPointName() != null && !data.getPointName().equals("")) {
                    BitmapDescriptor descriptor = null;
                    LatLng position = new LatLng(data.getLatitude(), data.getLongitude());

                    // With a user position, a pin whose total is at or beyond the user's total
                    // gets the large blue icon; with no user position, every pin gets the purple
                    // one.
                    if (userPointData != null) {
                        if (data.getTotalDistance() < userPointData.getTotalDistance()) {
                            descriptor = BitmapDescriptorFactory.fromResource(R.drawable.pin_purple_medium);
                        } else {
                            descriptor = BitmapDescriptorFactory.fromResource(R.drawable.pin_blue_large);
                        }
                    } else {
                        descriptor = BitmapDescriptorFactory.fromResource(R.drawable.pin_purple_medium);
                    }

                    MarkerOptions options = new MarkerOptions();
                    options.position(position);
                    if (Locale.JAPAN.equals(Locale.getDefault())) {
                        options.title(data.getDisplayIndex() + " : " + data.getPointName());
                    }else{
                        options.title(data.getDisplayIndex() + " : " + data.getPointNameEn());
                    }
                    options.icon(descriptor);
                    map.addMarker(options);
                }
            }
        }
    }

    /**
     * Bitmap生成
     *
     * @param context, view
     * @return Bitmap
     */
    public Bitmap createBitmapFromView(Context context, View view) {
        // The screen size is read so it can be used to measure and lay out a view that is not
        // attached to any window.
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // Plain pixel counts used as measure specs have zero mode bits, which means UNSPECIFIED,
        // so the view measures at the size it wants. The bitmap is then created at that measured
        // size.
        view.measure(displayMetrics.widthPixels, displayMetrics.heightPixels);
        view.layout(0, 0, displayMetrics.widthPixels, displayMetrics.heightPixels);
        view.buildDrawingCache();
        Bitmap bitmap = Bitmap.createBitmap(view.getMeasuredWidth(), view.getMeasuredHeight(), Bitmap.Config.ARGB_8888);

        Canvas canvas = new Canvas(bitmap);
        // Draws the view onto the new ARGB_8888 bitmap, which becomes the marker icon in
        // addUserPin.
        view.draw(canvas);
        return bitmap;
    }

    /**
     * MAPにユーザーピンを追加
     */
    private void addUserPin() {

        // Does nothing until makeUserLine has set a user position; it is called both from
        // onCreateView and from onResume.
        if (userPointData != null) {
            LatLng position = new LatLng(userPointData.getLatitude(), userPointData.getLongitude());
            View pointMarker = mInflater.inflate(R.layout.map_user_point_marker, null);

            // When no stored icon exists, the profile_menu drawable is used instead. Either image
            // is cropped to a circle before being set into the marker layout.
            Bitmap userImage = PreferenceUtil.getIcon(getActivity());
            if (userImage == null) {
                BitmapFactory.Options opt = new BitmapFactory.Options();
                userImage = BitmapFactory.decodeResource(getResources(), R.drawable.profile_menu, opt);
            }

            ImageView iv = pointMarker.findViewById(R.id.userPinImage);
            iv.setImageBitmap(BitmapUtil.makeCircleBitmap(userImage));

            MarkerOptions options = new MarkerOptions();
            options.position(position);
            options.icon(BitmapDescriptorFactory.fromBitmap(createBitmapFromView(getActivity(), pointMarker)));
            // The earlier marker is removed before the new one is added, so the map keeps at most
            // one user marker from this fragment.
            if (userMarker != null) {
                userMarker.remove();
            }
            userMarker = map.addMarker(options);
        }
    }

    /**
     * 画像の読み込み（使っていない）
     *
     * @param uriString
     * @return
     */
    private Bitmap loadUserImage(String uriString) {
        // The path is turned into a file URI, decoded through BitmapUtil, rotated by its EXIF
        // orientation and then cropped to a circle; a decode that returns null gives null.
        File file = new File(uriString);
        Uri uri = Uri.fromFile(file);
        Bitmap sourceBitmap = BitmapUtil.createBitmap(uri, 1024, 1024);
        if (sourceBitmap == null) {
            return null;
        }

        int orientation = getCameraPhotoOrientation(getActivity().getApplicationContext(), uri, uriString);
        Matrix matrix = new Matrix();
        matrix.postRotate(orientation);
        // The rotation matrix is applied while copying, and filtering is turned on so that rotated
        // pixels are smoothed.
        Bitmap bmp = Bitmap.createBitmap(sourceBitmap, 0, 0, sourceBitmap.getWidth(), sourceBitmap.getHeight(), matrix, true);

        return BitmapUtil.makeCircleBitmap(bmp);
    }

    /**
     * 画像回転値取得
     *
     * @param context
     * @param imageUri
     * @param imagePath
     * @return
     */
    private int getCameraPhotoOrientation(Context context, Uri imageUri, String imagePath) {
        // EXIF rotate tags map to 90, 180 or 270 degrees. Every other value, including flips and
        // normal, gives 0, and any exception while reading the tags also gives 0.
        int rotate = 0;
        try {
            context.getContentResolver().notifyChange(imageUri, null);
            ExifInterface exif = new ExifInterface(imagePath);
            int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            switch (orientation) {
            case ExifInterface.ORIENTATION_ROTATE_270:
                rotate = 270;
                break;
            case ExifInterface.ORIENTATION_ROTATE_180:
                rotate = 180;
                break;
            case ExifInterface.ORIENTATION_ROTATE_90:
                rotate = 90;
                break;
            }
        } catch (Exception e) {
        }
        return rotate;
    }

    /**
     * Jumps the camera to the user at zoom 12, facing north with a 25 degree tilt. It is used when
     * the view is first built.
     */
    private void fitMapCenter() {
        if (userPointData != null) {
            CameraPosition position = new CameraPosition.Builder()
                    .target(new LatLng(userPointData.getLatitude(), userPointData.getLongitude()))
                    .zoom(MAX_MAP_ZOOM)
                    .bearing(0.0f)
                    .tilt(25.0f)
                    .build();
            map.moveCamera(CameraUpdateFactory.newCameraPosition(position));
        }
    }

    /**
     * Uses the same camera position as fitMapCenter but animates to it; it runs when the point
     * caption row is tapped.
     */
    private void fitMapCenterWithAnimation() {
        if (userPointData != null) {
            CameraPosition position = new CameraPosition.Builder()
                    .target(new LatLng(userPointData.getLatitude(), userPointData.getLongitude()))
                    .zoom(MAX_MAP_ZOOM)
                    .bearing(0.0f)
                    .tilt(25.0f)
                    .build();
            map.animateCamera(CameraUpdateFactory.newCameraPosition(position));
        }
    }

    /**
     * テーマカラーを再設定します。
     */
    private void refreshColor(){
        // Colours come from resources each time, so they follow the current theme resources.
        int lineBlue = getResources().getColor(R.color.theme_line_blue_1);
        int bgBlue = getResources().getColor(R.color.theme_background_blue_1);
        int textBlue = getResources().getColor(R.color.theme_text_blue_2);
        int textBlack = getResources().getColor(R.color.theme_text_black_2);

        separator.setBackgroundColor(lineBlue);
        captionLayout.setBackgroundColor(bgBlue);
        pointTextFrom.setTextColor(textBlue);
        pointTextTo.setTextColor(textBlue);
        pointTextUnit.setTextColor(textBlue);

        // The distance that belongs to the selected rate is drawn in blue and the other one in
        // black; both achievement states are handled here.
        if (isNextAchieve) {
            nextDistanceText.setTextColor(textBlue);
            goalDistanceText.setTextColor(textBlack);
        } else{
            nextDistanceText.setTextColor(textBlack);
            goalDistanceText.setTextColor(textBlue);
        }
    }

    /**
     * テキストのフォントサイズ補正を行う。
     *
     * @param v 補正を行う対象のView
     */
    private void fixFontSize(View v) {
        // Fixes the font size of each text view and then recurses into children, so the whole tree
        // is visited depth first from the root passed in.
        if (v instanceof TextView) {
            TextView tv = (TextView) v;
            Util.fixTextViewFontSize(getActivity(), tv);
        } else if (v instanceof EditText) {
            EditText et = (EditText) v;
            Util.fixEditTextFontSize(getActivity(), et);
        } else if (v instanceof RadioButton) {
            RadioButton rb = (RadioButton) v;
            Util.fixRadioButtonFontSize(getActivity(), rb);
        }

        if (v instanceof ViewGroup) {
            ViewGroup vg = (ViewGroup) v;
            for (int i = 0, size = vg.getChildCount(); i < size; i++)
                fixFontSize(vg.getChildAt(i));
        }
    }

    /**
     * 中間地点リスト作成
     * @return 中間地点リスト
     */
    private List<VirtualCourseData> makePointList() {
        // Keeps named vertices in list order; a null or empty name drops the vertex, so the result
        // can be empty.
        List<VirtualCourseData> coursePointList = new ArrayList<VirtualCourseData>();
        for (VirtualCourseData data : list) {
            if (data.getPointName() != null && !data.getPointName().equals("")) {
                coursePointList.add(data);
            }
        }
        return coursePointList;
    }

    private View.OnClickListener interruptionClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // A tap that comes within 100 ms of the previous one is ignored, so the dialog is not
            // shown twice.
            if (isClick) {
                return;
            }
            isClick = true;
            // Shown through the activity's framework fragment manager, not this fragment's child
            // manager.
            virtualCourseInterruptionDialogFragment.show(
                    getActivity().getFragmentManager(), TAG);
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    isClick = false;
                }
            }, 100);
        }
    };

    private CompoundButton.OnCheckedChangeListener achievementClickListener = new CompoundButton.OnCheckedChangeListener() {

        @Override
        public void onCheckedChanged(CompoundButton buttonView,
                boolean isChecked) {
            // While isClick is set, a checked change is ignored and the toggle is put back.
            if (isClick) {
                buttonView.setChecked(!isChecked);
                return;
            }
            // Blocks other taps on this toggle and on the interruption button until the delayed
            // reset below runs.
            isClick = true;

            int textBlue = getResources().getColor(R.color.theme_text_blue_2);
            int textBlack = getResources().getColor(R.color.theme_text_black_2);

            // Checked sets isNextAchieve, highlights the goal distance and shows the total rate;
            // unchecked clears it, highlights the next distance and shows the next-point rate.
            // Both rates come from the last makeUserLine run.
            if (isChecked) {
                isNextAchieve = true;
                goalDistanceText.setTextColor(textBlue);
                nextDistanceText.setTextColor(textBlack);
                showAchievementView(totalAchievement);
            } else {
                isNextAchieve = false;
                goalDistanceText.setTextColor(textBlack);
                nextDistanceText.setTextColor(textBlue);
                showAchievementView(nextPointAchievement);
            }
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    isClick = false;
                }
            }, 100);
        }
    };

    @Override
    public void onDestroy() {
    	// Detaches the arc before destruction.
    	if (arc != null) {
            achievementLayout.removeView(arc);
            arc = null;
        }
    	super.onDestroy();
    }
}
