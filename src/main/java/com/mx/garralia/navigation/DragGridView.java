package com.mx.garralia.navigation;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.GridView;
import android.widget.PopupWindow;

/**
 * Quick-dial grid. A long press enters editing: the item menu pops up and a copy of the cell
 * follows the finger. Moving the finger closes the menu; dropping the copy on another cell moves
 * the dial there, dropping it above or below the grid deletes it. A tap while editing, or
 * stopEditing, ends editing.
 */
public class DragGridView extends GridView {

	QuickDialDragListener dragListener;
	QuickDialDeleteListener deleteListener;
	PopupHost itemMenu;
	PopupWindow popupWindow;

	/** Top and bottom of the grid in its parent, taken when a drag starts. */
	int gridTop;
	int gridBottom;

	/** The cell being dragged, or -1. */
	int dragPosition = -1;

	private boolean editing = false;
	private Bitmap dragBitmap;
	private int offsetX;
	private int offsetY;
	private int dragX;
	private int dragY;
	private int downX;
	private int downY;
	private boolean moved;
	private int touchSlop;

	public DragGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// The distance the finger may move before a press counts as a drag.
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public final void setDragListener(QuickDialDragListener listener) {
		this.dragListener = listener;
	}

	public final void setDeleteListener(QuickDialDeleteListener listener) {
		this.deleteListener = listener;
	}

	/**
	 * Long presses start editing, with the home view's item menu.
	 */
	public final void initDragging() {
		// dragListener must be set first, because its homeView is read here.
		setOnItemLongClickListener(new DragLongClickListener(this));
		itemMenu = new QuickDialPopupProvider(dragListener.homeView);
		popupWindow = itemMenu.getPopupWindow();
	}

	public final boolean isEditing() {
		return editing;
	}

	final void startEditing() {
		// Any menu still open closes before editing begins.
		dismissPopup();
		editing = true;
	}

	public final void stopEditing() {
		editing = false;
		dismissPopup();
		reset();
	}

	public final void dismissPopup() {
		if (popupWindow != null && popupWindow.isShowing()) {
			popupWindow.dismiss();
		}
	}

	/**
	 * Drops the drag copy without moving anything.
	 */
	public final void reset() {
		dragBitmap = null;
		dragPosition = -1;
		invalidate();
	}

	/**
	 * Lets the cell image, whose top left corner is at x, y in the window, follow the finger.
	 */
	final void startDrag(Bitmap bitmap, int x, int y) {
		int[] location = new int[2];
		getLocationInWindow(location);
		// The finger's place inside the cell. With the finger at 50 and the cell's left edge at 30
		// in the grid, offsetX is 20, so the copy is drawn 20 left of the finger.
		offsetX = downX - (x - location[0]);
		offsetY = downY - (y - location[1]);
		dragX = downX;
		dragY = downY;
		moved = false;
		dragBitmap = bitmap;
		invalidate();
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		int x = (int) ev.getX();
		int y = (int) ev.getY();
		// While dragging, every event is consumed, so the grid neither scrolls nor clicks.
		if (dragBitmap != null) {
			switch (ev.getAction()) {
			case MotionEvent.ACTION_MOVE:
				dragX = x;
				dragY = y;
				// Moving within touchSlop keeps the menu open. Beyond it, the menu closes for the
				// rest of the drag.
				if (!moved && (Math.abs(x - downX) > touchSlop || Math.abs(y - downY) > touchSlop)) {
					moved = true;
					dismissPopup();
				}
				invalidate();
				break;
			case MotionEvent.ACTION_UP:
				drop(x, y);
				cancelTouch(ev);
				break;
			case MotionEvent.ACTION_CANCEL:
				reset();
				cancelTouch(ev);
				break;
			default:
				break;
			}
			return true;
		}
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			// startDrag reads these to place the copy under the finger.
			downX = x;
			downY = y;
			if (editing) {
				// A down while editing only ends editing and is not passed on, so it opens no
				// cell.
				stopEditing();
				return true;
			}
		}
		return super.onTouchEvent(ev);
	}

	/**
	 * Lets the list forget the pressed cell, so that the release does not count as a click.
	 */
	private void cancelTouch(MotionEvent ev) {
		MotionEvent cancel = MotionEvent.obtain(ev);
		cancel.setAction(MotionEvent.ACTION_CANCEL);
		super.onTouchEvent(cancel);
		cancel.recycle();
	}

	private void drop(int x, int y) {
		// Read first, because stopEditing clears dragPosition.
		int from = dragPosition;
		if (!moved) {
			// A release in place keeps the menu open and editing on.
			reset();
			return;
		}
		// gridTop and gridBottom are in the parent's coordinates, so y is shifted by the grid's
		// top.
		int parentY = y + getTop();
		if (parentY < gridTop || parentY > gridBottom) {
			stopEditing();
			if (deleteListener != null) {
				deleteListener.onDelete(from);
			}
			return;
		}
		int to = pointToPosition(x, y);
		stopEditing();
		// The last cell is the add tile, which keeps its place.
		if (to != INVALID_POSITION && to != from && to < getCount() - 1 && dragListener != null) {
			dragListener.onDrop(from, to);
		}
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		if (dragBitmap != null) {
			// Drawn after the cells, so the copy stays on top.
			canvas.drawBitmap(dragBitmap, dragX - offsetX, dragY - offsetY, null);
		}
	}
}
