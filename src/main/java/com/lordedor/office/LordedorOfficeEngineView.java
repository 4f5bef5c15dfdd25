/*
 * Shows a document laid out by a LordedorOfficeEngine inside an Android View. Touch, key and
 * trackball input is turned into scroll, fling and zoom calls on the engine, and each frame is
 * drawn either straight onto the canvas or through an off-screen bitmap. A successful open starts
 * a background task that paginates in steps and publishes the page count. A page or fraction
 * position requested before the first layout is held in fields and applied later by the pagination
 * task. The engine reference is shared by every method and can be handed out and back through
 * keepEngine and restoreEngine, and the synchronized methods and each pagination step share the
 * view's lock.
 */
package com.lordedor.office;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.ScaleAnimation;
import android.widget.Scroller;

import java.io.OutputStream;
import java.util.Vector;

import kr.co.lordedor.hancomviewer.viewer.R;

public class LordedorOfficeEngineView extends View {
	private final String TAG = "LordedorOfficeEngineView";

	private LordedorOfficeEngine mEngine = null;

	private ScaleGestureDetector mScaleDetector;
	private GestureDetector mGestureDetector;
	private Scroller mScroller;

	private int mDpiX;
	private int mDpiY;

	private PaginateTask mPaginateTask = null;
	private int mNumberOfPages = 0;

	/**
	 * True until the first onLayout; while true, setPosition and setCurrentPage only record the
	 * requested value in mInitialPosition or mInitialPage.
	 */
	private boolean mIsSizeUninitialized;
	private boolean mIsFinishPagination;
	/**
	 * -1 means no saved fraction; a positive value selects the larger pagination step and is
	 * applied in onPostExecute.
	 */
	private float mInitialPosition;
	/**
	 * -1 means no saved page; onProgressUpdate jumps to it once enough pages are paginated.
	 */
	private int mInitialPage;
	/**
	 * Read from a resource flag; when true, the constructor shows a loading dialog and the
	 * pagination task restores the saved page or position.
	 */
	private boolean mUseSavedPosition;
	private ProgressDialog mPaginationDialog;

	public interface OnSingleTapListener {
		public boolean onSingleTab(MotionEvent e);
	}

	public interface OnPositionChangeListener {
		public void onPositionChanged(LordedorOfficeEngineView view);
	}

	/**
	 * Holds a zoom that a double tap defers until its ScaleAnimation ends; onAnimationEnd runs it,
	 * so the engine rescales only after the animated preview.
	 */
	private class DelayedZoomAction {
		float mFactor;
		float mPivotX;
		float mPivotY;

		public DelayedZoomAction(float factor, float pivotX, float pivotY) {
			this.mFactor = factor;
			this.mPivotX = pivotX;
			this.mPivotY = pivotY;
		}

		public void doAction() {
			doZoom(mFactor, mPivotX, mPivotY);
			invalidate();
		}

	}

	private DelayedZoomAction mDelayedZoomAction = null;
	private OnSingleTapListener mOnSingleTapListener = null;

	private boolean mUseBitmapDraw = false;
	private Bitmap mViewBitmap = null;

	/**
	 * Each onScale call zooms by the factor since the previous scale event, so the engine scale
	 * builds up step by step over the pinch.
	 */
	private class ScaleDetectorListener implements ScaleGestureDetector.OnScaleGestureListener {
		@Override
		public boolean onScaleBegin(ScaleGestureDetector detector) {
			return true;
		}

		@Override
		public void onScaleEnd(ScaleGestureDetector detector) {
			float factor = detector.getScaleFactor();
			float x = detector.getFocusX();
			float y = detector.getFocusY();
			doZoom(factor, x, y);
			invalidate();
		}

		@Override
		public boolean onScale(ScaleGestureDetector detector) {
			float factor = detector.getScaleFactor();
			float x = detector.getFocusX();
			float y = detector.getFocusY();
			doZoom(factor, x, y);
			invalidate();
			return true;
		}
	}

