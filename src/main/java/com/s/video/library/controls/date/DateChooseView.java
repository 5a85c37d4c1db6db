/*
 * Shows three linked wheels (month, day and year) for picking a date bounded by age limits. The
 * latest allowed date is minAge years before today, less one day, and years go back to maxAge
 * years before today. init builds the year and day lists from the current clock, attaches the
 * three selection listeners and positions the wheels. Each listener updates selectYear,
 * selectMonth or selectDay and re-pins the month or year when the pair would pass the limit. It
 * rebuilds the day list when its length changes and reports the date to the optional change
 * listener. init uses the wheels found in onFinishInflate, so it must run after inflation.
 */
package com.s.video.library.controls.date;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import com.s.video.library.R;
import com.s.video.library.utils.Tools;
import com.s.video.library.utils.UIHelper;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

public class DateChooseView extends RelativeLayout {
	
	private Context     mContext;
	
	private View contentView;
	
	private WheelView mMonthView;
	private WheelView mDayView;
	private WheelView mYearView;

	private String monthName;

	private List<String> dayList = new ArrayList<>();
	private List monthlist = new ArrayList();
	private List<String> yearList = new ArrayList<>();

	private int init_day;
	private int init_month;
	private int init_year;
	
	private long minTimeMillis;
	private long maxTimeMillis;
	
	private int minAge;
	private int maxAge;
	
	private int selectYear;
	private int selectMonth;
	private int selectDay;
	private int selectDaySize;
	
	private int minMonth;
	private int minDay;
	private int minYear;
	
	/**
	 * This takes effect only if called after inflation, since initView overwrites both ages from
	 * resources, and before init, which reads them.
	 */
	public void setMaxAge(int maxAge) {
		this.maxAge = maxAge;
	}
	
