/*
 * Draws a window with a draggable shade and maps the shade's size to and from a position from 0 to
 * 100, reporting changes to one listener. Touches go through a GestureDetector: drags resize the
 * shade rectangle directly and derive the position from it, while flings, taps and the animate
 * methods set the position and rebuild the rectangle from it. Shade and thumb rectangles are
 * shared mutable state, recomputed by onPositionChanged and read by onDraw. Drawables must be
 * loaded before dimensions are computed, because the thumb rectangle is sized from the current
 * thumb bitmap.
 */
package com.ralrevik.android.wink.core.devices.blind.view;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.DecelerateInterpolator;

import com.ralrevik.android.wink.core.R;

public class BlindView extends View {

  public enum Direction {TOP_DOWN, NORMAL}

  public interface OnPositionChangedListener {
    public void onPositionChanged(int position);
  }

  /**
   * Kept within 0..100 by setPosition; 100 is the closed position and gives the shortest shade, 0
   * gives a shade filling the whole window area.
   */
  public int mPosition = 0;
  public boolean mShadeIsClosed = false;
  public boolean mIsDaytime = false;
  public boolean mIsGroup = false;

  public Direction mDirection = Direction.NORMAL;

  public Rect mTotalArea;
  public Rect mDragThumbArea;
  /**
   * Mutated in place by drags and position changes, and reset to the full window area whenever
   * initDimens runs.
   */
  public Rect mShadeArea;

  public float mMarginTop;
  public float mShadeMinHeight;

  public Bitmap mWindowFrame;
  public Bitmap mSky;
  public Bitmap mDragThumb;
  public Bitmap mDragThumbNormalArrowUp;
  public Bitmap mDragThumbNormalArrowDown;
  public Bitmap mDragThumbGroup;
  public Bitmap mDragThumbTopDownArrowUp;
  public Bitmap mDragThumbTopDownArrowDown;

  public GradientDrawable mDarkOverlay;
  public Paint mShadePaint;

  public GestureDetector mGestureDetector;

  public int mOffsetX;
  public int mHalfWidth;

  public OnPositionChangedListener mPositionListener;

  public BlindView(Context context) {
    this(context, null);
  }

  public BlindView(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
  }

  public BlindView(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    init();
  }

  /**
   * Shared decode options for the grip and ring bitmaps; the sky and frame bitmaps are decoded
   * with default options.
   */
  private BitmapFactory.Options getBitmapOptions() {
    BitmapFactory.Options o = new BitmapFactory.Options();
    o.inDither = false;
    o.inPurgeable = true;
    o.inInputShareable = true;
    o.inTempStorage = new byte[1024 * 8];
    return o;
  }

  public void animateClosed() {
    animateShade(getClosedPosition());
  }

  public void animateOpen() {
    animateShade(0);
  }

  /**
   * Runs for 250 ms with deceleration from the current position to the target, rebuilding the
   * shade rectangle from each frame's value; the listener is notified once, at the end, not on
   * every frame.
   */
  public final void animateShade(int target) {
    ValueAnimator a = ValueAnimator.ofInt(mPosition, target);
    a.setInterpolator(new DecelerateInterpolator());
    ValueAnimator.AnimatorUpdateListener animListener = new ValueAnimator.AnimatorUpdateListener() {
      @Override
      public void onAnimationUpdate(ValueAnimator valueAnimator) {
        int value = (Integer) valueAnimator.getAnimatedValue();
        setPosition(value, true);
      }
    };
    Animator.AnimatorListener listener = new Animator.AnimatorListener() {
      @Override
      public void onAnimationCancel(Animator animation) {

      }

      @Override
      public void onAnimationRepeat(Animator animation) {

      }

      @Override
      public void onAnimationStart(Animator animation) {

      }

      @Override
      public void onAnimationEnd(Animator animation) {
        notifyPositionChanged();
      }
    };
    a.addUpdateListener(animListener);
    a.addListener(listener);
    a.setDuration(250);
    a.start();
  }