	private class GestureListener extends GestureDetector.SimpleOnGestureListener {
		@Override
		public boolean onDown(MotionEvent e) {
			// A touch down stops a running fling, so the document halts under the finger.
			if (!mScroller.isFinished()) {
				mScroller.abortAnimation();
			}

			return false;
		}

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
				float velocityY) {
			doFling(velocityX, velocityY);

			return false;
		}

		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
				float distanceY) {
			// The float distances are cut to whole pixels before the engine scrolls.
			doScroll((int)distanceX, (int)distanceY);

			return false;
		}

		@Override
		public boolean onSingleTapConfirmed(MotionEvent e) {
			if (mOnSingleTapListener != null) {
				return mOnSingleTapListener.onSingleTab(e);
			} else {
				return false;
			}
		}

		/**
		 * Three cases by current scale. Example above full zoom: at 2.0, scale_to is 0.5, the
		 * engine is zoomed at once, and the animation starts at 1/0.5 = 2 times and shrinks to 1.
		 * Below full zoom: at 0.5, scale_to is 2, the drawn image is enlarged 1 to 2, and the
		 * engine zoom waits in mDelayedZoomAction. At exactly 1.0 the same deferred path zooms to
		 * 2.0.
		 */
		@Override
		public boolean onDoubleTap(MotionEvent event) {
			final float FULL_ZOOM = 1.0f;
			final float IN_DOC_ZOOM = 2.0f;
			final int ZOOM_SPEED = 400;
			if (mEngine == null)
				return false;

			float cur_scale = mEngine.getScale();
			float pivot_x = Math.round(event.getX());
			float pivot_y = Math.round(event.getY());
			if (cur_scale > FULL_ZOOM) {
				// reset zoom
				float scale_to = FULL_ZOOM / cur_scale;
				ScaleAnimation anim = new ScaleAnimation(1f / scale_to, 1f, 1f / scale_to,
						1f, pivot_x, pivot_y);
				anim.setDuration(ZOOM_SPEED);
				startAnimation(anim);
				doZoom(scale_to, pivot_x, pivot_y);
			} else if (cur_scale < FULL_ZOOM) {
				// zoom full view first
				float scale_to = FULL_ZOOM / cur_scale;
				ScaleAnimation anim = new ScaleAnimation(1f, scale_to, 1f, scale_to, pivot_x,
						pivot_y);
				anim.setDuration(ZOOM_SPEED);
				startAnimation(anim);
				mDelayedZoomAction = new DelayedZoomAction(scale_to, pivot_x, pivot_y);
			} else {
				// zoom in document
				float scale_to = IN_DOC_ZOOM / cur_scale;
				ScaleAnimation anim = new ScaleAnimation(1f, scale_to, 1f, scale_to, pivot_x,
						pivot_y);
				anim.setDuration(ZOOM_SPEED);
				startAnimation(anim);
				mDelayedZoomAction = new DelayedZoomAction(scale_to, pivot_x, pivot_y);
			}
			return true;
		}
	}

	/**
	 * Paginates in the background in steps, publishing the page count after each step so the view
	 * is usable before the whole document is laid out. The loop ends when paginateTo returns
	 * false, on cancellation, or if the sleep is interrupted. Each step holds the view's lock, under
	 * which close cancels, so close waits for a step in progress.
	 */
	private class PaginateTask extends AsyncTask<Integer, Integer, Integer> {
		/**
		 * The larger step is used when a saved fraction waits for pagination to end: 100 pages
		 * take 50 steps of 50 ms sleep at step 2, but 10 steps at step 10.
		 */
		private final int ASYNC_PAGINATION_INCREASE = 2;
		private final int PAGINATION_INCREASE = 10;

		@Override
		protected Integer doInBackground(Integer... params) {
			boolean res;
			// Target page count handed to paginateTo; it grows by the step each pass, for example
			// 2, 4, 6.
			int totalPage = 0;
			int page_count_inc = ASYNC_PAGINATION_INCREASE;
			if (mUseSavedPosition && mInitialPosition > 0) {
				page_count_inc = PAGINATION_INCREASE;
			}
			do {

				try {
					// The pause between steps also frees the view's lock, so UI-thread calls such
					// as find can run between steps.
					Thread.sleep(50);
				} catch (Exception e) {
					break;
				}

				synchronized (LordedorOfficeEngineView.this) {
					if (isCancelled()) {
						break;
					}

					totalPage += page_count_inc;
					res = mEngine.paginateTo(totalPage);

					// Checked again after paginateTo so no progress is published once the task
					// is cancelled.
					if (isCancelled()) {
						break;
					}

					int num = mEngine.getPaginatedCount();
					publishProgress(num, page_count_inc);
				}
			} while (res);

			return 0;
		}

		@Override
		protected void onProgressUpdate(Integer... progress) {
			// Runs on the UI thread; getNumberOfPages returns this value.
			mNumberOfPages = progress[0];

			if (mUseSavedPosition) {
				if (mPaginationDialog != null && mPaginationDialog.isShowing()) {
					// With neither a saved page nor a saved position, the dialog closes at the
					// first progress report.
					if (mInitialPage < 0 && mInitialPosition <= 0) {
						mPaginationDialog.dismiss();
					}
					// Example: saved page 7 with step 2 gives counts 2, 4, 6, 8; at 8 the dialog
					// closes and the view jumps. Later reports skip this, since the dialog is no
					// longer showing.
					if (mInitialPage >= 0 && mNumberOfPages >= mInitialPage) {
						mPaginationDialog.dismiss();
						setCurrentPage(mInitialPage);
						callPositionChangeListener();
					}
				}
			}
		}

		@Override
		protected void onPostExecute(Integer res) {
			// A saved position is a fraction of the whole document, so it is applied only here,
			// after pagination has finished. The dialog closes here too when a saved page lies
			// beyond the last page.
			if (mUseSavedPosition) {
				if (mPaginationDialog != null && mPaginationDialog.isShowing()) {
					mPaginationDialog.dismiss();
				}
				if (mInitialPosition > 0) {
					setPosition(mInitialPosition);
					callPositionChangeListener();
				}
			}

			// Only this line sets the flag true; nothing here resets it.
			mIsFinishPagination = true;
			mPaginateTask = null;
		}

	}

	public LordedorOfficeEngineView(Context context) {
		// Uses the platform scroll view style as the default style, which supplies the scrollbar
		// look.
		super(context, null, android.R.attr.scrollViewStyle);

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			// Forces a software layer on API 11 and above, so the engine draws into a software
			// canvas.
			this.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		}

		mIsSizeUninitialized = true;
		mInitialPosition = -1;
		mInitialPage = -1;
		mIsFinishPagination = false;
		mUseSavedPosition = this.getResources().getBoolean(
				R.bool.build_config_enable_save_position);

		mScroller = new Scroller(context);

		mScaleDetector = new ScaleGestureDetector(context, new ScaleDetectorListener());
		mGestureDetector = new GestureDetector(context, new GestureListener());

		mEngine = new LordedorOfficeEngine();

		setFocusable(true);

		mPositionChangeListener = null;

		// enable vertical/horizontal scroll bars
		setHorizontalScrollBarEnabled(true);
		setVerticalScrollBarEnabled(true);

		int[] pixel = getDevicePixelCountXY(context);
		// Both DPI values come from the longer screen side divided by 8; a 1920x1080 display gives
		// 240. They are passed to the engine on open.
		mDpiX = Math.max(pixel[0], pixel[1]) / 8;
		mDpiY = mDpiX;

		if (mUseSavedPosition) {
			mPaginationDialog = new ProgressDialog(context);
			mPaginationDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			mPaginationDialog.setMessage(context
					.getString(R.string.lordedor_viewer_dialog_msg_loading_document));
			mPaginationDialog.setIndeterminate(true);
			mPaginationDialog.setCancelable(false);
			// Shown at once and not cancelable by the user; it is closed by the pagination task or
			// by dismissPaginationDialog.
			mPaginationDialog.show();
		}
	}

	public void destroy() {
		// After destroy mEngine is null, so the methods that check it do nothing.
		if (mViewBitmap != null) {
			mViewBitmap.recycle();
		}

		if (mEngine != null) {
			mEngine.destroy();
			mEngine = null;
		}
	}

	/**
	 * Open from file path. It will open document.
	 * 
	 * @param path
	 *            a file path
	 * @param password
	 */
	public int open(String path, String password) {
		// Returns the engine's error code, or E_UNKNOWN when the engine was handed out or
		// destroyed.
		int res = 0;
		if (mEngine == null) {
			return LordedorOfficeEngine.E_UNKNOWN;
		}

		res = mEngine.open(path, password, mDpiX, mDpiY);

		// paginate 실행
		if (res == LordedorOfficeEngine.E_NO_ERROR) {
			// Starts from the count open already laid out; the task then raises it step by step.
			mNumberOfPages = mEngine.getPaginatedCount();
			mPaginateTask = new PaginateTask();
			mPaginateTask.execute();
		}

		return res;
	}

	public synchronized void close() {
		// Any exception from cancel or get, including cancellation, is ignored. The task reference
		// is dropped either way before the engine is closed. The lock waits for a pagination step
		// in progress, since get returns at once after cancel.
		if (mPaginateTask != null) {
			try {
				mPaginateTask.cancel(false);
				mPaginateTask.get();
			} catch (Exception e) {

			} // we don't care whether be canceled or generated any exception

			mPaginateTask = null;
		}

		if (mEngine != null) {
			mEngine.close();
		}

		// Zeroed so getNumberOfPages reports no pages until the next open.
		mNumberOfPages = 0;
	}

	/**
	 * Hands the engine to the caller. The view then neither draws nor destroys it until
	 * restoreEngine gives it back, the page count is reread and pagination goes on. A pagination
	 * step in progress ends first, under the lock, and no step follows it here.
	 */
	public synchronized LordedorOfficeEngine keepEngine() {
		if (mPaginateTask != null) {
			mPaginateTask.cancel(false);
		}
		LordedorOfficeEngine ret = mEngine;
		mEngine = null;
		return ret;
	}

	public void restoreEngine(LordedorOfficeEngine engine) {
		// A null engine leaves the view without one. Otherwise a fresh task starts, whose targets
		// count up again from its first step.
		mEngine = engine;

		if (mEngine != null) {
			mNumberOfPages = mEngine.getPaginatedCount();
			mPaginateTask = new PaginateTask();
			mPaginateTask.execute();
		}
	}

	/**
	 * Set open option
	 * 
	 * @param item
	 *            an option item
	 * @param value
	 *            an option value
	 */
	public void setOption(int item, int value) {
		if (mEngine != null)
			mEngine.setOption(item, value);
	}

	/**
	 * Get position in document
	 * 
	 * @return position ranged[0, 1]
	 */
	public float getPosition() {
		return (mEngine == null) ? 0 : mEngine.getPosition();
	}

	/**
	 * Set position in document
	 * 
	 * @param position
	 *            ranged[0, 1]
	 */
	public void setPosition(float position) {
		// Before the first layout the value is only stored; it takes effect in onPostExecute, and
		// only when mUseSavedPosition is set.
		if (mIsSizeUninitialized) {
			mInitialPosition = position;
			return;
		}

		if (mEngine != null) {
			mEngine.setPosition(position);
			invalidate();
		}
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		// The engine gets the view's own size on each layout, with the origin at 0, 0.
		super.onLayout(changed, left, top, right, bottom);
		if (mEngine != null) {
			mEngine.setGeometry(0, 0, right - left, bottom - top);

			if (mUseBitmapDraw) {
				// In bitmap mode the off-screen bitmap is rebuilt at the new size on every layout.
				if (mViewBitmap != null) {
					mViewBitmap.recycle();
				}
				mViewBitmap = createViewBitmap();
			}

			if (mIsSizeUninitialized) {
				mIsSizeUninitialized = false;
			} else {
				// layout에서 scale을 따로 계산할경우 대비해
				// 현재 pos가 path상에 위치해 있도록 한다.
				float position = mEngine.getPosition();
				// Clamps the stored position into 0 to 1; for example 1.02 becomes 1.
				if (position > 1.f)
					mEngine.setPosition(1.f);
				else
					mEngine.setPosition(position < 0.f ? 0 : position);
			}
			
			float scale = mEngine.getScale();
			// Passing the current scale back through setScale makes a zoom by factor 1, then
			// redraws and notifies listeners after the new layout.
			setScale(scale);
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (mEngine != null) {
			if (mUseBitmapDraw) {
				// Created lazily when bitmap drawing was turned on after the last layout.
				if (mViewBitmap == null) {
					mViewBitmap = createViewBitmap();
				}
				// The engine renders into the bitmap at full view size, which is then copied to
				// the canvas at the origin.
				mEngine.drawBitmap(mViewBitmap, 0, 0, mViewBitmap.getWidth(),
						mViewBitmap.getHeight());
				canvas.drawBitmap(mViewBitmap, 0, 0, null);
			} else {
				mEngine.draw(canvas, 0, 0, getWidth(), getHeight());
			}
		}
	}

	protected Bitmap createViewBitmap() {
		int width = getWidth();
		int height = getHeight();
		// Needs a view of non-zero size, since Bitmap.createBitmap throws for a zero width or
		// height.
		return Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
	}

	@Override
	protected void onAttachedToWindow() {
	}

	@Override
	protected void onDetachedFromWindow() {
	}

	@Override
	public void computeScroll() {
		// The Scroller works in absolute positions, so each frame becomes a step from the engine's
		// scroll: scroller at 500 and engine at 420 give dx 80. doScroll redraws, which calls
		// computeScroll again until the fling ends.
		if (mScroller.computeScrollOffset()) {
			int x = mScroller.getCurrX();
			int y = mScroller.getCurrY();

			int dx = x - mEngine.getScrollX();
			int dy = y - mEngine.getScrollY();

			doScroll(dx, dy);
		}
	}

	// disable fading edge
	@Override
	protected float getTopFadingEdgeStrength() {
		return 0;
	}

	@Override
	protected float getBottomFadingEdgeStrength() {
		return 0;
	}

	@Override
	protected int computeHorizontalScrollOffset() {
		// The scrollbar offsets and ranges come from the engine's coordinates, not the View's own
		// scroll fields.
		return mEngine.getScrollX();
	}

	@Override
	protected int computeHorizontalScrollRange() {
		return mEngine.getScrollWidth();
	}

	@Override
	protected int computeVerticalScrollOffset() {
		return mEngine.getScrollY();
	}

	@Override
	protected int computeVerticalScrollRange() {
		return mEngine.getScrollHeight();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Every event goes to the gesture detector; only multi-pointer events go to the scale
		// detector.
		mGestureDetector.onTouchEvent(event);

		if (event.getPointerCount() > 1) {
			mScaleDetector.onTouchEvent(event);
		}

		// Always consumes the event, so the view keeps getting the rest of the gesture.
		return true;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Every listed key counts as handled; only other keys go to the superclass.
		boolean handled = true;

		int h = getHeight();
		int w = getWidth();

		// default 90% scroll move
		if (keyCode == KeyEvent.KEYCODE_PAGE_UP) {
			// A page step is 90% of the view height; 800 px gives 720.
			doScroll(0, (int)(-h * 0.9f));

		} else if (keyCode == KeyEvent.KEYCODE_PAGE_DOWN) {
			doScroll(0, (int)(h * 0.9f));

		} else if (keyCode == KeyEvent.KEYCODE_DPAD_UP) {
			// 10% scroll move. without a key event, 10px scroll move
			if (event != null) {
				doScroll(0, (int)(-h * 0.1f));
			} else {
				doScroll(0, -10);
			}

		} else if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
			// 10% scroll move. without a key event, 10px scroll move
			if (event != null) {
				doScroll(0, (int)(h * 0.1f));
			} else {
				doScroll(0, 10);
			}

		} else if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
			// 10% scroll move
			doScroll((int)(-w * 0.1f), 0);

		} else if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
			// 10% scroll move
			doScroll((int)(w * 0.1f), 0);

		} else if (keyCode == KeyEvent.KEYCODE_MOVE_HOME) {
			setPosition(0);
			boolean isAnimationStarted = awakenScrollBars();
			if (!isAnimationStarted) {
				invalidate();
			}
			callPositionChangeListener();

		} else if (keyCode == KeyEvent.KEYCODE_MOVE_END) {
			setPosition(1);
			boolean isAnimationStarted = awakenScrollBars();
			if (!isAnimationStarted) {
				invalidate();
			}
			callPositionChangeListener();

		} else if (keyCode == KeyEvent.KEYCODE_ZOOM_IN) {
			// Steps up to the next level above the current scale; 1.1 goes to 1.25, and at 2 or
			// above nothing happens.
			float current_scale = mEngine.getScale();
			if (current_scale < 0.5f) {
				setScale(0.5f);
			} else if (current_scale < 0.75f) {
				setScale(0.75f);
			} else if (current_scale < 1.0f) {
				setScale(1.0f);
			} else if (current_scale < 1.25f) {
				setScale(1.25f);
			} else if (current_scale < 1.5f) {
				setScale(1.5f);
			} else if (current_scale < 1.75f) {
				setScale(1.75f);
			} else if (current_scale < 2f) {
				setScale(2f);
			}

		} else if (keyCode == KeyEvent.KEYCODE_ZOOM_OUT) {
			// Steps down to the next level below; 1.1 goes to 1.0, and at 0.25 or below nothing
			// happens.
			float current_scale = mEngine.getScale();
			if (current_scale > 1.75f) {
				setScale(1.75f);
			} else if (current_scale > 1.5f) {
				setScale(1.5f);
			} else if (current_scale > 1.25f) {
				setScale(1.25f);
			} else if (current_scale > 1.0f) {
				setScale(1.0f);
			} else if (current_scale > 0.75f) {
				setScale(0.75f);
			} else if (current_scale > 0.5f) {
				setScale(0.5f);
			} else if (current_scale > 0.25f) {
				setScale(0.25f);
			}

		} else {
			// With a null event the key still counts as handled.
			handled = (event != null) ? super.onKeyDown(keyCode, event) : handled;
		}

		return handled;
	}

	@Override
	public boolean onTrackballEvent(MotionEvent event) {

		if (event.getAction() == MotionEvent.ACTION_MOVE) {

			// Trackball moves are small relative values, scaled by 100 into pixels; 0.03 becomes 3
			// px.
			float x = event.getX() * 100;
			float y = event.getY() * 100;
			doScroll((int)x, (int)y);
		}

		return true;
	}

	/**
	 * 
	 * @param velocityX
	 *            pixels per second moving x axis
	 * @param velocityY
	 *            pixels per second moving y axis
	 */
	public void doFling(float velocityX, float velocityY) {

		int startX = mEngine.getScrollX();
		int startY = mEngine.getScrollY();
		int minX = 0;
		int minY = 0;
		int maxX = mEngine.getScrollWidth();
		int maxY = mEngine.getScrollHeight();
		// Velocities are negated because the scroll offset moves against the finger, and the fling
		// is bounded by 0 and the engine's scroll size.
		mScroller.fling(startX, startY, (int)-velocityX, (int)-velocityY, minX,
				maxX, minY, maxY);
		// Draws again, so computeScroll runs and the fling moves.
		invalidate();
	}

	/**
	 * 
	 * @param dx
	 *            moving x axis in document
	 * @param dy
	 *            moving y axis in document
	 */
	public void doScroll(int dx, int dy) {
		if(mEngine != null) {
			mEngine.scroll(dx, dy);
			// awakenScrollBars redraws by itself when it starts the scrollbar fade; otherwise an
			// explicit redraw is needed.
			boolean isAnimationStarted = awakenScrollBars();
			if (!isAnimationStarted) {
				invalidate();
			}
			// Listeners are called on every scroll, including a zero move.
			callPositionChangeListener();
		}
	}

	/**
	 * 
	 * @param factor
	 *            scale factor
	 * @param pivotX
	 *            scale center x
	 * @param pivotY
	 *            scale center y
	 */
	public void doZoom(float factor, float pivotX, float pivotY) {
		if (mEngine != null) {
			float scale = mEngine.getScale();
			// 확대 최대값은 5배
			if (scale * factor > 5f) {
				factor = 5f / scale;
				if (factor == 1)
					return;
			}

			mEngine.zoom(factor, (int)pivotX, (int)pivotY);
		}
	}

	/**
	 * Set scale.
	 */
	public void setScale(float scale) {
		if(mEngine != null) {
			float old_scale = mEngine.getScale();
			// Turns a target scale into a ratio zoomed about the top-left corner; 0.8 to 1.25
			// gives factor 1.5625, still capped at 5.
			float factor = scale / old_scale;
			doZoom(factor, 0, 0);
			invalidate();
			callPositionChangeListener();
		}
	}

	/**
	 * Get current scale
	 */
	public float getScale() {
		return mEngine.getScale();
	}

	@Override
	public void onAnimationEnd() {
		super.onAnimationEnd();

		if (mDelayedZoomAction != null) {
			// Applies the zoom deferred by a double tap and clears it, so it runs once.
			mDelayedZoomAction.doAction();
			mDelayedZoomAction = null;

			// 위치 update
			doScroll(0, 0);
		}
	}

	/**
	 * Shares the view's lock with close, keepEngine and each pagination step, so a search never
	 * overlaps one of them.
	 */
	public synchronized boolean find(String keyword, boolean backward,
			boolean caseSensitive, boolean adjustCaret) {
		boolean res = false;

		if (mEngine != null)
			res = mEngine.find(keyword, backward, caseSensitive, adjustCaret);

		return res;
	}

	public boolean moveCaretPos(boolean backward) {
		boolean res = false;
		if (mEngine != null) {
			res = mEngine.moveCaretPos(backward);
		}
		return res;
	}

	public boolean findCancel() {
		boolean res = false;
		if (mEngine != null) {
			res = mEngine.findCancel();
			invalidate();
		}
		return res;
	}

	public void setOnSingleTapListener(OnSingleTapListener l) {
		mOnSingleTapListener = l;
	}

	private Vector<OnPositionChangeListener> mPositionChangeListener;

	/**
	 * Adds rather than replaces; adding the same listener twice calls it twice.
	 */
	public void setOnPositionChangeListener(OnPositionChangeListener listener) {
		if (mPositionChangeListener == null) {
			mPositionChangeListener = new Vector<OnPositionChangeListener>();
		}
		mPositionChangeListener.add(listener);
	}

	private void callPositionChangeListener() {
		if (mPositionChangeListener == null) {
			return;
		}
		// The size is read once before the loop.
		int n = mPositionChangeListener.size();
		for (int i = 0; i < n; i++) {
			OnPositionChangeListener l = mPositionChangeListener.get(i);
			l.onPositionChanged(this);
		}
	}

	/**
	 * Get current page.
	 */
	public int getCurrentPage() {
		return mEngine.getCurrentPage();
	}

	/**
	 * Set current page to show.
	 * 
	 * @param pageno
	 *            page number
	 */
	public int setCurrentPage(int pageno) {
		int errorCode = LordedorOfficeEngine.E_NO_ERROR;
		// Before the first layout the page is stored and E_NO_ERROR is returned; onProgressUpdate
		// applies it later.
		if (mIsSizeUninitialized) {
			mInitialPage = pageno;
		} else {
			errorCode = mEngine.setCurrentPage(pageno);
			invalidate();
		}

		return errorCode;
	}

	public int getNumberOfPages() {
		// The count as of the last progress report; it grows during pagination.
		return mNumberOfPages;
	}

	public boolean saveThumbnail(OutputStream stream, int maxWidth, int maxHeight) {
		if (mEngine == null) {
			return false;
		}

		int targetWidth, targetHeight;
		int pageWidth = mEngine.getPageWidth(0);
		int pageHeight = mEngine.getPageHeight(0);

		// Fits the first page into the box keeping its shape: a 600x800 page in 200x200 gives
		// min(0.333, 0.25) = 0.25, so 150x200.
		float factor = Math.min(maxWidth / (float)pageWidth, maxHeight / (float)pageHeight);

		targetWidth = (int)(pageWidth * factor);
		targetHeight = (int)(pageHeight * factor);

		Bitmap bitmap = Bitmap.createBitmap(targetWidth, targetHeight,
				Bitmap.Config.RGB_565);
		Canvas canvas = new Canvas(bitmap);

		// RGB_565 has no alpha, so the page is drawn over white.
		canvas.drawColor(Color.WHITE);
		if (mUseBitmapDraw) {
			mEngine.drawPreviewPageBitmap(bitmap, 0, 0, 0, targetWidth, targetHeight);
		} else {
			mEngine.drawPreviewPage(canvas, 0, 0, 0, targetWidth, targetHeight);
		}

		// PNG is lossless, so the quality value has no effect; the stream is left open for the
		// caller.
		boolean res = bitmap.compress(Bitmap.CompressFormat.PNG, 85, stream);
		bitmap.recycle();

		return res;
	}

	private int[] getDevicePixelCountXY(Context context) {
		DisplayMetrics dm = new DisplayMetrics();
		WindowManager wm = (WindowManager)context
				.getSystemService(Context.WINDOW_SERVICE);
		wm.getDefaultDisplay().getMetrics(dm);

		int pixel[] = { 0, 0 };
		// Full display size in pixels, used only for the DPI estimate.
		pixel[0] = dm.widthPixels;
		pixel[1] = dm.heightPixels;

		return pixel;
	}

	// 탭(터치) 이벤트
	public boolean onRearTouchEvent(Object event) {
		// The event must be a MotionEvent or the cast throws; it reaches only the gesture
		// detector, never the scale detector.
		MotionEvent motionEvent = (MotionEvent)event;
		mGestureDetector.onTouchEvent(motionEvent);
		return true;
	}

	// 앞 -> 뒤 (시간순)
	public boolean onRearFlingLeft(Object e1, Object e2, Object velocityXY) {
		// This and the other rear handlers below take no action; the boolean ones return true.
		return true;
	}

	// 뒤 -> 앞 (시간순)
	public boolean onRearFlingRight(Object e1, Object e2, Object velocityXY) {
		return true;
	}

	// 아래 -> 위
	public boolean onRearFlingUp(Object e1, Object e2, Object velocityXY) {
		return true;
	}

	// 위 -> 아래
	public boolean onRearFlingDown(Object e1, Object e2, Object velocityXY) {
		return true;
	}

	// 터치 공간 포착
	public boolean onRearTouchDown(Object e) {
		return true;
	}

	// 터치 공간을 떼어 냄
	public boolean onRearTouchUp(Object e) {
		return true;
	}

	// 더블 클릭
	public boolean onRearDoubleTap(Object e) {
		return true;
	}

	// 단순 긁었을 때
	public boolean onRearScratchEvent(Object e1, Object e2) {
		return true;
	}

	// 꾹 눌렀을 때. YESNO 모드
	public void onRearLongPress(Object e) {

	}

	// 꾹 눌렀을 때. 자이로센서 사용 모드
	public void onRearLongPressWithGyroscope(Object e) {
		return;
	}

	/**
	 * Set only in onPostExecute.
	 */
	public boolean isFinishPagination() {
		return mIsFinishPagination;
	}

	public void dismissPaginationDialog() {
		if (mPaginationDialog != null) {
			mPaginationDialog.dismiss();
		}
	}

	public void setUseBitmapDraw(boolean isUsed) {
		// Takes effect at the next draw, which creates the bitmap if it is missing.
		mUseBitmapDraw = isUsed;
	}
}
