/*
 * Binds VirtualCourseInfo items to list rows that show a course name and a distance with its unit.
 * A row is inflated only when no recycled view is given, and its three text views are cached in a
 * holder stored as the row tag, so recycled rows skip the lookups and the font and colour setup.
 * Each bind picks the Japanese or English name from the device locale. It then shows the distance
 * in kilometres or miles according to the saved unit preference.
 */
package jp.co.velbemex.android.elefit_fujitsu.adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;
import java.util.Locale;

import jp.co.velbemex.android.elefit_fujitsu.R;
import jp.co.velbemex.android.elefit_fujitsu.app.util.ColorUtil;
import jp.co.velbemex.android.elefit_fujitsu.app.util.Util;
import jp.co.velbemex.android.elefit_fujitsu.def.DistanceUnit;
import jp.co.velbemex.android.elefit_fujitsu.def.ElefitPreference;
import jp.co.velbemex.android.elefit_fujitsu.model.VirtualCourseInfo;

public class VirtualCourseListAdapter extends ArrayAdapter<VirtualCourseInfo> {
	private final static String TAG = VirtualCourseListAdapter.class.getSimpleName();

	/**
	 * The same list given to ArrayAdapter; getCount reads its size directly, so it must not be
	 * null.
	 */
	private List<VirtualCourseInfo> courseInfoList;

	private Context context;
	private SharedPreferences sp;

	public VirtualCourseListAdapter(Context context, int textViewResourceId, List<VirtualCourseInfo> courseInfoList) {
		super(context, textViewResourceId, courseInfoList);

		this.context = context;
		this.courseInfoList = courseInfoList;

		// One preferences handle per adapter; the distance unit is read again in every getView.
		sp = context.getSharedPreferences(ElefitPreference.ELEFIT_PREFERENCE.name(), Context.MODE_PRIVATE);
	}

	class VirtualCourseViewHolder {
		public TextView courseNameText;
		public TextView courseDistanceText;
		public TextView unitText;
	}

	@Override
	public int getCount() {
		return courseInfoList.size();
	}

	@Override
	public long getItemId(int position) {
		// The row id is simply the position, so ids change whenever items move in the list.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		if (view == null) {
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// Inflating with a null parent means layout parameters declared on the row's root are
			// not applied.
			view = inflater.inflate(R.layout.row_virtual_course_list, null);

			VirtualCourseViewHolder viewHolder = new VirtualCourseViewHolder();

			viewHolder.courseNameText = view.findViewById(R.id.row_virtualCourseList_textView_courseName);
			Util.fixTextViewFontSize(getContext(), viewHolder.courseNameText);
			viewHolder.courseNameText
					.setTextColor(context.getResources().getColor(ColorUtil.getInstance().getThemeColor10()));

			viewHolder.courseDistanceText = view.findViewById(R.id.row_virtualCourseList_textView_distance);
			Util.fixTextViewFontSize(getContext(), viewHolder.courseDistanceText);
			viewHolder.courseDistanceText
					.setTextColor(context.getResources().getColor(ColorUtil.getInstance().getThemeColor10()));

			viewHolder.unitText = view.findViewById(R.id.row_virtualCourseList_textView_unit);
			Util.fixTextViewFontSize(getContext(), viewHolder.unitText);

			// Recycled rows find their views through this tag; a convertView that was not inflated
			// here would carry no holder.
			view.setTag(viewHolder);
		}

		VirtualCourseInfo item = getItem(position);
		VirtualCourseViewHolder holder = (VirtualCourseViewHolder) view.getTag();

		// For a null item the row keeps whatever texts a recycled view last showed, and only its
		// click listener is removed.
		if (item != null) {
			view.setBackgroundResource(R.color.white02);

			// コース名
			if (Locale.JAPAN.equals(Locale.getDefault())) {
				holder.courseNameText.setText(item.getCourseName());
			} else {
				holder.courseNameText.setText(item.getCourseNameEn());
			}

			// 距離
			final String unit = sp.getString(ElefitPreference.UNIT_DISTANCE.name(), DistanceUnit.KM.getDispName());
			// Any stored unit other than the kilometre display name is treated as miles and
			// converted with Util.kmToMile. With no preference saved the unit defaults to
			// kilometres, and a distance of 12.345 shows as "12.3", formatted with the default
			// locale's decimal separator.
			if (unit.equals(DistanceUnit.KM.getDispName())) {
				holder.courseDistanceText.setText(String.format("%.1f", item.getDistance()));
				holder.unitText.setText(unit);
			} else {
				holder.courseDistanceText.setText(String.format("%.1f", Util.kmToMile(item.getDistance())));
				// The unit label is the stored display name itself, so it always matches the
				// branch that chose the conversion.
				holder.unitText.setText(unit);
			}
		} else {
			view.setOnClickListener(null);
		}
		return view;
	}
}