  /**
   * Converts view coordinates into the translated frame space used by translateCanvas, so hit
   * tests match where the thumb is drawn.
   */
  public final float getRealX(float x) {
    return x - mOffsetX;
  }

  public final float getRealY(float y) {
    return y - mMarginTop;
  }

  public final void init() {
    Resources res = getResources();
    // Order matters: initDimens reads the width and height of mDragThumb, which initDrawables
    // chooses.
    initDrawables(res);
    initDimens(res);
    initEvents();
  }

  public final void initDimens(Resources res) {
    DisplayMetrics dm = res.getDisplayMetrics();
    // At density 2 this gives a 40 px top margin and a window area of (72, 68, 438, 540); the
    // shade starts filling it.
    mMarginTop = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20, dm);
    float left = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 36, dm);
    float w = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 183, dm);
    float h = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 236, dm);
    float top = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 34, dm);
    mTotalArea = new Rect((int) left, (int) top, (int) (left + w), (int) (top + h));
    mShadeArea = new Rect(mTotalArea.left, mTotalArea.top, mTotalArea.right, mTotalArea.bottom);
    float minH = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
            Direction.TOP_DOWN.equals(mDirection) ? 32 : 16, dm);
    mShadeMinHeight = minH;
    // The thumb starts centred horizontally and sitting on the shade's bottom edge.
    int thumbLeft = mShadeArea.centerX() - mDragThumb.getWidth() / 2;
    int thumbTop = mShadeArea.bottom - mDragThumb.getHeight();
    mDragThumbArea = new Rect(thumbLeft, thumbTop, thumbLeft + mDragThumb.getWidth(),
            thumbTop + mDragThumb.getHeight());
  }

  public final void initDrawables(Resources res) {
    // Vertical flip, used to derive the "up" grip from the "down" one
    Matrix flip = new Matrix();
    flip.preScale(1.0f, -1.0f);
    BitmapFactory.Options options = getBitmapOptions();
    loadWindowFrame();
    loadSky();
    mDarkOverlay = (GradientDrawable) res.getDrawable(R.drawable.blind_overlay);
    mDragThumbTopDownArrowDown = BitmapFactory
            .decodeResource(res, R.drawable.blinds_cell_grip, options);
    mDragThumbTopDownArrowUp = Bitmap.createBitmap(mDragThumbTopDownArrowDown, 0, 0,
            mDragThumbTopDownArrowDown.getWidth(), mDragThumbTopDownArrowDown.getHeight(), flip,
            false);
    mDragThumbNormalArrowDown = BitmapFactory
            .decodeResource(res, R.drawable.blinds_ring_down, options);
    mDragThumbNormalArrowUp = BitmapFactory.decodeResource(res,
            R.drawable.blinds_ring_up, options);
    mDragThumbGroup = BitmapFactory.decodeResource(res,
            R.drawable.blinds_ring_group, options);
    // Picks mDragThumb from the bitmaps above, so it must follow their decoding.
    updateDragThumb();
    mShadePaint = new Paint();
    mShadePaint.setColor(res.getColor(R.color.shadecolor));
    mShadePaint.setAntiAlias(true);
  }

  public final void initEvents() {
    mGestureDetector = new GestureDetector(getContext(), mDragListener);
  }

  public final void loadSky() {
    int id = R.drawable.blinds_sky_night;
    if (mIsDaytime) id = R.drawable.blinds_sky_day;
    mSky = BitmapFactory
            .decodeResource(getResources(), id);
  }

  public final void loadWindowFrame() {
    int id = R.drawable.blinds_frame;
    if (mIsGroup) id = R.drawable.blinds_frame_group;
    mWindowFrame = BitmapFactory.decodeResource(getResources(), id);
  }

  public void notifyPositionChanged() {
    if (mPositionListener != null) mPositionListener.onPositionChanged(mPosition);
  }

  @Override
  public void onDraw(Canvas canvas) {
    super.onDraw(canvas);
    updateOffsetX();
    canvas.save();
    translateCanvas(canvas);
    if (mWindowFrame != null) canvas.drawBitmap(mWindowFrame, 0, 0, null);
    canvas.restore();
    mDarkOverlay.setBounds(0, 0, getWidth(), getHeight());
    mDarkOverlay.draw(canvas);
    canvas.save();
    translateCanvas(canvas);
    if (mWindowFrame != null && mSky != null) {
      canvas.drawBitmap(mSky, 0, 0, null);
    }
    if (mWindowFrame != null) {
      canvas.drawRect(mShadeArea, mShadePaint);
      canvas.drawBitmap(mDragThumb, mDragThumbArea.left, mDragThumbArea.top, null);
    }
    canvas.restore();
  }

  /**
   * When doAnimate is true the shade rectangle is rebuilt from mPosition; when false it is left as
   * a drag set it, and only the thumb follows it. A fully closed shade hides the dark overlay.
   */
  public final void onPositionChanged(boolean doAnimate) {
    mDarkOverlay.setAlpha(mShadeIsClosed ? 0 : 255);
    // Shade height scales between the minimum height and the full window height
    float shadeRange = mTotalArea.height() - mShadeMinHeight;
    int pos = 100 - mPosition;
    float posPct = pos / 100.0f;
    // With a 236 px window and a 16 px minimum, position 25 gives 0.75 * 220 + 16 = 181 px.
    double shadeH = posPct * shadeRange + mShadeMinHeight;
    updateDragThumb();
    // TOP_DOWN anchors the shade to the window bottom with the thumb on its top edge; otherwise
    // the shade hangs from the window top with the thumb just below it.
    if (Direction.TOP_DOWN.equals(mDirection)) {
      if (doAnimate) {
        mShadeArea.bottom = mTotalArea.bottom;
        mShadeArea.top = (int) (mShadeArea.bottom - shadeH);
      }
      mDragThumbArea.top = mShadeArea.top;
      mDragThumbArea.bottom = (int) (mDragThumbArea.top + mShadeMinHeight);
    } else {
      if (doAnimate) {
        mShadeArea.top = mTotalArea.top;
        mShadeArea.bottom = (int) (mShadeArea.top + shadeH);
      }
      mDragThumbArea.top = mShadeArea.bottom;
      mDragThumbArea.bottom = mDragThumbArea.top + mDragThumb.getHeight();
    }
    invalidate();
  }

  @Override
  public void onSizeChanged(int w, int h, int oldw, int oldh) {
    super.onSizeChanged(w, h, oldw, oldh);
    updateOffsetX();
  }

  @Override
  public boolean onTouchEvent(MotionEvent event) {
    boolean b = mGestureDetector.onTouchEvent(event);
    if (event.getAction() == MotionEvent.ACTION_UP && !b) {
      notifyPositionChanged();
    }
    return b;
  }

  /**
   * initDimens resets the shade to full size, so onPositionChanged(true) is needed to restore it
   * from the current position.
   */
  public void setDirection(Direction direction) {
    mDirection = direction;
    updateDragThumb();
    initDimens(getResources());
    onPositionChanged(true);
    invalidate();
  }

  public void setIsDaytime(boolean b) {
    mIsDaytime = b;
    loadSky();
  }

  public void setIsGroup(boolean b) {
    mIsGroup = b;
    loadWindowFrame();
    updateDragThumb();
    initDimens(getResources());
    onPositionChanged(true);
    invalidate();
  }

  public void setOnPositionChangedListener(OnPositionChangedListener listener) {
    mPositionListener = listener;
  }

  public void setPosition(int position, boolean doAnimate) {
    this.mPosition = position;
    // Out-of-range values are clamped, so 130 becomes 100 and -5 becomes 0.
    if (position > 100) position = 100;
    this.mPosition = position;
    if (position < 0) position = 0;
    this.mPosition = position;
    mShadeIsClosed = position == getClosedPosition();
    onPositionChanged(doAnimate);
  }

  public final void translateCanvas(Canvas canvas) {
    canvas.translate(mOffsetX, mMarginTop);
  }

  /**
   * The group ring is used regardless of position; otherwise the arrow points down only at
   * position 100, the closed position.
   */
  public final void updateDragThumb() {
    if (mIsGroup) {
      mDragThumb = mDragThumbGroup;
    } else {
      if (mPosition == 100) {
        if (Direction.TOP_DOWN.equals(mDirection)) mDragThumb = mDragThumbTopDownArrowDown;
        else mDragThumb = mDragThumbNormalArrowDown;
      } else {
        if (Direction.TOP_DOWN.equals(mDirection)) mDragThumb = mDragThumbTopDownArrowUp;
        else mDragThumb = mDragThumbNormalArrowUp;
      }
    }
  }

  /**
   * Centres the frame horizontally: a 400 px view with a 254 px frame gives an offset of 200 - 127
   * = 73.
   */
  public final void updateOffsetX() {
    mHalfWidth = getWidth() / 2;
    if (mWindowFrame != null) {
      mOffsetX = mHalfWidth - mWindowFrame.getWidth() / 2;
    } else {
      mOffsetX = 0;
    }
  }

  /**
   * distanceY is positive when the finger moves up, so subtracting it makes the moving edge follow
   * the finger; the edge is clamped so the shade stays between the minimum height and the full
   * window.
   */
  public final boolean updatePosition(float distanceY) {
    if (Direction.TOP_DOWN.equals(mDirection)) {
      mShadeArea.top = (int) (mShadeArea.top - distanceY);
      if (mShadeArea.top < mTotalArea.top) {
        mShadeArea.top = mTotalArea.top;
      }
      if (mShadeArea.top > mTotalArea.bottom - mShadeMinHeight) {
        mShadeArea.top = (int) (mTotalArea.bottom - mShadeMinHeight);
      }
    } else {
      mShadeArea.bottom = (int) (mShadeArea.bottom - distanceY);
      if (mShadeArea.bottom > mTotalArea.bottom) {
        mShadeArea.bottom = mTotalArea.bottom;
      }
      if (mShadeArea.bottom < mTotalArea.top + mShadeMinHeight) {
        mShadeArea.bottom = (int) (mTotalArea.top + mShadeMinHeight);
      }
    }
    float totalH = mTotalArea.height() - mShadeMinHeight;
    float shadeH = mShadeArea.height() - mShadeMinHeight;
    // Inverse of onPositionChanged: a 126 px shade with a 16 px minimum in a 236 px window gives
    // 110 / 220 * 100 = 50, so position 50.
    float posF = (shadeH / totalH) * 100;
    int pos = 100 - Math.round(posF);
    // Passes false so the dragged rectangle is kept rather than rebuilt from the rounded position.
    setPosition(pos, false);
    invalidate();
    return true;
  }

  private int getClosedPosition() {
    return 100;
  }

  public final GestureDetector.SimpleOnGestureListener mDragListener = new GestureDetector.SimpleOnGestureListener() {

    @Override
    public boolean onDown(MotionEvent e) {
      float x = getRealX(e.getX());
      float y = getRealY(e.getY());
      return mDragThumbArea.contains((int) x, (int) y);
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
      boolean fling = false;
      if (velocityY <= -800) {
        if (Direction.TOP_DOWN.equals(mDirection)) animateOpen();
        else animateClosed();
        fling = true;
      } else if (velocityY > 800) {
        if (Direction.TOP_DOWN.equals(mDirection)) animateClosed();
        else animateOpen();
        fling = true;
      }
      return fling;
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
      return updatePosition(distanceY);
    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
      float x = getRealX(e.getX());
      float y = getRealY(e.getY());
      boolean b = mDragThumbArea.contains((int) x, (int) y);
      if (mShadeIsClosed) animateOpen();
      else animateClosed();
      return b;
    }
  };
}
