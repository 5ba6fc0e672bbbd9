package com.example.widget.swipelist;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ListView;

import com.jalnorix.smartlock.R;

/**
 * A ListView whose rows reveal their action button (the view with id swipe_action_button, hidden
 * in the row layout) when swiped to the left, and hide it again when swiped to the right or when
 * another row is touched. Only one row shows its button at a time; a swipe is never taken as a
 * row click.
 */
public class CustomSwipeListView extends ListView {
	private int touchSlop;
	private float downX;
	private float downY;
	private View touchedRow;
	private View shownButton;
	private boolean swiping;

	public CustomSwipeListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// Rows under a swipe are found here, since a touch on a row's button never reaches onTouchEvent.
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			downX = ev.getX();
			downY = ev.getY();
			swiping = false;
			// pointToPosition gives an adapter position. The child index is that position minus
			// the first visible position.
			int position = pointToPosition((int) downX, (int) downY);
			touchedRow = position == INVALID_POSITION ? null : getChildAt(position - getFirstVisiblePosition());
			// Touching anywhere other than the row whose button is showing hides that button
			// first, so at most one button is visible.
			if (shownButton != null && (touchedRow == null || touchedRow.findViewById(R.id.swipe_action_button) != shownButton)) {
				shownButton.setVisibility(View.GONE);
				shownButton = null;
			}
		}
		return super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_MOVE:
			float dx = ev.getX() - downX;
			// A swipe needs horizontal travel beyond the touch slop that also exceeds vertical
			// travel. Anything else is left to the list as a scroll or click.
			if (!swiping && touchedRow != null && Math.abs(dx) > touchSlop
					&& Math.abs(dx) > Math.abs(ev.getY() - downY)) {
				swiping = true;
				// Keeps an enclosing parent from taking over the gesture once it is a swipe.
				getParent().requestDisallowInterceptTouchEvent(true);
				// Ends the list's own press, so the swipe does not also click the row.
				MotionEvent cancel = MotionEvent.obtain(ev);
				cancel.setAction(MotionEvent.ACTION_CANCEL);
				super.onTouchEvent(cancel);
				cancel.recycle();
			}
			if (swiping) {
				return true;
			}
			break;
		case MotionEvent.ACTION_UP:
		// A cancelled gesture also completes the swipe, using the cancel event's X.
		case MotionEvent.ACTION_CANCEL:
			if (swiping) {
				swiping = false;
				// Each row layout must contain swipe_action_button, because a null here would
				// throw.
				View button = touchedRow.findViewById(R.id.swipe_action_button);
				// Only the direction counts. Ending left of the down point shows the button;
				// ending at or right of it hides the button.
				if (ev.getX() < downX) {
					button.setVisibility(View.VISIBLE);
					shownButton = button;
				} else {
					button.setVisibility(View.GONE);
					shownButton = null;
				}
				return true;
			}
			break;
		default:
			break;
		}
		return super.onTouchEvent(ev);
	}
}
