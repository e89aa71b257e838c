/*
 * Draws a horizontal time ruler for a day's recorded ranges, where hour labels and green blocks
 * scroll under a fixed blue pointer at the centre at 3 pixels per minute (180 per hour). A single
 * offset field, zero or negative, holds how far the ruler is shifted. Playback time callbacks from
 * NativeVideo set it while the user is not dragging, and touch drags set it otherwise. setDateList
 * and then rebuildLabels must run before a draw shows any labels. On release the time under the
 * pointer goes to an OnTimeSelectedListener, and a two-second timer keeps playback updates off the
 * ruler meanwhile.
 */
package com.obnorel.chere.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Interpolator;
import android.widget.Scroller;

import com.obnorel.chere.model.DateRange;
import com.obnorel.chere.service.NativeVideo;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

@SuppressLint("DrawAllocation")
public class CursorView extends View implements NativeVideo.PlaybackTimeListener {
	/**
	 * Static, so it is shared by every instance, as setScale shows.
	 */
	private static int scale = 7;
	private static DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
	
	//滚轮的动画类
	private static final Interpolator scrollInterpolator = new Interpolator() {
		// Eases out: f(t) = (t-1)^5 + 1 gives 0 at t=0 and 1 at t=1, but already 0.96875 at t=0.5,
		// so the motion slows sharply near the end.
		public float getInterpolation(float t) {
			t -= 1.0f;
			return t * t * t * t * t + 1;
		}
	};
	
	private String logTag = "CursorView";
	/**
	 * The offset at ACTION_DOWN; each move adds the finger's travel since then to it.
	 */
	private float touchStartOffset = 0.0f;
	/**
	 * Ruler shift in pixels: 0 puts midnight on the pointer and later times are negative, at 3
	 * pixels per minute, so -271 means 01:30:20.
	 */
	private float offset = 0.0f;
	private Point touchDownPoint = new Point();
	private boolean interactive = true;
	private Paint gridPaint = new Paint();
	private Paint linePaint = new Paint();
	private Point labelPoint = new Point();
	

	private List<String> hourLabels = new ArrayList<String>(); // 时间刻度标签
	private List<DateRange> dateList;  //时间段列表
	private int hoursVisible = 0;
	
	private long firstTime; 
	private Scroller scroller = null; // 滚轮
	/**
	 * Offset at the last reported selection; a release within 3 pixels of it is not reported
	 * again.
	 */
	private float lastSnapOffset = 0.0f;
	private OnTimeSelectedListener scrollListener;
	/**
	 * True from the first touch until cancel, or until the Timer thread clears it two seconds
	 * after release; volatile because that thread writes it while the UI thread reads it.
	 */
	private volatile boolean scrolling = false;
	private Handler handler = new Handler();
	private Timer scrollTimer = null;
	private Point scratchPoint  = new Point();

	/**
	 * Start instant of the range under the pointer, set in onDraw; ACTION_UP reads only its year,
	 * month and day.
	 */
	private long currentTimeMillis; // 当前选中时间段的日期毫秒数
	
	public CursorView(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		gridPaint.setColor(Color.GRAY);
		gridPaint.setStrokeWidth(2);
		gridPaint.setTextSize(24);
		
		linePaint.setColor(Color.BLUE);
		linePaint.setStrokeWidth(2);
		linePaint.setAntiAlias(true);
		linePaint.setTextSize(20);
		scroller = new Scroller(context, scrollInterpolator);
		
		NativeVideo.setOnUpdatePbTime(this);
	}
	
	/**
	 * Draws a 10 pixel tick rising from the ruler baseline, which sits one third of the height
	 * above the bottom.
	 */
	private void drawTick(Canvas canvas, int x, int y, float scale, Paint paint) {
		paint.setColor(Color.LTGRAY);
		canvas.drawLine(x/scale, y-y/3.0f, x/scale, y-y/3.0f-10, paint);
	}
	
