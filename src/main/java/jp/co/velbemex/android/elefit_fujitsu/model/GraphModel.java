/*
 * Plain mutable x/y integer pair with public fields and no behavior.
 */
package jp.co.velbemex.android.elefit_fujitsu.model;

public class GraphModel {

	public int x;

	public int y;
}
