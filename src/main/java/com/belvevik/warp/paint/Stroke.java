/*
 * Holds one painted stroke. Width and colour are fixed at construction, but the Path object is
 * held by reference, so whoever keeps appending to it changes this stroke.
 */
package com.belvevik.warp.paint;

import android.graphics.Path;

/**
 * One painted stroke: its path, which keeps growing while the finger moves, and the width and
 * colour that were set when it started.
 */
public class Stroke {
	private final Path path;
	private final int strokeWidth;
	private final int color;

	public Stroke(Path path, int strokeWidth, int color) {
		this.path = path;
		this.strokeWidth = strokeWidth;
		this.color = color;
	}

	public Path getPath() {
		return path;
	}

	public int getStrokeWidth() {
		return strokeWidth;
	}

	public int getColor() {
		return color;
	}
}