	/**
	 * Measures in minutes from midnight at 3 pixels each, counted from the centre; the canvas is
	 * already shifted by offset, so a block at the current time lands under the pointer.
	 */
	private void drawBlock(Canvas canvas, int startMinute, int duration, Paint paint) {
		int h = this.getHeight();
		int w = this.getWidth();
		
		int offsetLength = 3;
		paint.setColor(Color.GREEN);
		canvas.drawRect(w/2+startMinute*offsetLength, 
				h-h/3.0f, 
				w/2+startMinute*offsetLength+duration*offsetLength, 
				h, 
				paint);
	}
	
	
	/**
	 * 将时间段的开始和结束时间的小时刻度生成，如1:00, 2:00 ...
	 */
	public int appendHourLabels(int start, int end, List<String> labels) {
		// Always adds to the hourLabels field, for the hours after start up to end, wrapping past
		// midnight: 22 to 2 adds 23:00, 00:00, 01:00, 02:00; -1 to 3 adds 00:00 through 03:00;
		// equal hours add nothing. Returns end, which becomes the next call's start.
		if (start!=end) {
			if (start>end) {
				for (int i=1;i<=23-start;i++) {
					int s = start+i;
					hourLabels.add((s<10?"0"+s:s)+":00");
				}
				for (int i=0;i<=end;i++) {
					int s = i;
					hourLabels.add((s<10?"0"+s:s)+":00");
				}
			} else {
				for (int i=1;i<=end-start;i++) {
					int s = start+i;
					hourLabels.add((s<10?"0"+s:s)+":00");
				}
			}
		} else {
			end = start;
		}
		return end;
	}
	
	/**
	 * 补成2位
	 */
	public String twoDigits(int n) { 
		return n>9 ? ""+n : "0"+n;
	}
	
	/**
	 * 重新生成时间刻度标签
	 */
	public void rebuildLabels() {
		// Starting from -1 makes the first label 00:00, which matches offset 0. Each range's start
		// hour extends the labels up to it, and the last range's end hour closes them. If that
		// hour is already labelled, the next hour is added so the last range still spans a label,
		// e.g. one range 08:10 to 08:50 yields 00:00 through 09:00.
		hourLabels.clear();
		if (dateList != null && dateList.size()!=0) {
			int last = -1;
			for (int i=0;i<dateList.size();i++) {
				last = appendHourLabels(last, dateList.get(i).start.getHours(), hourLabels);
			}
			int endHour = dateList.get(dateList.size()-1).end.getHours();
			Log.v(logTag, "hour"+last+" h:"+endHour);
			if (last != endHour) {
				appendHourLabels(last, endHour, hourLabels);
			} else {
				int s = last+1;
				hourLabels.add((s<10?"0"+s:s)+":00");
			}
		}
		
		if (dateList != null && dateList.size() > 0) {
			firstTime = dateList.get(0).start.getTime(); // TODO, 确认dateList是按时间从小到大排列的 
		} 
	}
	
	@Override
	public void onPlaybackTimeUpdate(final long time) {
		// While dragging, and for two seconds after release, playback cannot move the ruler under
		// the finger.
		if (!scrolling) {
			updateTimeOffset(time/1000);
			// The redraw goes through the handler, which is bound to the looper of the thread that
			// built the view.
			handler.postAtTime(new Runnable(){
				@Override
				public void run() {
					invalidate();
				}
				
			}, 10);
		}
	}

	/**
	 * 计算关联到当前指针时间度对应的偏移量，使时间指向中间
	 */
	public void updateTimeOffset(long time) {
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(time);
		Date date = c.getTime();
		// 3 pixels per minute plus 0.05 per second, e.g. 01:30:20 gives -(180 + 90) - 1 = -271.
		offset = -(( date.getHours() * 60 * 3 + date.getMinutes() * 3 ) + (date.getSeconds() * 0.05f)); 
	}
	
