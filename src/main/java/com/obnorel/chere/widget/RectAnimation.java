/*
 * Animates the bounds of several CellBase objects from their current rectangles to given source
 * rectangles. The constructor records each target's bounds and the per-edge difference to the
 * source with the same index. applyTransformation sets each target's bounds to that start plus the
 * interpolated difference, then asks the host view to redraw: requestRender for a GLSurfaceView,
 * invalidate otherwise.
 */
package com.obnorel.chere.widget;

import android.graphics.Rect;
import android.opengl.GLSurfaceView;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;

public class RectAnimation extends Animation {

	private static final String TAG = RectAnimation.class.getSimpleName();
	private CellBase[] targets;
	private CellBase target;
	private Rect origin;
	private Rect delta;
	private View view;
	private Rect[] targetDeltas;
	private Rect[] targetOffsets;

	/**
	 * sources must have at least as many entries as targets, matched by index. Bounds are read at
	 * construction, so changes made before the animation starts are not picked up.
	 */
	public RectAnimation(View view, CellBase[] targets, Rect[] sources) {
		this.targets = targets;
		this.view = view;

		targetOffsets = new Rect[this.targets.length];
		targetDeltas = new Rect[this.targets.length];

		for (int i = 0; i < this.targets.length; ++i) {
			targetOffsets[i] = new Rect(this.targets[i].getBounds());
			// Each of these Rects holds per-edge deltas, not a rectangle: source edge minus
			// starting edge.
			targetDeltas[i] = new Rect(sources[i].left - targetOffsets[i].left,
					sources[i].top - targetOffsets[i].top, sources[i].right
							- targetOffsets[i].right, sources[i].bottom
							- targetOffsets[i].bottom);
		}
	}

	@Override
	protected void applyTransformation(float interpolatedTime, Transformation t) {
		super.applyTransformation(interpolatedTime, t);
		if (targets != null) {
			for (int i = 0; i < targets.length; ++i) {
				// Example: start left 100 and source left 0 give a delta of -100. At time 0.5,
				// left is 100 + (int)(-50) = 50, and at 1.0 it reaches the source. The int cast
				// truncates toward zero.
				int left = targetOffsets[i].left
						+ (int) (interpolatedTime * targetDeltas[i].left);
				int top = targetOffsets[i].top
						+ (int) (interpolatedTime * targetDeltas[i].top);
				int right = targetOffsets[i].right
						+ (int) (interpolatedTime * targetDeltas[i].right);
				int bottom = targetOffsets[i].bottom
						+ (int) (interpolatedTime * targetDeltas[i].bottom);
				targets[i].setBounds(left, top, right, bottom);
			}
		} else {
			// Single-target path, driven by the origin, delta and target fields.
			int left = origin.left + (int) (interpolatedTime * delta.left);
			int top = origin.top + (int) (interpolatedTime * delta.top);
			int right = origin.right + (int) (interpolatedTime * delta.right);
			int bottom = origin.bottom + (int) (interpolatedTime * delta.bottom);
			target.setBounds(left, top, right, bottom);

			Log.v(TAG, "applyTransformation left"
					+ target.getBounds().left
					+ " top:"
					+ target.getBounds().top
					+ " right:"
					+ target.getBounds().right
					+ " bottom:"
					+ target.getBounds().bottom);
		}

		// A GLSurfaceView draws a new frame on requestRender; any other view is redrawn by
		// invalidating it.
		if (view instanceof GLSurfaceView) {
			((GLSurfaceView) view).requestRender();
		} else {
			view.invalidate();
		}
	}
}
