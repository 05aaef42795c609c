// Stand-in for the support library's DrawerLayout (missing from the support-v4 r7 jar): a FrameLayout
// in which each child laid against a side (layout_gravity start, left, end or right) is a drawer,
// kept GONE until openDrawer shows it; closeDrawer hides it again, and isDrawerOpen tells which.
// No sliding, no scrim.
package android.support.v4.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class DrawerLayout extends FrameLayout {
	public DrawerLayout(Context context) {
		super(context);
	}

	public DrawerLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** Drawers start hidden, whether they come from XML or are added in code. */
	@Override
	public void addView(View child, int index, ViewGroup.LayoutParams params) {
		super.addView(child, index, params);
		if (sideOf(child) != Gravity.NO_GRAVITY) child.setVisibility(View.GONE);
	}

	/**
	 * With no drawer on that side this stub does nothing, unlike the support library, which throws
	 * IllegalArgumentException.
	 */
	public void openDrawer(int gravity) {
		setDrawerVisibility(gravity, View.VISIBLE);
	}

	public void closeDrawer(int gravity) {
		setDrawerVisibility(gravity, View.GONE);
	}

	public boolean isDrawerOpen(int gravity) {
		int side = absoluteSide(gravity);
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (sideOf(child) == side && child.getVisibility() == View.VISIBLE) return true;
		}
		return false;
	}

	private void setDrawerVisibility(int gravity, int visibility) {
		int side = absoluteSide(gravity);
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (sideOf(child) == side) child.setVisibility(visibility);
		}
	}

	/** The horizontal side of a gravity, with start and end resolved for the layout direction. */
	private int absoluteSide(int gravity) {
		return Gravity.getAbsoluteGravity(gravity, getLayoutDirection()) & Gravity.HORIZONTAL_GRAVITY_MASK;
	}

	/** Gravity.LEFT or Gravity.RIGHT for a drawer (start and end resolved), else Gravity.NO_GRAVITY. */
	private int sideOf(View child) {
		ViewGroup.LayoutParams params = child.getLayoutParams();
		if (!(params instanceof FrameLayout.LayoutParams)) return Gravity.NO_GRAVITY;
		int gravity = ((FrameLayout.LayoutParams) params).gravity;
		if (gravity == FrameLayout.LayoutParams.UNSPECIFIED_GRAVITY) return Gravity.NO_GRAVITY;
		int side = absoluteSide(gravity);
		return side == Gravity.LEFT || side == Gravity.RIGHT ? side : Gravity.NO_GRAVITY;
	}
}