	@Override
	public void computeScroll() {
		// Moves the view's own scroll position while the scroller runs and keeps asking for frames
		// until it finishes; the ruler itself moves by offset, not by scroll.
		if (!scroller.isFinished()) {  
			if (scroller.computeScrollOffset()) {
				int oldX = getScrollX();  
				int oldY = getScrollY();  
			    int x = scroller.getCurrX();  
			    int y = scroller.getCurrY();  
			      
			    if (oldX != x || oldY != y) {  
			        scrollTo(x, y);  
			    }  
    			postInvalidate();
			}
		}
	}
	
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		int h = this.getHeight();
		int w = this.getWidth();
		linePaint.setColor(Color.LTGRAY);
		linePaint.setTextSize(25);

		canvas.save();
		// Everything until restore is drawn in ruler coordinates shifted by offset; the date text
		// and pointer come after it and stay fixed.
		canvas.translate(offset, 0.0f);
		int xx = w / 2;
		linePaint.setTextSize(20);
		int maxSelected = 0;
		if (dateList != null && dateList.size()!=0) {
			for (int i=0;i<dateList.size();i++) {
				// Minutes since midnight of the range's start and end, both taken from the same
				// day's clock.
				int blockStart = (dateList.get(i).start.getHours()*60+dateList.get(i).start.getMinutes());
				int blockEnd = (dateList.get(i).end.getHours()*60)+(dateList.get(i).end.getMinutes());
				int blockDuration = blockEnd-blockStart;
				
				// Empty or reversed ranges are skipped. blockEnd*180/60 is the end in pixels at 3
				// per minute, and the pointer sits at ruler x = -offset, so a block is culled when
				// it ends left of the screen's left edge or starts more than a width right of the
				// pointer.
				if (blockDuration<1) {
					continue;
				} else if ((-offset-w/2)>(blockEnd*(60*3))/60 || (-offset+w)<(blockStart*(60*3))/60) {//不画不可见的块
					continue;
				} else if ((blockStart*(60*3))/60<=-offset && -offset<(blockEnd*(60*3))/60) { //表示刚好在指针上的区块
					// The block containing the pointer becomes the selected one; if none does,
					// range 0 is used.
					maxSelected = i;
				}
				
				//draw time block
				drawBlock(canvas, blockStart, blockDuration, linePaint);
			}

			for (int i = 0; i < hourLabels.size(); i++) {
				drawTick(canvas, xx+i*(60*3), h, 1, linePaint);
				canvas.drawText(hourLabels.get(i), xx + i * (60*3) - 25, h - h / 3.0f-20, linePaint);
			}
			// Baseline runs from the first label to the last.
			canvas.drawLine(w / 2, h - h / 3.0f, w / 2 + (hourLabels.size() - 1) * (60*3), h - h / 3.0f, linePaint);
			canvas.restore();
			
			Date d = dateList.get(maxSelected).start;
			Calendar c = Calendar.getInstance();
			c.setTime(d);
			int y = c.get(Calendar.YEAR);
			int m = c.get(Calendar.MONTH) + 1;
			int dd = c.get(Calendar.DATE);
			// Time under the pointer, the inverse of updateTimeOffset: offset -271 gives hour
			// 271/180 = 1, minute 91*60/180 = 30 and second 91*20 % 60 = 20. The date comes from
			// the selected range's start.
			int hour = Math.abs((int)(-offset/(float)(60*3)));
			int min = Math.abs((int) (-offset%(float)(60*3))*60/(60*3));
			int sec = Math.abs((int) ((-offset%(float)(60*3))*60*60/(float)(60*3)%60));
			canvas.drawText(y+"-"+twoDigits(m)+"-"+twoDigits(dd)+" " +
					""+twoDigits(hour)+":"+twoDigits(min)+":"+twoDigits(sec), w/2-135, 35,
					linePaint);
			
			currentTimeMillis = c.getTimeInMillis();
			linePaint.setColor(Color.BLUE);
			canvas.drawLine(w/2, 0, w/2, h - 1, linePaint);
		}
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		// Number of whole hours that fit across the width.
		hoursVisible = (right - left ) / (60*3);

	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		boolean handled = false;
		if (!interactive) {
			handled = super.onTouchEvent(event);
		} else {
			scrolling = true;
			
			Log.v(logTag, "onTouchEvent:"+event.getAction());
			if (event.getAction() == MotionEvent.ACTION_MOVE) {
				int newOffset = (int) (touchStartOffset + (event.getX() - touchDownPoint.x));
				
				// Hour index the new offset would point at; the offset follows the finger only
				// while that index is within the labels.
				int index = -newOffset/(60*3);
				
				if (index <= hourLabels.size() && index >= 0) {
					offset = touchStartOffset + (event.getX() - touchDownPoint.x);
				}
				
				// Clamps to midnight on the left and to the last label on the right; the left
				// clamp returns before invalidate.
				if (newOffset > 0) {
					offset = 0;
					return true;
				} else if ((hourLabels.size()-1)*(60*3) < -newOffset) {
					offset = -(hourLabels.size()-1)*(60*3);
				}
				invalidate();
			} else if (event.getAction() == MotionEvent.ACTION_DOWN) {
				// A new drag keeps the last release's timer from ending it.
				if (scrollTimer != null) {
					scrollTimer.cancel();
				}
				touchDownPoint.x = (int) event.getX();
				touchDownPoint.y = (int) event.getY();
				touchStartOffset = offset;
				
				labelPoint.x = (int) event.getX();
				labelPoint.y = (int) event.getY()-10;
				
				if (scroller!=null && !scroller.isFinished()) {
					scroller.abortAnimation();
				}
				invalidate();
			} else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
				// A drag taken over by a parent lets playback move the ruler again.
				scrolling = false;
			} else if (event.getAction() == MotionEvent.ACTION_UP) {
				invalidate();
				Calendar c = Calendar.getInstance();
				c.setTimeInMillis(currentTimeMillis);
				 
			   int year = c.get(Calendar.YEAR);
			   int month = c.get(Calendar.MONTH)+1;
			   int day = c.get(Calendar.DATE);
			   // Hour and minute under the pointer, wrapped to 24 hours, so offset -271 gives 1
			   // and 30; the date comes from currentTimeMillis as it was last drawn.
			   int h = (int)(-offset/(float)(60*3))%24;
			   int m = ((int)-offset%(60*3))*60/(60*3);
			   // Reports only after a move of more than 3 pixels since the last report, or when
			   // back at midnight; lastSnapOffset changes only when a listener is set.
			   if ((Math.abs(lastSnapOffset-offset)>3.0f) || offset==0) {
				   if (scrollListener!=null) {
					   scrollListener.onTimeSelected(year, month, day, h, m);
					   lastSnapOffset = offset;
				   }
			   }
			   
			   //用来避免滚轮时间回调影响进度滚动的问题
			   final Timer timer = new Timer();
			   scrollTimer = timer;
			   // Each release gets a new Timer, and after 2000 ms scrolling clears so playback
			   // moves the ruler again.
			   timer.schedule(new TimerTask() {

					@Override
					public void run() {
						// Runs on the Timer's own thread, not the UI thread, and ends it.
						scrolling = false;
						timer.cancel();
					}
			    	   
			   }, 2000);
			}
			handled = true;
		}
		return handled;
	}


	/**
	 * Does not rebuild the labels; rebuildLabels has to follow.
	 */
	public void setDateList(List<DateRange> d) {
		this.dateList = d;
	}
	
	/**
	 * 刻度尺滚动监听回调
	 */
	public static interface OnTimeSelectedListener {
		public void onTimeSelected(int year, int month, int day, int hour, int min);
	}

	/**
	 * 设置滚轮滚动时时间变化事件
	 */
	public void setOnScrollBarChange(OnTimeSelectedListener listener) {
		this.scrollListener = listener;
	}
	
	/**
	 * @param scale the scale value, default is 7
	 */
	public void setScale(int scale) {
		// Writes the static field, so every CursorView sees the new value.
		CursorView.scale = scale;
	}
	
}
