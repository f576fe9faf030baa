/*
 * Static math helper; atan2 passes its arguments straight to Math.atan2.
 */
package com.ralleto.platform;

public class ToolkitBase {
	public static double atan2(double y, double x) {
		return Math.atan2(y, x);
	}
}
