/*
 * Shows a day-by-day eating history under a month calendar that can collapse to a single row.
 * Picking a day, by tap, by page swipe or by the yesterday launch option, turns it into epoch
 * seconds in mTime and swaps a new EatHistoryFragment for that time into R.id.content. A local
 * "ADD_FOOD_ACTION" broadcast rebuilds the fragment for the same mTime. Vertical drags on the
 * touch container are classified by OnInterruptTouchListener and move the detail view and calendar
 * pager together, and on release a pair of CalendarAnimator ticks snaps both open or closed. The
 * static flag set by launch must be in place before onCreate, since fetchData and initCalendarView
 * read it.
 */
package com.android.pwel.pwel.profile;

import android.animation.ValueAnimator;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.TextView;

import com.android.pwel.pwel.R;
import com.android.pwel.pwel.base.BaseFragment;
import com.android.pwel.pwel.base.BaseLoginCheckActivity;
import com.android.pwel.pwel.food.list.FoodRecommendFragment;
import com.android.pwel.pwel.model.EatHistoryDayModel;
import com.android.pwel.pwel.profile.fragment.EatHistoryFragment;
import com.android.pwel.pwel.widget.calendar.CalendarGridView;
import com.android.pwel.pwel.widget.calendar.CalendarUtils;
import com.android.pwel.pwel.widget.calendar.CalendarViewPager;
import com.android.pwel.pwel.widget.calendar.InterruptTouchView;
import com.android.pwel.pwel.widget.calendar.UniformGridView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class EatHistoryActivity extends BaseLoginCheckActivity {

  /**
   * Shared by every instance and never reset here, so the value from the latest launch call also
   * applies to any later creation of this activity; 1 selects yesterday, any other value today.
   */
  private static int yestoday = 0;

  /**
   * Launch EatHistoryActivity.
   *
   * @param context
   * @param yesterday
   *          1 opens the previous day, otherwise today
   */
  public static void launch(Context context, int yesterday) {
    // Stored before startActivity so that onCreate of the new activity already sees it.
    yestoday = yesterday;
    Intent intent = new Intent();
    intent.setClass(context, EatHistoryActivity.class);
    context.startActivity(intent);
  }

  /**
   * Status of a month whose data is complete.
   */
  private static final int DATA_STATUS_COMPLETE = 1;

  /**
   * Week word resouce id.
   */
  private static final int[] WEEK_WORDS = new int[]{
      R.string.calendar_sunday,
      R.string.calendar_monday,
      R.string.calendar_tuesday,
      R.string.calendar_wednesday,
      R.string.calendar_thursday,
      R.string.calendar_friday,
      R.string.calendar_saturday
  };

  /**
   * Current day.
   */
  private int mCurrentDateInt = 19690000;
  /**
   * Today.
   */
  private int mInitDateInt = CalendarUtils.getTodayInt();

  /**
   * Current page day line.
   */
  private int mCurrentDayLine;

  /**
   * Held so that cancelAllAnimator can stop a running snap before a new drag or fling takes over
   * the same views.
   */
  private ValueAnimator mDetailAnimator;
  private ValueAnimator mCalendarAnimator;

  /**
   * Blocks day taps in the grid's item click listener; it changes only through
   * setDisableCanlendar.
   */
  private boolean mDisableCalendar = false;

  // Calendar

  /**
   * Calendar height.
   */
  private int mCalendarHeight;

  /**
   * Calendar line height.
   */
  private int mCalendarLineHeight;

  /**
   * Detail margin top.
   */
  private int mAttendanceDetailMariginTop;

  // Day to select once the calendar page has changed
  private int mDayToSelectOnPageChange = 0;

  /**
   * Set true by loadCurrentMonthData when the month has no complete status; from then on each page
   * change resets the pager translation to 0, showing the calendar fully expanded.
   */
  private boolean mIsNotFirstRequest = false;

  private List<String> datas = new ArrayList<>();

  /**
   * Calendar view holder.
   */
  private class CalendarItemHolder {

    /**
     * Date text.
     */
    private TextView mDateText;

    private View mLeaveTip;

    /**
     * Both flags are kept because the selected highlight takes priority over the today highlight,
     * so each setter checks the other flag before touching the background.
     */
    private boolean mIsCurrent;

    private boolean mIsToday;


    /**
     * Created once per inflated day cell and stored as the view tag, so recycled cells skip the
     * lookups.
     */
    public CalendarItemHolder(View view) {
      mDateText = (TextView) view.findViewById(R.id.calendar_date_text);
      mLeaveTip = view.findViewById(R.id.calendar_date_leave_tip);
    }

    public void setText(String text) {
      mDateText.setText(text);
    }

    /**
     * When the cell is the selected day the background is left alone, so the selected drawable
     * still shows even though getView calls this after setCurrentTip.
     */
    public void setTodayTip(boolean isToday) {
      this.mIsToday = isToday;
      if (!mIsCurrent) {
        if (isToday) {
          setTodayBackground();
        } else {
          mDateText.setBackgroundDrawable(null);
        }
      }
    }

    /**
     * The drawable is loaded on first use into an activity field and that one instance is shared
     * by all cells; setSelected lets the text react to the selected state.
     */
    private void setTodayBackground() {
      if (mCalendarItemTodayTip == null) {
        mCalendarItemTodayTip = getResources().getDrawable(R.drawable.red_bg_shape);
      }
      mDateText.setBackgroundDrawable(mCalendarItemTodayTip);
      mDateText.setSelected(true);
    }

    /**
     * Priority is selected, then today, then plain; clearing the selection falls back to the today
     * drawable when the cell is today.
     */
    public void setCurrentTip(boolean isCurrent) {
      this.mIsCurrent = isCurrent;
      if (isCurrent) {
        setCurrentBackground();
      } else if (mIsToday) {
        setTodayBackground();
      } else {
        mDateText.setBackgroundDrawable(null);
        mDateText.setSelected(false);
      }
    }

    private void setCurrentBackground() {
      if (mCalendarItemCurrentTip == null) {
        mCalendarItemCurrentTip = getResources().getDrawable(R.drawable.blue_bg_shape);
      }
      mDateText.setBackgroundDrawable(mCalendarItemCurrentTip);
      mDateText.setSelected(true);
    }

    /**
     * INVISIBLE rather than GONE keeps the marker's space so the date text does not shift between
     * cells.
     */
    public void setLeaveTip(boolean haveTip) {
      if (haveTip) {
        mLeaveTip.setVisibility(View.VISIBLE);
      } else {
        mLeaveTip.setVisibility(View.INVISIBLE);

      }
    }

    /**
     * Days from the neighbouring months that fill the grid are drawn at half opacity.
     */
    public void setIsCurrentMonth(boolean isCurrentMonth) {
      if (isCurrentMonth) {
        mDateText.setAlpha(1F);
      } else {
        mDateText.setAlpha(0.5F);
      }
    }
  }

  private Drawable mCalendarItemCurrentTip;

  private Drawable mCalendarItemTodayTip;

  /**
   * Calendar data cache.
   */
  private SparseArray<Boolean> mCalendarCache = new SparseArray<Boolean>();

  /**
   * Data status per month.
   */
  private SparseArray<Integer> mCalendarMonthDataStatus = new SparseArray<Integer>();

  private List<EatHistoryDayModel> mDayList = new ArrayList<>();

  /**
   * Calendar Pager.
   */
  private CalendarViewPager mCalendarPager;

  /**
   * Calendar detail view.
   */
  private View mAttendanceDetail;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Must run before initViews, which looks up views from this layout.
    setContentView(R.layout.activity_eat_history_layout2);

    // The order matters: fetchData runs last, so its mTime and fragment replace any that initViews
    // set through navToDate.
    registerReceiver();
    initViews();
    fetchData();
  }

  /**
   * Epoch seconds of the shown day, passed to each EatHistoryFragment and to the analyse screen; 0
   * stops the analyse launch.
   */
  private int mTime;

  private void fetchData() {
    // Uses the current clock time, so the first fragment gets the present moment (or the same time
    // one day back) rather than midnight.
    Calendar calendar = Calendar.getInstance();
    if (yestoday == 1) {
      // Yesterday, at the same clock time: on the 1st the title names the month before.
      calendar.add(Calendar.DAY_OF_MONTH, -1);
    }
    int year = calendar.get(Calendar.YEAR);  //获取年
    // Calendar.MONTH counts from 0, hence the +1; with the yesterday option on the 1st of January
    // the title names December of the previous year.
    int month = calendar.get(Calendar.MONTH) + 1;   //获取月份，0表示1月份
    setActionBarTitle(year + getString(R.string.year) + month + getString(R.string.month));

    // Milliseconds are divided down to whole seconds, for example 1700000000123 ms gives
    // 1700000000.
    mTime = Integer.valueOf(
        String.valueOf(calendar.getTime().getTime() / 1000));
    mEatHistoryFragment = EatHistoryFragment.newInstance(mTime);
    getSupportFragmentManager().beginTransaction().replace(R.id.content,
        mEatHistoryFragment).commit();
  }

  @Override
  protected void onResume() {
    super.onResume();
    // Drops the static fragment reference held by FoodRecommendFragment whenever this screen comes
    // to the foreground.
    FoodRecommendFragment.cachedHistoryFragment = null;
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    // Pairs with registerReceiver in onCreate; the null check covers a receiver that was never
    // registered.
    unregisterReceiver();
  }

  private BroadcastReceiver mReceiver;
  private LocalBroadcastManager mLocalBroadcastManager;

  private void registerReceiver() {
    // Any local broadcast with this action rebuilds the fragment for the current mTime, so food
    // added elsewhere shows up.
    mReceiver = new BroadcastReceiver() {
      @Override
      public void onReceive(Context context, Intent intent) {
        refreshCurrentFragment();
      }
    };
    IntentFilter filter = new IntentFilter();
    filter.addAction("ADD_FOOD_ACTION");
    mLocalBroadcastManager = LocalBroadcastManager.getInstance(this);
    mLocalBroadcastManager.registerReceiver(mReceiver, filter);
  }

  /**
   * A fresh instance replaces the old one instead of refreshing it; the commit is applied
   * asynchronously.
   */
  private void refreshCurrentFragment() {
    mEatHistoryFragment = EatHistoryFragment.newInstance(mTime);
    getSupportFragmentManager().beginTransaction().replace(R.id.content,
        mEatHistoryFragment).commit();
  }

  private void unregisterReceiver() {
    if (mLocalBroadcastManager != null) {
      mLocalBroadcastManager.unregisterReceiver(mReceiver);
    }
  }

  /**
   * Init all views.
   */
  private void initViews() {
    setRightText(R.string.eat_analyse);
    setRightTextDrawable(R.drawable.next_page_icon);
    // The analyse screen receives the currently selected day's seconds, and taps are ignored while
    // mTime is still 0.
    setRightTextOnclickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        if (mTime != 0) {
          FoodAnalyseDetailActivity.launch(EatHistoryActivity.this, 0, mTime, 0.0, "");
        }
      }
    });

    initCalendarView();

  }

  /**
   * Init all calendar view holder.
   */
  private void initCalendarView() {
    ((UniformGridView) findViewById(R.id.calendar_title))
        .setUniformGridViewAdapter(new UniformGridView.UniformGridViewAdapter() {

          // One header row of seven cells; widthIndex 0 maps to the first entry of WEEK_WORDS, so
          // columns run Sunday to Saturday.
          @Override
          public int getWidthCount() {
            return 7;
          }

          @Override
          public int getHeightCount() {
            return 1;
          }

          @Override
          public View getView(int widthIndex, int heightIndex, UniformGridView parent,
              View convertView) {
            // Reuses the passed cell when present and only inflates on the first call for a
            // position.
            if (convertView == null) {
              convertView = View.
                  inflate(EatHistoryActivity.this, R.layout.activity_attendance_calendar_week,
                      null);
            }
            TextView text = (TextView) convertView.findViewById(R.id.calendar_week_text);
            text.setText(WEEK_WORDS[widthIndex]);
            return convertView;
          }
        });

    mAttendanceDetail = findViewById(R.id.attendance_detail);
    mCalendarPager = (CalendarViewPager) findViewById(R.id.calendar_body);

    // Jumps to today's month without animation and redraws today's cell; this happens before the
    // page change listener is set below.
    mCalendarPager.setCurrentPage(CalendarViewPager.getPositionOfDate(mInitDateInt), false);
    mCalendarPager.refreshDate(mInitDateInt);
    new Handler().postDelayed(new Runnable() {
      @Override
      public void run() {
      }
    }, 2000);

    // The same listener instance both decides interception and handles the claimed events, so its
    // gesture state spans both paths.
    OnInterruptTouchListener touchListener = new OnInterruptTouchListener(this);
    InterruptTouchView container = (InterruptTouchView)
        findViewById(R.id.calendar_touch_container);
    container.setOnInterruptTouchListener(touchListener);
    container.setOnTouchListener(touchListener);

    mCalendarPager.setCalendarGridViewAdapter(new CalendarGridView.CalendarGridViewAdapter() {

      @Override
      public View getView(int day, boolean isCurrentMonth, View convertView) {
        // Standard view holder reuse: inflate and tag once, otherwise read the tag back.
        CalendarItemHolder holder;
        if (convertView == null) {
          convertView = View
              .inflate(EatHistoryActivity.this, R.layout.activity_attendance_calendar_day, null);
          holder = new CalendarItemHolder(convertView);
          convertView.setTag(holder);
        } else {
          holder = (CalendarItemHolder) convertView.getTag();
        }

        holder.setText(String.valueOf(CalendarUtils.getDay(day)));

        if (day == mCurrentDateInt) {
          holder.setCurrentTip(true);
        } else {
          holder.setCurrentTip(false);
        }

        if (day == CalendarUtils.getTodayInt()) {
          holder.setTodayTip(true);
        } else {
          holder.setTodayTip(false);
        }

        holder.setIsCurrentMonth(isCurrentMonth);

        // A day marker is shown only when its month has DATA_STATUS_COMPLETE and the cache holds
        // true for that day; unknown or incomplete months show none.
        int month = CalendarUtils.normalizeToMonth(day);

        Integer status = mCalendarMonthDataStatus.get(month);
        if (status != null && status == DATA_STATUS_COMPLETE) {
          Boolean hasLeave = mCalendarCache.get(day);
          if (hasLeave != null && hasLeave) {
            holder.setLeaveTip(true);
          } else {
            holder.setLeaveTip(false);
          }
        } else {
          holder.setLeaveTip(false);
        }

        return convertView;
      }
    });

    mCalendarPager.setOnCalendarGridViewItemClickListener(
        new CalendarGridView.OnCalendarGridViewItemClickListener() {

      @Override
      public void onItemClick(int day, boolean isCurrentMonth, View view) {
        // Taps become a smooth navigation unless the calendar is disabled.
        if (!mDisableCalendar) {
          navToDate(day, true);
        }
      }
    });

    mCalendarPager.setOnCalendarPageChangeListener(
        new CalendarViewPager.OnCalendarPageChangeListener() {
      @Override
      public void onPageChange(int day) {
        // Skipped until the first month request, so the initial collapsed translation set below is
        // kept.
        if (mIsNotFirstRequest) {
          mCalendarPager.setTranslationY(0);
        }
        onCurrentPageChange(day);
      }
    });

    // The grid is taken as six rows, so a 600 px calendar gives 100 px per row; this row height
    // drives every collapse offset below.
    mCalendarHeight = mCalendarPager.getLayoutParams().height;
    mCalendarLineHeight = mCalendarHeight / 6;
    mAttendanceDetailMariginTop =
        ((ViewGroup.MarginLayoutParams) mAttendanceDetail.getLayoutParams()).topMargin;

    // Removes itself on the first global layout and does nothing else.
    mFirstOnGlobalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
      @Override
      public void onGlobalLayout() {
        if (mFirstOnGlobalLayoutListener != null) {
          getWindow().getDecorView().getViewTreeObserver().
              removeGlobalOnLayoutListener(mFirstOnGlobalLayoutListener);
          mFirstOnGlobalLayoutListener = null;
        }
      }
    };
    getWindow().getDecorView().getViewTreeObserver().
        addOnGlobalLayoutListener(mFirstOnGlobalLayoutListener);

    // Finds today's row in its month grid; shifting the pager up by row times row height leaves
    // that row visible when collapsed, for example row 3 at 100 px gives -300.
    Point pos = CalendarGridView.getDayPosition(mInitDateInt, mInitDateInt);
    if (pos != null) {
      mCurrentDayLine = pos.y;
    } else {
      mCurrentDayLine = 0;
    }

    mCalendarPager
        .setTranslationY(-mCalendarLineHeight * mCurrentDayLine);
    // Once the page listener is set, so that yesterday on the month before (from the 1st) is
    // selected when its page shows.
    if (yestoday == 1) {
      // If yesterday falls in the previous month, navToDate turns the page and the page change
      // listener set above selects yesterday once it shows.
      navToDate(CalendarUtils.addDays(mInitDateInt, -1), true);
    }
  }

  private void cancelAllAnimator() {
    if (mDetailAnimator != null) {
      mDetailAnimator.cancel();
    }
    if (mCalendarAnimator != null) {
      mCalendarAnimator.cancel();
    }
  }

  /**
   * Touch event vertical scroll.
   */
  private void touchScroll(float dY) {
    // A new drag stops any snap in progress so the two do not fight over the translation.
    cancelAllAnimator();

    float detaiTranslationY = mAttendanceDetail.getTranslationY();
    float afterDetailY = detaiTranslationY + dY;

    // The detail view stays within 0 and calendar height minus its top margin, for example 0 to
    // 500 with a 600 px calendar and 100 px margin.
    if (afterDetailY < 0) {
      afterDetailY = 0;
    } else if (afterDetailY > mCalendarHeight - mAttendanceDetailMariginTop) {
      afterDetailY = mCalendarHeight - mAttendanceDetailMariginTop;
    }

    mAttendanceDetail.setTranslationY(afterDetailY);

    float calendarTranslationY = mCalendarPager.getTranslationY();
    float afterCalendarTranslationY = calendarTranslationY + dY;

    // The pager moves by the same delta but is held between minus the selected row offset and 0,
    // so dragging down expands it until it is fully shown.
    if (afterCalendarTranslationY < -mCalendarLineHeight * mCurrentDayLine) {
      afterCalendarTranslationY = -mCalendarLineHeight * mCurrentDayLine;
    } else if (afterCalendarTranslationY > 0) {
      afterCalendarTranslationY = 0;
    }

    mCalendarPager.setTranslationY(afterCalendarTranslationY);
    checkDisableCanlender();
  }

  /**
   * The 0 to 1 animator serves only as a per-frame tick; CalendarAnimator ignores the animated
   * value, moves the view itself and cancels the animator on reaching its end value.
   */
  private ValueAnimator startAnimator(CalendarAnimator animator) {
    ValueAnimator valueAnimator = ValueAnimator.ofFloat(0, 1);
    valueAnimator.addUpdateListener(animator);
    valueAnimator.setDuration(1000000);
    valueAnimator.start();
    return valueAnimator;
  }

  /**
   * With a 500 px range, a detail translation of 260 snaps open and 250 snaps closed.
   */
  private void touchScrollEnd() {
    cancelAllAnimator();

    // Snaps open when the detail is past half its range, otherwise snaps closed to the current
    // row. mDetailAnimator drives the detail view and mCalendarAnimator drives the pager.
    if (mAttendanceDetail.getTranslationY() >
        (mCalendarHeight - mAttendanceDetailMariginTop) / 2) {
      mDetailAnimator = startAnimator(new CalendarAnimator(mAttendanceDetail, true, 0,
          mCalendarHeight - mAttendanceDetailMariginTop));
      mCalendarAnimator = startAnimator(new CalendarAnimator(mCalendarPager, true, 0, 0));
    } else {
      mDetailAnimator = startAnimator(new CalendarAnimator(mAttendanceDetail, false, 0, 0));
      mCalendarAnimator = startAnimator(new CalendarAnimator(mCalendarPager, false, 0,
          -mCurrentDayLine * mCalendarLineHeight));
    }
  }


  private void touchFling(float velocity) {
    cancelAllAnimator();
    // Converts pixels per second into a starting step per update, for example 3000 px/s gives 48;
    // a positive (downward) velocity opens and zero or negative closes.
    float speed = 16 * velocity / 1000;
    if (speed > 0) {
      mDetailAnimator = startAnimator(new CalendarAnimator(mAttendanceDetail, true, speed,
          mCalendarHeight - mAttendanceDetailMariginTop));
      mCalendarAnimator = startAnimator(new CalendarAnimator(mCalendarPager, true, speed, 0));
    } else {
      mDetailAnimator = startAnimator(new CalendarAnimator(mAttendanceDetail, false, speed, 0));
      mCalendarAnimator = startAnimator(new CalendarAnimator(mCalendarPager, false, speed,
          -mCurrentDayLine * mCalendarLineHeight));
    }
  }

  /**
   * Each update first grows the step by ACC and then moves the view by the step toward the end
   * value, so motion speeds up until it clamps to the end and stops.
   */
  private class CalendarAnimator implements ValueAnimator.AnimatorUpdateListener {

    private float mEndValue;

    private boolean mDirection;

    private float mStartSpeed;

    private View mView;

    /**
     * ACC.
     */
    private static final float ACC = 1;

    /**
     * Speed is stored as a magnitude because direction already carries the sign; a view already
     * past the end value is put on it, so the tick never moves it the wrong way.
     */
    public CalendarAnimator(View view, boolean direction, float startSpeed, float endValue) {
      this.mView = view;
      this.mDirection = direction;
      this.mStartSpeed = Math.abs(startSpeed);
      this.mEndValue = endValue;

      if (mView != null) {
        if (mDirection) {
          if (mView.getTranslationY() > mEndValue) {
            mView.setTranslationY(mEndValue);
          }
        } else {
          if (mView.getTranslationY() < mEndValue) {
            mView.setTranslationY(mEndValue);
          }
        }
      }
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
      if (mView != null) {
        boolean isFinish = false;
        // From a start speed of 0 the steps are 1, 2, 3 and so on, so after n updates the view has
        // moved n(n+1)/2 px; 300 px is covered in 24 updates.
        mStartSpeed += ACC;
        float nextY = mView.getTranslationY();
        if (mDirection) {
          nextY = nextY + mStartSpeed;
          if (nextY >= mEndValue) {
            nextY = mEndValue;
            isFinish = true;
          } else {
            isFinish = false;
          }
        } else {
          nextY = nextY - mStartSpeed;
          if (nextY <= mEndValue) {
            nextY = mEndValue;
            isFinish = true;
          } else {
            isFinish = false;
          }
        }
        mView.setTranslationY(nextY);
        if (isFinish) {
          // Cancelling ends the ticks once the end value is hit.
          animation.cancel();
        }
        checkDisableCanlender();
      }
    }
  }

  /**
   * Classifies a gesture once it passes the touch slop and returns true only for a vertical one,
   * so the container claims vertical drags and leaves the rest to its children.
   */
  private class OnInterruptTouchListener implements View.OnTouchListener {

    private static final int TOUCH_STATUS_UNKNOW = 0;

    private static final int TOUCH_STATUS_SCROLL_V = 1;

    private static final int TOUCH_STATUS_SCROLL_H = 2;

    private int mTouchState = TOUCH_STATUS_UNKNOW;

    /**
     * The plain last position measures deltas for the gesture; the inner last position tracks the
     * finger while the inner list is left to scroll.
     */
    private float mLastX;

    private float mInnerLastX;

    private float mLastY;

    private float mInnerLastY;

    private final int TOUCH_THRESHOLD;

    private final int FLING_THRESHOLD;

    private final int FLING_MAX_VALUE;

    private VelocityTracker mVelocityTracker;

    public OnInterruptTouchListener(Context context) {
      ViewConfiguration.get(context);
      TOUCH_THRESHOLD = ViewConfiguration.getTouchSlop();
      // A release counts as a fling only at twice the platform minimum velocity.
      FLING_THRESHOLD = ViewConfiguration.getMinimumFlingVelocity() * 2;
      FLING_MAX_VALUE = ViewConfiguration.getMaximumFlingVelocity();
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
      int action = motionEvent.getAction();
      // Masking drops the pointer index bits so secondary pointer actions compare as their base
      // action.
      action = action & MotionEvent.ACTION_MASK;
      if (action == MotionEvent.ACTION_DOWN) {
        mTouchState = TOUCH_STATUS_UNKNOW;
        mLastX = motionEvent.getX();
        mLastY = motionEvent.getY();
        mInnerLastX = motionEvent.getX();
        mInnerLastY = motionEvent.getY();
        // Returning false on down lets the children receive the start of the gesture.
        return false;
      } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
        // Only vertical gestures end with a fling or a snap; without a tracker, meaning no
        // vertical move was recorded, velocity stays 0 and the views snap.
        float velocity = 0;
        if (mTouchState == TOUCH_STATUS_SCROLL_V) {
          if (mVelocityTracker != null) {
            mVelocityTracker.computeCurrentVelocity(1000, FLING_MAX_VALUE);
            int pointerId = motionEvent.getPointerId(0);
            velocity = mVelocityTracker.getYVelocity(pointerId);
          }
          if (Math.abs(velocity) >= FLING_THRESHOLD) {
            touchFling(velocity);
          } else {
            touchScrollEnd();
          }
        }

        // The tracker is recycled after every gesture end so the next vertical drag obtains a
        // fresh one.
        if (mVelocityTracker != null) {
          mVelocityTracker.recycle();
          mVelocityTracker = null;
        }
        return false;
      } else if (action == MotionEvent.ACTION_MOVE) {
        float transX = motionEvent.getX() - mLastX;
        float transY = motionEvent.getY() - mLastY;
        float transInnerY = motionEvent.getY() - mInnerLastY;

        // The integer cast compares whole pixels; with the detail at that position and the finger
        // not moving up, the event is passed on untouched.
        if ((int) mAttendanceDetail.getTranslationY() ==
            mCalendarHeight - mCalendarLineHeight && transInnerY >= 0) {
          return false;
        } else if (mAttendanceDetail.getTranslationY() <= 0 && (
            getInnerViewScrollY() > 0 || isInnerViewNeedScroll() ||
                (transInnerY <= 0 && getInnerViewScrollY() <= 0))) {
          mInnerLastX = motionEvent.getX();
          mInnerLastY = motionEvent.getY();
          return false;
        }

        if (mTouchState == TOUCH_STATUS_UNKNOW) {
          // Horizontal only when the x movement is more than twice the y movement: dx 20 with dy 9
          // counts as horizontal, dy 11 goes to the vertical check.
          if (Math.abs(transX) * 0.5 > Math.abs(transY)) {
            if (Math.abs(transX) >= TOUCH_THRESHOLD) {
              mTouchState = TOUCH_STATUS_SCROLL_H;
              mLastX = motionEvent.getX();
              mLastY = motionEvent.getY();
              return false;
            }
          } else {
            if (Math.abs(transY) >= TOUCH_THRESHOLD) {
              mTouchState = TOUCH_STATUS_SCROLL_V;
              mLastX = motionEvent.getX();
              mLastY = motionEvent.getY();
              return true;
            }
          }
        } else if (mTouchState == TOUCH_STATUS_SCROLL_V) {
          // The tracker is created lazily on the first vertical move, and each move scrolls by the
          // delta since the previous one.
          if (mVelocityTracker == null) {
            mVelocityTracker = VelocityTracker.obtain();
          }
          mVelocityTracker.addMovement(motionEvent);
          touchScroll(transY);
          mLastX = motionEvent.getX();
          mLastY = motionEvent.getY();
          return true;
        }
      }
      return false;
    }
  }

  /**
   * Nav to target day.
   */
  private void navToDate(int day, boolean smoothScroll) {
    // Selecting the day already shown does nothing.
    if (day == mCurrentDateInt) {
      return;
    }

    int position = CalendarViewPager.getPositionOfDate(day);

    // Within the shown page the day changes at once; otherwise the target is remembered and
    // onCurrentPageChange selects it after the page turns.
    if (position == mCalendarPager.getCurrentItem()) {
      int oldDay = mCurrentDateInt;
      mCurrentDateInt = day;
      onCurrentDayChange(mCurrentDateInt, oldDay);
    } else {
      mDayToSelectOnPageChange = day;
      mCalendarPager.setCurrentPage(position, smoothScroll);
    }
  }

  private void onCurrentPageChange(int day) {
    int tempCurrentDay = day;
    // The remembered day wins only when it lies in the month of the new page; it is then cleared
    // so later swipes select the page's own day.
    if (CalendarUtils.isSameMonth(mDayToSelectOnPageChange, day)) {
      tempCurrentDay = mDayToSelectOnPageChange;
    }

    mDayToSelectOnPageChange = 0;

    int oldDay = mCurrentDateInt;
    mCurrentDateInt = tempCurrentDay;
    onCurrentDayChange(mCurrentDateInt, oldDay);
  }

  BaseFragment mEatHistoryFragment;

  /**
   * Calendar current date change.
   */
  private void onCurrentDayChange(int day, int oldDay) {
    String year = String.valueOf(CalendarUtils.getYear(day));
    String month = String.valueOf(CalendarUtils.getMonth(day));
    String dayOfMonth = String.valueOf(CalendarUtils.getDay(day));
    // Parsed with the year, month and day pattern, the string gives local midnight of that day,
    // which becomes mTime in seconds.
    String date = year + "-" + month + "-" + dayOfMonth + "//";
    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-M-d");
    try {
      mTime = Integer.valueOf(String.valueOf(sdf.parse(date).getTime() / 1000));
      mEatHistoryFragment = EatHistoryFragment.newInstance(mTime);
      getSupportFragmentManager().beginTransaction().replace(R.id.content,
          mEatHistoryFragment).commit();
    } catch (ParseException e) {
      e.printStackTrace();
    }

    // Check if the day changed
    if (day != oldDay) {
      // Reset title
      if (month.length() == 1) {
        // Pads to two digits, for example 7 becomes 07.
        month = '0' + month;
      }
      if (dayOfMonth.length() == 1) {
        dayOfMonth = '0' + dayOfMonth;
      }

      setActionBarTitle(year + getString(R.string.year) + month +
          getString(R.string.month));

      // Both the old and new days are redrawn so the selection highlight moves.
      mCalendarPager.refreshDate(oldDay);
      mCalendarPager.refreshDate(day);

      // Reset current data line.
      Point pos = CalendarGridView.getDayPosition(day, day);
      if (pos != null) {
        mCurrentDayLine = pos.y;
      } else {
        mCurrentDayLine = 0;
      }

      // Staying in the month goes straight to day data; a new month first goes through the month
      // status check.
      if (CalendarUtils.isSameMonth(day, oldDay)) {
        loadCurrentDayData();
      } else {
        loadCurrentMonthData(false);
      }
    }
  }

  /**
   * Load current month data.
   */
  private void loadCurrentMonthData(boolean calendarChange) {
    // A missing or incomplete status, or a forced change, marks that a request was made; only a
    // complete month goes on to day data.
    int normalInt = CalendarUtils.normalizeToMonth(mCurrentDateInt);
    Integer status = mCalendarMonthDataStatus.get(normalInt);
    if (status == null || status != DATA_STATUS_COMPLETE || calendarChange) {
      mIsNotFirstRequest = true;
    } else {
      loadCurrentDayData();
    }
  }

  /**
   * Load current day data.
   */
  private void loadCurrentDayData() {
  }

  /**
   * Keep the calendar touchable.
   */
  private void checkDisableCanlender() {
    // Always passes false, leaving calendar taps and pager touches enabled.
    setDisableCanlendar(false);

  }

  private void setDisableCanlendar(boolean isDisable) {
    // Acts only on a real change, so repeated calls from every frame and move do nothing.
    if (mDisableCalendar != isDisable) {
      mDisableCalendar = isDisable;
      if (mDisableCalendar) {
        mCalendarPager.setTouchDisabled(true);
      } else {
        mCalendarPager.setTouchDisabled(false);
      }
    }
  }

  private ViewTreeObserver.OnGlobalLayoutListener mFirstOnGlobalLayoutListener;

  /**
   * True when the inner list is not showing its first item; no fragment counts as not needing a
   * scroll.
   */
  private boolean isInnerViewNeedScroll() {
    return mEatHistoryFragment == null ? false :
        (!((EatHistoryFragment) mEatHistoryFragment).isFirstItemVisible());
  }

  /**
   * Reads the scroll offset of the fragment's expandable list, giving 0 when there is no fragment
   * or no list.
   */
  private int getInnerViewScrollY() {
    return mEatHistoryFragment == null ? 0 :
        (((EatHistoryFragment) mEatHistoryFragment).getExpandableListView() != null ?
            (((EatHistoryFragment) mEatHistoryFragment).getExpandableListView().getScrollY()) : 0);
  }

  private void replaceFragment(){
  }
  private ProgressDialog progressDialog;
  private String name;

}