	public void setMinAge(int minAge) {
		this.minAge = minAge;
	}
	
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		contentView = LayoutInflater.from(mContext).inflate(R.layout.date_choose_view, this);
		initView(contentView);
	}
	
	public DateChooseView(Context context) {
		super(context);
	}

	public DateChooseView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
	}

	public DateChooseView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		mContext = context;
	}

	private void setWheelStyle(WheelView wheelView) {
		wheelView.setDividerColor(getResources().getColor(R.color.colorPrimary));
		wheelView.setDividerWidth(Tools.dip2px(1));
		wheelView.setItemsVisibleCount(5);
		wheelView.setTextColorCenter(getResources().getColor(R.color.colorPrimary));
		wheelView.setTextColorOut(getResources().getColor(R.color.color9b9b9b));
		wheelView.setTextSize(18);
		wheelView.setLineSpacingMultiplier(3);
		wheelView.setAlphaGradient(true);
	}
	
	/**
	 * Refills the day list with 1..selectDaySize and swaps in a new adapter. If the kept day no
	 * longer fits, it moves to the last day; for example, day 31 in a 30-day month becomes index
	 * 29 and selectDay 30.
	 */
	private void updateDayiew() {
		dayList.clear();
        for (int i = 1; i <= selectDaySize; i++) {
            dayList.add(""+ i);
        }
        mDayView.setAdapter(new ArrayWheelAdapter(dayList));
        if (dayList.size() > 0 && selectDay > dayList.size()) {
        	mDayView.setCurrentItem(dayList.size() - 1);
        	selectDay = Integer.parseInt(dayList.get(dayList.size() - 1));
        }else if (selectDay > 0) {
        	mDayView.setCurrentItem(selectDay - 1);
        }
	}

	/**
	 * Takes one-based selectMonth; in the limit year and month the count is cut to minDay, so
	 * later days cannot be picked.
	 */
	private int getDayFromYearAndMonth() {
		
		if (selectYear == minYear && selectMonth == minMonth) {
			selectDaySize = minDay;
		}else {
			Calendar calendar = Calendar.getInstance();
			// Calendar months are zero-based, so the one-based month here names the following
			// month, and day 0 rolls back to its predecessor's last day; for example, month 2 in a
			// non-leap year lands on February 28 and yields 28.
			calendar.set(selectYear, selectMonth, 0);//后一个月的第一天，减一天，就是当前月的最后一天
			selectDaySize = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
		}
		return selectDaySize;
	}
	
	/**
	 * This is true unless the year is the limit year and the month lies past the limit month. The
	 * day is not checked here; getDayFromYearAndMonth caps it instead.
	 */
	private boolean isInAgeRang() {
		if (selectYear == minYear) {
			if (selectMonth <= minMonth) {
				return true;
			}else {
				return false;
			}
		}else {
			return true;
		}
	}
	
	/**
	 * Month wheel loops around; day and year wheels stop at their ends. Both ages start from
	 * integer resources.
	 */
	private void initView(View view) {
		mMonthView = view.findViewById(R.id.date_choose_month_view);
		mMonthView.setCyclic(true);
		
		mDayView = view.findViewById(R.id.date_choose_day_view);
		mDayView.setCyclic(false);
		
		mYearView = view.findViewById(R.id.date_choose_year_view);
		mYearView.setCyclic(false);
		
		minAge = UIHelper.getInteger(R.integer.min_age);
		maxAge = UIHelper.getInteger(R.integer.max_age);
	}

	private OnDateChangedListener mOnDateChangeListener;

	/**
	 * 得到年
	 * */
	public int getYear() {
		return selectYear;
	}

	/**
	 * 得到月
	 * */
	public int getMonth() {
		return selectMonth;
	}

	/**
	 * 得到天
	 * */
	public int getDayOfMonth() {
		return selectDay;
	}

	public void init(int year, int month, int day) {
		init(year, month, day, null);
	}
	
	public interface OnDateChangedListener{
        public void onDateChanged(int year, int month, int day);
    }
	
	public void setmOnDateChangeListener(OnDateChangedListener onDateChangeListener) {
		this.mOnDateChangeListener = onDateChangeListener;
	}
	
	/**
	 * Expects a zero-based month, as Calendar uses, while getMonth returns it one-based.
	 */
	public void init(int year, int monthOfYear, int dayOfMonth, OnDateChangedListener onDateChangeListener) {
		
		this.mOnDateChangeListener = onDateChangeListener;
		
		/* 得到当前的时间 */
		Calendar c = Calendar.getInstance();
		c = Calendar.getInstance();
		
		c.add(Calendar.YEAR, -minAge);
		// One day is taken off, so the initial values fall on the day before the date minAge years
		// ago.
		c.setTimeInMillis(c.getTime().getTime() - 24 * 60 * 60 * 1000);
		init_year = c.get(Calendar.YEAR);
		init_month = c.get(Calendar.MONTH) + 1;
		init_day = c.get(Calendar.DAY_OF_MONTH);
	
		c = Calendar.getInstance();
		c.add(Calendar.YEAR, -minAge);
		minTimeMillis = c.getTime().getTime() - 1 * 24 * 60 * 60 * 1000;
		
		monthName = mContext.getResources().getString(R.string.date_choose_string_month);
		String[] months = monthName.split(",");
		monthlist.addAll(Arrays.asList(months));
		
		c = Calendar.getInstance();
		c.add(Calendar.YEAR, -minAge);
		minMonth = c.get(Calendar.MONTH) + 1;
		minYear = c.get(Calendar.YEAR);
		// The limit date is minAge years before today, one day earlier in the month; on the first
		// of a month the subtraction gives 0, so it is clamped to 1.
		minDay = c.get(Calendar.DAY_OF_MONTH) - 1;
		if (minDay < 1) {
			minDay = 1;
		}
		
		c = Calendar.getInstance();
		c.add(Calendar.YEAR, -maxAge);
		int maxYear = c.get(Calendar.YEAR);
		// Years run oldest first up to the limit year, inclusive; for example, minAge 18 and
		// maxAge 60 give 43 entries.
		for (int i = maxYear; i <= minYear; i++) {
			yearList.add("" + i);
		}

		selectMonth = monthOfYear + 1;
		selectYear = year;
		selectDay = dayOfMonth;
		getDayFromYearAndMonth();
        for (int i = 1; i <= selectDaySize; i++) {
            dayList.add(""+ i);
        }
        
		mMonthView.setOnItemSelectedListener(new OnItemSelectedListener() {
			@Override
			public void onItemSelected(int index) {
				selectMonth = index + 1;
				
				// Out of range means the limit year with a month past minMonth. The next-to-last
				// entry is the year before the limit, where every month is allowed.
				if (!isInAgeRang()) {//不能为该月份，定位到最大的一个月份上
					mYearView.setCurrentItem(yearList.size() - 2);//最大时间的年份包含该时间，直接选择将Item定位到yearList.size() - 2
					selectYear = Integer.parseInt(yearList.get(yearList.size() - 2));
				}
				
				getDayFromYearAndMonth();
		        // The day list is rebuilt only when its length changes, so the day position is
		        // otherwise kept.
		        if (selectDaySize != dayList.size()) {
		        	updateDayiew();
                }
				
				if (mOnDateChangeListener != null) {
					mOnDateChangeListener.onDateChanged(selectYear, selectMonth, selectDay);
				}
			}
		});
		
		mYearView.setOnItemSelectedListener(new OnItemSelectedListener() {
			
			@Override
			public void onItemSelected(int index) {
				selectYear = Integer.parseInt(yearList.get(index));
				
				// The limit year with a later month is pulled back to minMonth; the wheel index is
				// zero-based, hence the minus one.
				if (!isInAgeRang()) {//保护的年份内没有这个月，定位在最小年份的那个月上
					mMonthView.setCurrentItem(minMonth - 1);
					selectMonth = minMonth;
				}
				
				getDayFromYearAndMonth();
		        if (selectDaySize != dayList.size()) {
		        	updateDayiew();
                }
				
				if (mOnDateChangeListener != null) {
					mOnDateChangeListener.onDateChanged(selectYear, selectMonth, selectDay);
				}
			}
		});
		
		mDayView.setOnItemSelectedListener(new OnItemSelectedListener() {
			@Override
			public void onItemSelected(int index) {
				selectDay = Integer.parseInt(dayList.get(index));
				if (mOnDateChangeListener != null) {
					mOnDateChangeListener.onDateChanged(selectYear, selectMonth, selectDay);
				}
			}
		});
		// Sets the day wheel's SCALE_CONTENT field to 1.0 through reflection, if its class
		// declares it, and redraws; any exception is swallowed.
		try {
			Field field   = mDayView.getClass().getDeclaredField("SCALE_CONTENT");
			field.setAccessible(true);
			field.set(mDayView, 1.0F);
			mDayView.invalidate();
		} catch (Exception e) {
		}
		
		setWheelStyle(mMonthView);
		setWheelStyle(mYearView);
		setWheelStyle(mDayView);
		
		// Adapters are set after listeners and styling; the month list holds the comma-separated
		// names from the string resource.
		mMonthView.setAdapter(new ArrayWheelAdapter(monthlist));
		mYearView.setAdapter(new ArrayWheelAdapter(yearList));
		mDayView.setAdapter(new ArrayWheelAdapter(dayList));
		
		// Month index is the zero-based argument; day index is dayOfMonth minus one.
		mMonthView.setCurrentItem(monthOfYear);
		mDayView.setCurrentItem(dayOfMonth - 1);
		
		// The year wheel is positioned by matching the year text; a year outside the list leaves
		// the wheel where it was.
		for(int i = 0; i < yearList.size(); i++) {
            if(yearList.get(i).equals((year + ""))) {
                mYearView.setCurrentItem(i);
            }
        }
	}
}
