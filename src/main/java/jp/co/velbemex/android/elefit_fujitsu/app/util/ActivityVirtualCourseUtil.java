/*
 * Tracks a user's participation in a virtual walking course through stored preferences. It turns
 * the steps counted since joining into a distance, and shows a clear screen when that distance
 * passes a checkpoint or the goal. startVirtualCourse stores the join hour, a step offset, the
 * course id, the summary and a joined flag; getDistance and checkAchievedPoint read these back,
 * and endVirtualCourse removes them. Course summary and checkpoint detail are kept as JSON strings
 * and converted by the conv methods. checkAchievedPoint expects the detail list to have been
 * stored with setCourseDetailData while joined, and the clear screen's callbacks launch the
 * Facebook, Twitter, LINE or share-selection screens.
 */
package jp.co.velbemex.android.elefit_fujitsu.app.util;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import jp.co.velbemex.android.elefit_fujitsu.FacebookActivity;
import jp.co.velbemex.android.elefit_fujitsu.R;
import jp.co.velbemex.android.elefit_fujitsu.ShareSNSActivity;
import jp.co.velbemex.android.elefit_fujitsu.app.view.ClearCourseView;
import jp.co.velbemex.android.elefit_fujitsu.def.FbFlag;
import jp.co.velbemex.android.elefit_fujitsu.def.ParamsKey;
import jp.co.velbemex.android.elefit_fujitsu.model.VirtualCourseData;
import jp.co.velbemex.android.elefit_fujitsu.model.VirtualCourseInfo;
import jp.co.velbemex.android.elefitsdk.db.DBUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ActivityVirtualCourseUtil {

	@SuppressWarnings("unused")
	private static final String TAG = ActivityVirtualCourseUtil.class.getSimpleName();

	/**
	 * 仮想コース参加時処理
	 * @param context
	 * @param courseId
	 * @param courseSummary
	 */
	public static void startVirtualCourse(Context context, long courseId, String courseSummary) {
		// 現在日時を時間単位（59分以下切り捨て）で取得
		Calendar startCalendar = Calendar.getInstance();
		// Truncating to the start of the hour means a join at 14:37:12.345 is stored as
		// 14:00:00.000; getDistance counts logged steps from this time and subtracts the hourly
		// offset saved just below, so the offset is what keeps steps from before the join out of
		// the distance.
		startCalendar.set(Calendar.MINUTE, 0);
		startCalendar.set(Calendar.SECOND, 0);
		startCalendar.set(Calendar.MILLISECOND, 0);

		// 時間毎デバイス歩数を保存
		ActivityStepUtil.saveDiffStepsHourly(context);
		// 仮想コースID保存
		PreferenceUtil.setJoinedVirtualCourseId(context, courseId);
		// 仮想コース概要保存
		PreferenceUtil.setJoinedVirtualCourseSummary(context, courseSummary);
		// 仮想コース参加日時保存
		PreferenceUtil.setVirtualCourseJoinTime(context, startCalendar);
		// 仮想コース参加フラグ保存
		PreferenceUtil.setVirtualCourseJoinFlag(context, true);

		LogUtil.d("仮想コース開始:" + startCalendar.getTime().toString());
		LogUtil.d("差分歩数保管:" + ActivityStepUtil.getDiffStepsHourly(context));

	}

	/**
	 * 仮想コース終了時処理
	 * @param context
	 */
	public static void endVirtualCourse(Context context) {
		// 時間毎デバイス歩数削除
		ActivityStepUtil.removeDiffStepHourly(context);
		// 仮想コースID削除
		PreferenceUtil.removeJoinedVirtualCourseId(context);
		// 仮想コース概要削除
		PreferenceUtil.removeJoinedVirtualCourseSummary(context);
		// 仮想コース参加日時削除
		PreferenceUtil.removeVirtualCourseJoinTime(context);
		// 最後にクリアしたポイント名を削除
		PreferenceUtil.removeVirtualCourseLastClearPointName(context);
		// 仮想コース参加フラグ削除
		PreferenceUtil.removeVirtualCourseJoinFlag(context);

		LogUtil.d("仮想コース終了");
	}

	/**
	 * 仮想コース 達成距離(KM)取得<br>
	 * 現在の歩数データを参照し、移動距離を計算します。
	 * @param context
	 * @return
	 */
	public static double getDistance(Context context) {
		// Stays 0 when the user has not joined, so callers get a distance of zero rather than an
		// error.
		double distance = 0;
		if (isJoined(context)) {
			Calendar startCalendar = PreferenceUtil.getVirtualCourseJoinTime(context);
			Calendar endCalendar = Calendar.getInstance();

			LogUtil.d("仮想コース進捗チェック:" + startCalendar.getTime().toString() + " - " + endCalendar.getTime().toString());

			// 仮想コース参加時からの期間歩数を取得
			int step = DBUtil.getStepLogStepByDate(context, startCalendar, endCalendar);
			// 仮想コース参加時までの差分歩数を取得
			int diffStep = ActivityStepUtil.getDiffStepsHourly(context);
			// 差分歩数調整
			step = step - diffStep;
			// The offset can exceed the logged steps, for example 1200 logged against an offset of
			// 1500 gives -300, which is clamped to 0 so the distance is never negative.
			if ( step < 0 ){
				step = 0;
			}

			LogUtil.d("期間歩数:" + step + "（差分歩数:" + diffStep + "）");

			// 達成距離計算
			distance = Util.calcMoveDistance(step, PreferenceUtil.getHeight(context));

			LogUtil.d("達成距離:" + distance);
		}
		return distance;
	}

	/**
	 * 仮想コースに参加しているか否かを取得<br>
	 * @param context
	 * @return
	 */
	public static boolean isJoined(Context context) {
		return PreferenceUtil.isVirtualCourseJoinFlag(context);
	}

	/**
	 * 仮想コース開始日時取得<br>
	 * @param context
	 * @return
	 */
	public static Calendar getStartTime(Context context) {
		return PreferenceUtil.getVirtualCourseJoinTime(context);
	}

	/**
	 * 仮想コース概要情報取得<br>
	 * PreferenceUtilからコース概要情報を取得してVirtualCourseInfoに変換する
	 *
	 * @param context
	 * @return
	 */
	public static VirtualCourseInfo getCourseSummaryData(Context context) {
		// Returns null when no summary is stored; a stored string that fails to parse also yields
		// null through convStringToDataBySummary.
		String courseJsonStr = PreferenceUtil.getJoinedVirtualCourseSummary(context);
		if ( courseJsonStr == null ) {
			return null;
		}
		return convStringToDataBySummary(courseJsonStr);
	}
	
	/**
	 * 仮想コース概要情報設定
	 * @param context
	 * @param data
	 */
	public static void setCourseSummaryData(Context context, VirtualCourseInfo data) {
		if ( data != null ) {
			String courseJsonStr = convDataToStringBySummary(data);
			PreferenceUtil.setJoinedVirtualCourseSummary(context, courseJsonStr);
		}
	}

	/**
	 * 仮想コース詳細情報取得<br>
	 * PreferenceUtilからコース詳細情報を取得してVirtualCourseDataに変換する
	 *
	 * @param context
	 * @return
	 */
	public static ArrayList<VirtualCourseData> getCourseDetailData(Context context) {
		// Null here means nothing is stored; convStringToDataByDetail also returns null for an
		// empty array or an unparsable string, so callers cannot tell these cases apart.
		String courseJsonStr = PreferenceUtil.getJoinedVirtualCourseDetail(context);
		if ( courseJsonStr == null ) {
			return null;
		}
		return convStringToDataByDetail(courseJsonStr);
	}

	/**
	 * 仮想コース詳細情報設定
	 * @param context
	 * @param courseJsonStr
	 */
	public static void setCourseDetailData(Context context, String courseJsonStr) {
		// The string is stored without being parsed, so malformed JSON only shows up later as a
		// null from getCourseDetailData.
		PreferenceUtil.setJoinedVirtualCourseDetail(context, courseJsonStr);
	}
	
	/**
	 * 仮想コース詳細情報設定<br>
	 * ArrayList<VirtualCourseData>からJsonStringに変換して設定する
	 * @param context
	 * @param dataList
	 */
	public static void setCourseDetailData(Context context, ArrayList<VirtualCourseData> dataList) {
		// If conversion hits a JSONException, convDataToStringByDetail returns null and that null
		// is what gets stored.
		String courseJsonStr = convDataToStringByDetail(dataList);
		PreferenceUtil.setJoinedVirtualCourseDetail(context, courseJsonStr);
	}

	/**
	 * 現在の達成距離で通過しているチェックポイントがあるか判断
	 */
	public static void checkAchievedPoint(Context context, ViewGroup parent) {
		
		// 未参加の場合は何もしない
		if ( !ActivityVirtualCourseUtil.isJoined(context) ) {
			// Returning here keeps getDistance and the detail lookup from running without stored
			// join data.
			return;
		}
		
		// 現在の達成距離取得
		double distance = getDistance(context);
		
		// 仮想コース詳細データ取得
		List<VirtualCourseData> courseDataList = getCourseDetailData(context);
		// The loop does not stop early, so the result is the last entry in list order whose total
		// distance is reached; with totals 0, 5.0 and 12.0 and a distance of 7.3, the 5.0 point
		// wins. Entries with an empty point name are never chosen.
		VirtualCourseData currentPassPointData = null;
		// チェックポイントを昇順に確認し、現在の達成距離で通過している最後のチェックポイントを取得
		for ( int i=0; i<courseDataList.size(); i++ ) {
			VirtualCourseData data = courseDataList.get(i);
			if ( !data.getPointName().equals("") && data.getTotalDistance() <= distance ) {
				currentPassPointData = data;
			}
		}
		// The last passed point counts as the goal only when its index is the last list position,
		// so point indices are assumed to match list order. The goal view is shown once, as setting
		// it up ends the course.
		if ( currentPassPointData != null && currentPassPointData.getIndex() == courseDataList.size() - 1 ) {
			// ゴールクリアの場合
			showClearView(context, true, currentPassPointData, distance, parent);
			
		} else if ( currentPassPointData != null && currentPassPointData.getIndex() != 0 ) {
			// チェックポイント通過時の場合
			String clearPointName = currentPassPointData.getPointName();
			// 保存されているチェックポイントと現在通過しているチェックポイントを比較
			String latestClearPoint = PreferenceUtil.getVirtualCourseLastClearPointName(context);
			// Only the latest passed point is compared, so passing two checkpoints between calls
			// shows a view just for the farther one. Two points with the same name would show only
			// once, because the check is by name.
			if ( latestClearPoint == null 
					|| !latestClearPoint.equals(clearPointName) ) {
				// 未通過の場合のみダイアログ表示
				showClearView(context, false, currentPassPointData, distance, parent);
				// Saving the name after showing the view makes later calls at the same distance
				// skip this point; endVirtualCourse clears it.
				PreferenceUtil.setVirtualCourseLastClearPointName(context, clearPointName);
			}
		}
	}
	
	/**
	 * クリア画面表示<br>
	 * @param context
	 * @param isGoaled
	 * @param pointData
	 * @param distance
	 * @param parent
	 */
	private static void showClearView(Context context, boolean isGoaled, VirtualCourseData pointData, double distance, ViewGroup parent) {
		// A new view is created on every call; the callbacks keep a reference to it so the close
		// button can remove this exact instance from the parent.
		ClearCourseView clearCourseView = ClearCourseView.createInstance(context);
		clearCourseView.setCallbacks(new ClearCourseViewCallbacks(context, isGoaled, pointData, parent, clearCourseView));
		clearCourseView.setInfo(isGoaled, pointData, distance);
		clearCourseView.setVisibility(View.VISIBLE);
		parent.addView(clearCourseView);
		// Brings the view above siblings already in the parent so it is drawn over them.
		clearCourseView.bringToFront();
	}

	/**
	 * クリア画面 コールバック一覧
	 */
	private static class ClearCourseViewCallbacks implements ClearCourseView.ClearCourseViewCallbacks {
		/**
		 * State captured when the clear view is shown; isGoaled picks between the course-goal and
		 * checkpoint variants in every share handler.
		 */
		private Context context;
		private boolean isGoaled;
		VirtualCourseData pointData;
		private ViewGroup parent;
		private ClearCourseView clearCourseView; 
		
		public ClearCourseViewCallbacks(Context context, boolean isGoaled, VirtualCourseData pointData, ViewGroup parent, ClearCourseView clearCourseView) {
			this.context = context; 
			this.isGoaled = isGoaled; 
			this.pointData = pointData;
			this.parent = parent;
			this.clearCourseView =  clearCourseView;
		}
		
		@Override
		public void onTappedCourseCloseButton(boolean isClear) {
			// The view is detached from the parent and hidden; the isClear argument is not used.
			parent.removeView(clearCourseView);
			clearCourseView.setVisibility(View.GONE);
		}
		
		@Override
		public void onTappedCourseFacebookButton(double distanceKm) {
			// Facebook投稿画面へ遷移 
			Intent i = new Intent(context, FacebookActivity.class);
			// The goal variant passes the course titles held by the view, while the checkpoint
			// variant passes the whole point object so the next screen can read its fields.
			if ( isGoaled ) {
				i.putExtra(ParamsKey.FB_FLAG.name(), FbFlag.CLEAR_COURSE.getId());								
				i.putExtra(ParamsKey.FB_C_NAME_JP.name(), clearCourseView.courseTitleStringJP);
				i.putExtra(ParamsKey.FB_C_NAME_EN.name(), clearCourseView.courseTitleStringEN);
			} else {
				i.putExtra(ParamsKey.FB_FLAG.name(), FbFlag.CLEAR_POINT.getId());				
				i.putExtra(ParamsKey.COURSE_POINT_INFO.name(), pointData);
			}
			// The distance comes from the view's callback argument rather than being recomputed
			// here.
			i.putExtra(ParamsKey.COURSE_DISTANCE_KM.name(), distanceKm);
			context.startActivity(i);
		}

		@Override
		public void onTappedCourseTwitterButton() {
			// The summary is read again on each tap and is used only in the checkpoint branch, for
			// the course name.
			VirtualCourseInfo courseInfo = getCourseSummaryData(context);
			String sendText = null;
			if(isGoaled){
				// Only an exact Japanese locale match uses the Japanese names; every other locale,
				// including plain Japanese without a country, uses the English names.
				if ( Locale.JAPAN.equals(Locale.getDefault()) ) {
					sendText = makeClearCourseText(clearCourseView.courseTitleStringJP);
				}else{
					sendText = makeClearCourseText(clearCourseView.courseTitleStringEN);
				}
			}else{
				if ( Locale.JAPAN.equals(Locale.getDefault()) ) {
					sendText = makeArrivePointText(courseInfo.getCourseName(), pointData.getPointName());
				}else{
					sendText = makeArrivePointText(courseInfo.getCourseNameEn(), pointData.getPointNameEn());
				}
			}
			// Twitter投稿
			String url = "http://twitter.com/share?text=" + Uri.encode(sendText);
			// The share text was percent-encoded with Uri.encode before being added to the query,
			// so spaces and non-ASCII characters survive in the URL.
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
			try {
				// When no app can open the URL, the Twitter-not-found dialog (id 1) is shown; any
				// other exception ends the handler silently.
				context.startActivity(intent);
			} catch (ActivityNotFoundException e) {
				// Twitterアプリ未インストール
				showApplicationNotFoundDialog(1);
			} catch (Exception e) {
				// 想定外例外
				return;
			} 
		}

		@Override
		public void onTappedCourseLineButton() {
			VirtualCourseInfo courseInfo = getCourseSummaryData(context);
			String sendText = null;
			if( isGoaled ){
				if ( Locale.JAPAN.equals(Locale.getDefault()) ) {
					sendText = makeClearCourseText(clearCourseView.courseTitleStringJP);
				}else{
					sendText = makeClearCourseText(clearCourseView.courseTitleStringEN);
				}
			}else{
				if ( Locale.JAPAN.equals(Locale.getDefault()) ) {
					sendText = makeArrivePointText(courseInfo.getCourseName(), pointData.getPointName());
				}else{
					sendText = makeArrivePointText(courseInfo.getCourseNameEn(), pointData.getPointNameEn());
				}
			}
			// LINE投稿
			String appId = "jp.naver.line.android";
			try {
				// Used as an install check: a missing LINE package throws NameNotFoundException
				// before any intent is built, which leads to the LINE-not-found dialog (id 2).
				context.getPackageManager().getApplicationInfo(appId, PackageManager.GET_META_DATA);
				Intent intent = new Intent();
				intent.setAction(Intent.ACTION_VIEW);
				// The message is passed through the line scheme URI as percent-encoded text.
				intent.setData(Uri.parse("line://msg/text/" + Uri.encode(sendText)));
				context.startActivity(intent);
			} catch (PackageManager.NameNotFoundException e) {
				// LINEアプリ未インストール
				showApplicationNotFoundDialog(2);
			} catch (Exception e) {
				// 想定外例外
				return;
			}
		}

		/**
		 * Sends the same extras as the Facebook handler, but to the SNS selection screen so the
		 * user can choose the service there.
		 */
		@Override
		public void onTappedShareButton(double distanceKm) {
			
			// SNS選択画面へ遷移 
			Intent i = new Intent(context, ShareSNSActivity.class);
			if ( isGoaled ) {
				i.putExtra(ParamsKey.FB_FLAG.name(), FbFlag.CLEAR_COURSE.getId());								
				i.putExtra(ParamsKey.FB_C_NAME_JP.name(), clearCourseView.courseTitleStringJP);
				i.putExtra(ParamsKey.FB_C_NAME_EN.name(), clearCourseView.courseTitleStringEN);
			} else {
				i.putExtra(ParamsKey.FB_FLAG.name(), FbFlag.CLEAR_POINT.getId());				
				i.putExtra(ParamsKey.COURSE_POINT_INFO.name(), pointData);
			}
			i.putExtra(ParamsKey.COURSE_DISTANCE_KM.name(), distanceKm);
			context.startActivity(i);

		}

		/**
		 * Id 0 selects the Facebook message, 1 Twitter and 2 LINE; any other id leaves the dialog
		 * with a title and no message. Within this class only 1 and 2 are passed.
		 */
		private void showApplicationNotFoundDialog(int id){
			AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
    		alertDialogBuilder.setTitle(context.getString(R.string.dialog_title_error));
    		if(id==0){
    			alertDialogBuilder.setMessage(context.getString(R.string.dialog_message_facebookNotFound));
    		}
    		else if(id==1){
    			alertDialogBuilder.setMessage(context.getString(R.string.dialog_message_twitterNotFound));    			
    		}
    		else if(id==2){
    			alertDialogBuilder.setMessage(context.getString(R.string.dialog_message_lineNotFound));    			    			
    		}
    		// A null listener means the OK button just closes the dialog.
    		alertDialogBuilder.setPositiveButton(
    				context.getString(R.string.dialog_btn_ok), null);
    		AlertDialog alertDialog = alertDialogBuilder.create();
    		alertDialog.show();
		}

		/**
		 * The date comes from the view's goal calendar, not the current time; Calendar.MONTH is
		 * zero-based, so March 5 gives MONTH 2, formatted as "03" with the day "05", while the
		 * year is passed unpadded.
		 */
		private String makeClearCourseText(String courseName){
			Calendar cal = clearCourseView.getGoalCal();
			return context.getString(R.string.share_clear_course_message, 
					courseName, 
					cal.get(Calendar.YEAR), 
					String.format("%02d", cal.get(Calendar.MONTH)+1),
					String.format("%02d", cal.get(Calendar.DAY_OF_MONTH)));
		}

		/**
		 * Same date handling as makeClearCourseText, with the point name added as a second format
		 * argument before the date.
		 */
		private String makeArrivePointText(String courseName, String pointName) {
			Calendar cal = clearCourseView.getGoalCal();
			return context.getString(R.string.share_arrive_point_message, 
		    		courseName, 
		    		pointName,
		    		cal.get(Calendar.YEAR), 
					String.format("%02d", cal.get(Calendar.MONTH)+1),
					String.format("%02d", cal.get(Calendar.DAY_OF_MONTH)));
		}
	}

	/**
	 * 仮想コースの概要のデータ(VirtualCourseInfo)をJSON文字列形式に変換
	 * @param courseInfo
	 * @return
	 */
	public static String convDataToStringBySummary(VirtualCourseInfo courseInfo) {
		
		// Any exception leaves the result null; the keys written here must match the ones
		// convStringToDataBySummary reads back.
		String s = null;
		try {
			JSONObject courseJson = new JSONObject();
			courseJson.put("id", courseInfo.getCourseId());
			courseJson.put("courseName", courseInfo.getCourseName());
			courseJson.put("courseNameEn", courseInfo.getCourseNameEn());
			courseJson.put("distance", courseInfo.getDistance());
			courseJson.put("points", courseInfo.getPoints());
			courseJson.put("time", courseInfo.getTime());
			courseJson.put("courseUrl", courseInfo.getCourseUrl());

			s = courseJson.toString();
			
		} catch (Exception e) {
			// nop
		}
		return s; 
	}
	

	/**
	 * JSON文字列の仮想コース概要データを取得<br>
	 * 
	 * @param courseJsonStr
	 * @return
	 */
	public static VirtualCourseInfo convStringToDataBySummary(String courseJsonStr) {

		// A missing key or a type mismatch on any field discards the whole object and returns
		// null, never a partly filled one.
		VirtualCourseInfo courseInfo = new VirtualCourseInfo();

		try {
			JSONObject jsonObject = new JSONObject(courseJsonStr);
			courseInfo.setCourseId(jsonObject.getInt("id"));
			courseInfo.setCourseName(jsonObject.getString("courseName"));
			courseInfo.setCourseNameEn(jsonObject.getString("courseNameEn"));
			courseInfo.setDistance(jsonObject.getDouble("distance"));
			courseInfo.setPoints(jsonObject.getInt("points"));
			courseInfo.setTime(jsonObject.getDouble("time"));
			courseInfo.setCourseUrl(jsonObject.getString("courseUrl"));

		} catch (JSONException e) {
			courseInfo = null;
		} catch (Exception e) {
			courseInfo = null;
		}
		return courseInfo;
	}
	

	
	/**
	 * 仮想コースのポイント詳細のリスト(List<VirtualCourseData>)をJSON文字列形式に変換
	 * @param dataList
	 * @return
	 */
	public static String convDataToStringByDetail(List<VirtualCourseData> dataList) {
		
		// JSONObject.put rejects NaN or infinite doubles with a JSONException, so one point with a
		// NaN total distance makes the whole conversion return null.
		String s = null;
		try {
			JSONArray array = new JSONArray();
			for ( VirtualCourseData data: dataList ) {
				JSONObject courseJson = new JSONObject();
				courseJson.put("index", data.getIndex());
				courseJson.put("displayIndex", data.getDisplayIndex());
				courseJson.put("pointName", data.getPointName());
				courseJson.put("pointNameEn", data.getPointNameEn());
				courseJson.put("longitude", data.getLongitude());
				courseJson.put("latitude", data.getLatitude());
				courseJson.put("pointDistance", data.getPointDistance());
				courseJson.put("totalDistance", data.getTotalDistance());
				array.put(courseJson);
			}
			s = array.toString();
		} catch (JSONException e) {
			// nop
		}
		return s;
	}

	/**
	 * JSON文字列の仮想コースポイント詳細データのListを取得<br>
	 * 
	 * @param data
	 * @return
	 */
	public static ArrayList<VirtualCourseData> convStringToDataByDetail(String data) {
		
		ArrayList<VirtualCourseData> virtualCourseDataList = null;

		// A null string returns null before any parsing.
		if (data == null) {
			return virtualCourseDataList;
		} else {
			virtualCourseDataList = new ArrayList<VirtualCourseData>();
		}

		try {
			JSONArray array = new JSONArray(data);
			for (int i = 0; i < array.length(); i++) {

				VirtualCourseData courseData = new VirtualCourseData();

				// A single element lacking any of the eight keys makes the whole list null instead
				// of skipping that point.
				JSONObject jsonObject = array.getJSONObject(i);
				courseData.setIndex(jsonObject.getInt("index"));
				courseData.setDisplayIndex(jsonObject.getString("displayIndex"));
				courseData.setPointName(jsonObject.getString("pointName"));
				courseData.setPointNameEn(jsonObject.getString("pointNameEn"));
				courseData.setLongitude(jsonObject.getDouble("longitude"));
				courseData.setLatitude(jsonObject.getDouble("latitude"));
				courseData.setPointDistance(jsonObject.getDouble("pointDistance"));
				courseData.setTotalDistance(jsonObject.getDouble("totalDistance"));

				virtualCourseDataList.add(courseData);
			}
		} catch (JSONException e) {
			return null;
		} catch (Exception e) {
			return null;
		}
		// An empty array such as "[]" is turned into null, so callers treat it the same as missing
		// data.
		if (virtualCourseDataList.size() == 0) {
			virtualCourseDataList = null;
		}
		
		return virtualCourseDataList;
	}
}
