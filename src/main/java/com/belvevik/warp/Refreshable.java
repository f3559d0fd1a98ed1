/*
 * Declares a single refresh callback that implementing classes must supply.
 */
package com.belvevik.warp;

public interface Refreshable {
	public abstract void refresh();
}
