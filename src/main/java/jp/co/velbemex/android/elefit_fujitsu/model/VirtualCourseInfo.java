/*
 * Holds one virtual course's summary: id, names, the URL of its route CSV, distance in km, points,
 * time, a zoom level and a center coordinate. It has plain getters and setters with no checks. It
 * is Serializable and every field is a primitive or String, so the whole object can travel in an
 * Intent or Bundle.
 */
package jp.co.velbemex.android.elefit_fujitsu.model;

import java.io.Serializable;

/**
 * バーチャルコース概要モデル
 *
 */
public class VirtualCourseInfo implements Serializable {

	/**
	 * Fixed at 1; changing it makes previously serialized instances fail to deserialize.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * The id used to start the course, together with a string built from this summary.
	 */
	private int courseId;

	private String courseName;

	private String courseNameEn;

	/** ルートCSVのURL */
	private String courseUrl;

	/** 距離(km) */
	private double distance;

	private int points;

	private double time;

	private float detailZoom;

	private double centerLongitude;

	private double centerLatitude;

	public int getCourseId() {
		return courseId;
	}

	public void setCourseId(int courseId) {
		this.courseId = courseId;
	}

	public String getCourseName() {
		return courseName;
	}

	public void setCourseName(String courseName) {
		this.courseName = courseName;
	}

	public String getCourseNameEn() {
		return courseNameEn;
	}

	public void setCourseNameEn(String courseNameEn) {
		this.courseNameEn = courseNameEn;
	}

	public String getCourseUrl() {
		return courseUrl;
	}

	public void setCourseUrl(String courseUrl) {
		this.courseUrl = courseUrl;
	}

	public double getDistance() {
		return distance;
	}

	public void setDistance(double distance) {
		this.distance = distance;
	}

	public int getPoints() {
		return points;
	}

	public void setPoints(int points) {
		this.points = points;
	}

	public double getTime() {
		return time;
	}

	public void setTime(double time) {
		this.time = time;
	}

	public float getDetailZoom() {
		return detailZoom;
	}

	public void setDetailZoom(float detailZoom) {
		this.detailZoom = detailZoom;
	}

	public double getCenterLongitude() {
		return centerLongitude;
	}

	public void setCenterLongitude(double centerLongitude) {
		this.centerLongitude = centerLongitude;
	}

	public double getCenterLatitude() {
		return centerLatitude;
	}

	public void setCenterLatitude(double centerLatitude) {
		this.centerLatitude = centerLatitude;
	}
}
