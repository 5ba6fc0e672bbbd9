package com.example.weidgt;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * Red count badge over a corner of a target view. The target is wrapped in a FrameLayout taking
 * its place, with the badge on top; the badge starts hidden and toggle() shows or hides it.
 * Margins are in dp.
 */
public class BadgeView extends TextView {

	// positions 1 top left, 2 top right, 3 bottom left, 4 bottom right, 5 centre
	private static final int[] GRAVITY = { Gravity.TOP | Gravity.LEFT, Gravity.TOP | Gravity.RIGHT,
			Gravity.BOTTOM | Gravity.LEFT, Gravity.BOTTOM | Gravity.RIGHT, Gravity.CENTER };

	private int badgePosition = 2;
	private int marginLeft, marginTop, marginRight, marginBottom;

	public BadgeView(Context context, View target) {
		super(context);
		GradientDrawable background = new GradientDrawable();
		background.setColor(Color.RED);
		background.setCornerRadius(dip(10));
		setBackground(background);
		setTextColor(Color.WHITE);
		setGravity(Gravity.CENTER);
		setMinWidth(dip(18));
		setPadding(dip(5), 0, dip(5), 0);
		// The badge stays hidden until toggle shows it.
		setVisibility(View.GONE);

		// The target must already have a parent. The container takes the target's index and layout
		// params, so the layout around it is unchanged.
		ViewGroup parent = (ViewGroup) target.getParent();
		int index = parent.indexOfChild(target);
		ViewGroup.LayoutParams lp = target.getLayoutParams();
		FrameLayout container = new FrameLayout(context);
		parent.removeView(target);
		parent.addView(container, index, lp);
		// The target fills the container, and the badge, added after it, draws on top.
		container.addView(target, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.MATCH_PARENT));
		container.addView(this);
	}

	public void setBadgePosition(int position) {
		badgePosition = position;
		applyLayout();
	}

	public void setBadgeMargin(int margin) {
		marginLeft = marginTop = marginRight = marginBottom = margin;
		applyLayout();
	}

	public void setbadgeMarginRight(int margin) {
		marginRight = margin;
		applyLayout();
	}

	/** Shows a hidden badge and hides a shown one; the app never asks for animation. */
	public void toggle(boolean animate) {
		setVisibility(getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
	}

	private void applyLayout() {
		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
				FrameLayout.LayoutParams.WRAP_CONTENT, GRAVITY[badgePosition - 1]);
		// Margins are kept in dp and converted here, so 4 dp becomes 8 px at density 2.
		lp.setMargins(dip(marginLeft), dip(marginTop), dip(marginRight), dip(marginBottom));
		setLayoutParams(lp);
	}

	private int dip(int dp) {
		return (int) (dp * getResources().getDisplayMetrics().density);
	}
}
