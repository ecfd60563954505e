/*
 * Serializable bean for one point on a virtual course: its order, a display label, coordinates,
 * names and distances. Each field has a plain getter and a setter that stores the value unchecked.
 */
package jp.co.velbemex.android.elefit_fujitsu.model;

import java.io.Serializable;

/**
 * バーチャルコースモデル
 * 
 */
public class VirtualCourseData implements Serializable {

	/**
	 * A fixed serialVersionUID keeps already-serialized instances readable as long as the fields
	 * stay compatible.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * The numeric index and the displayIndex string are set independently, so the shown label need
	 * not follow the numeric order.
	 */
	private int index;

	private String displayIndex;

	private double longitude;

	private double latitude;

	private String pointName;

	private String pointNameEn;

	private double pointDistance;

	private double totalDistance;

	public int getIndex() {
		return index;
	}

	public void setIndex(int index) {
		this.index = index;
	}

	public String getDisplayIndex() {
		return displayIndex;
	}

	public void setDisplayIndex(String displayIndex) {
		this.displayIndex = displayIndex;
	}

	public double getLongitude() {
		return longitude;
	}

	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}

	public double getLatitude() {
		return latitude;
	}

	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}

	public String getPointName() {
		return pointName;
	}

	public void setPointName(String pointName) {
		this.pointName = pointName;
	}

	public String getPointNameEn() {
		return pointNameEn;
	}

	public void setPointNameEn(String pointNameEn) {
		this.pointNameEn = pointNameEn;
	}

	public double getPointDistance() {
		return pointDistance;
	}

	public void setPointDistance(double pointDistance) {
		this.pointDistance = pointDistance;
	}

	public double getTotalDistance() {
		return totalDistance;
	}

	public void setTotalDistance(double totalDistance) {
		this.totalDistance = totalDistance;
	}

}
