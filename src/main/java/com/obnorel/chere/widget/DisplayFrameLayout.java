/*
 * Arranges sixteen DisplayView cells in a square grid of 1, 4, 9 or 16 visible cells below a
 * 2-pixel bar, and lets the user select, drag, swap and full-screen them by touch. onTouchEvent
 * passes events to a GestureDetector. Its listener selects the cell under the finger on down,
 * drags it on scroll while tinting the bar, and toggles full screen on double tap. When the finger
 * lifts after a drag, switchView snaps the cell into a slot, keeping mIndex (slot to view) and
 * each view's tag (view to slot) in step. The first onLayout builds the grid, and NativeVideo
 * calls onRender to redraw a cell.
 */
package com.obnorel.chere.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Display;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import com.obnorel.chere.service.NativeVideo;
import com.obnorel.chere.service.aidl.IDeviceManager;

public class DisplayFrameLayout extends ViewGroup implements NativeVideo.OnRender
{
	
	private static String TAG="DisplayFrameLayout";
	/**
	 * Pixels trimmed from the right and bottom of each cell frame by setViewLayout, leaving a gap
	 * between neighbours.
	 */
	private static int mBorderPadding=2;
	private int mLayoutWidth;
	private int mLayoutHeight;
    /**
     * Height of the top bar; setViewLayout pushes every cell down by it, and onLayout subtracts it
     * from the height shared among rows.
     */
    private static final int mDeleteViewHeight = 2;
	private ImageView mDeleteView;
	
	private static int MAX=16;
	private static int DEFAULT_VIEW=16;
	/**
	 * Number of visible cells. setMode only stores 1, 4, 9 or 16, so its square root is a whole
	 * column count.
	 */
	private int mType=DEFAULT_VIEW;
	private DisplayView[] mView=new DisplayView[MAX];

	/**
	 * The Point methods declare void, so they are plain methods, not constructors; new Point()
	 * leaves x and y at 0, and setPoint fills them.
	 */
	class Point {
		public void Point() {
			y = 0;
			x = 0;
		}

		public void Point(int x, int y) {
			this.x = x;
			this.y = y;
		}

		public void setPoint(int x, int y) {
			this.x = x;
			this.y = y;
		}

		public int x;
		public int y;
	}

	public Point mDownPoint = new Point();

	/**
	 * mIndex[slot] is the view shown in that grid slot, the inverse of the slot tag each view
	 * carries.
	 */
	private int[] mIndex = new int[MAX];
	private int mCurSelected = 0;

	private int mCellWidth;
	private int mCellHeight;
	private int mCol;
	private int mRow;
	private boolean mIsFullScreen = false;
	private GestureDetector mGestureDetector;
	private int mScreenWidth;
	private int mScreenHeight;
	

	public DisplayFrameLayout(Context context, AttributeSet attrs) 
	{
		super(context, attrs);
		// The context must be an Activity, or this cast throws.
		Activity activity = (Activity) context;
		Window mWindow = activity.getWindow();
		WindowManager wm = mWindow.getWindowManager();
		Display d = wm.getDefaultDisplay();
		mScreenWidth = d.getWidth();
		mScreenHeight = d.getHeight();
		
		setBackgroundColor(Color.BLACK);

		mGestureDetector = new GestureDetector(getContext(),
				new ViewGestureListener());

		// All sixteen views exist whatever the mode; setMode hides those in slots at or past
		// mType.
		for (int x = 0; x < mView.length; x++) {
			mView[x] = new DisplayView(context, x);
			addView(mView[x]);
		}

		NativeVideo.setOnRender(this);
	}

	public void screenShots()
	{
		mView[mCurSelected].screenShots();
	}
	
	@Override
	public void draw(Canvas canvas) {
		super.draw(canvas);
	}
	
	public int getCurSelected() {
		return mCurSelected;
	}
	
	public void cleanUp()
	{
		
	}
	
	class ViewGestureListener extends GestureDetector.SimpleOnGestureListener {

		@Override
		public boolean onSingleTapUp(MotionEvent e) {

			return true;
		}

		@Override
		public boolean onDoubleTap(MotionEvent e) {
			// Entering full screen hides the other active cells and stretches the selected one
			// over the layout from 2 pixels down. Its mFrame is kept, so exitFullScreen can return
			// it to its slot.
			if (!mIsFullScreen) {
				for (int x = 0; x < mType; x++) {
					if (x == mCurSelected)
						continue;
					mView[x].setVisibility(View.INVISIBLE);
					mView[x].invalidate();
				}
				mView[mCurSelected].setFullScreen(0, 2, getWidth(), getHeight());
			} else {
				for (int x = 0; x < mType; x++) {
					if (x == mCurSelected)
						continue;
					mView[x].setVisibility(View.VISIBLE);
					mView[x].invalidate();
				}
				mView[mCurSelected].exitFullScreen();
				mView[mCurSelected].removeView(mView[mCurSelected].mGLView);
				mView[mCurSelected].addView(mView[mCurSelected].mGLView);
				mView[mCurSelected].mGLView.setZOrderOnTop(false);
			}
			mIsFullScreen = !mIsFullScreen;
			return true;
		}

		@Override
		public boolean onDown(MotionEvent e) {
			// Selection only changes outside full screen: the old cell is deselected, then the hit
			// cell is selected and raised above its siblings.
			if (!mIsFullScreen) {
				mDownPoint.setPoint((int) e.getX(), (int) e.getY());
				mView[mCurSelected].setSelected(false);
				mCurSelected = getCurrentViewIndex(mDownPoint);

				mView[mCurSelected].setSelected(true);
				bringUpFont(mCurSelected);
			}

			return true;
		}

		@Override
		public void onLongPress(MotionEvent e) {

		}

		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2,
				float distanceX, float distanceY)
		{
			if (!mIsFullScreen)
			{
				int bgToatl=0;
				mIsScrolling = true;
				// The detector reports how far the content scrolled, which is opposite to the
				// finger's motion, so the distances are negated.
				mView[mCurSelected].move((int) -distanceX, (int) -distanceY);
				
				// the delete bar gets more opaque the closer the finger is to the top
				final int toop=(int) e2.getY();
				// Alpha is 255 above the top edge, 0 at exactly y = 0, and otherwise (1 -
				// y/height) * 255 truncated; a height of 800 and y = 200 give 191.
				if(toop<0)
				{
				    bgToatl=255;
				}
				else
				{
				    if(toop>0)
				    {
				    	bgToatl=((int)((1-(float)toop/getHeight())*255));
				    }
				    else
				    {
				    	bgToatl=0;
				    }
				}
                
				 mDeleteView.setVisibility(View.VISIBLE);
				 mDeleteView.setBackgroundColor(Color.argb(bgToatl,220,200,100));
				    
				return true;
			}
			
			return true;
		}
		
		
		@Override
		public void onShowPress(MotionEvent e) {
			super.onShowPress(e);
			
		}

	}
	
	/**
	 * Set during a drag so that the next up, cancel or outside event snaps the dragged cell into a
	 * slot.
	 */
	private boolean mIsScrolling=false;
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {

		if(mIsScrolling)
		{
            if(event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL || event.getAction() == MotionEvent.ACTION_OUTSIDE)
            {
            	Log.v(TAG,"onTouchEvent, up/cancel");
            	mIsScrolling=false;
            	// switchView picks the target slot from the cell's right and bottom edges, not its
            	// centre.
            	int x=mView[mCurSelected].getRight();
            	int y=mView[mCurSelected].getBottom();
            	switchView(x, y, mCurSelected);
            	
                mDeleteView.setBackgroundColor(Color.argb(0,220,200,100));
                mView[mCurSelected].removeView(mView[mCurSelected].mGLView);
            	mView[mCurSelected].addView(mView[mCurSelected].mGLView);
            	mView[mCurSelected].mGLView.setZOrderOnTop(false);
            }
		}

		// Every event, including the one that ended a drag, still reaches the detector, whose
		// result is returned.
		return mGestureDetector.onTouchEvent(event);
	}

	/**
	 * Keeps the current selection if its frame holds the point, so overlapping frames favour it.
	 * Otherwise it returns the first view in array order that holds the point, or 0 if none does.
	 */
	private int getCurrentViewIndex(Point point) {

		if (!mView[mCurSelected].mFrame.contains(point.x, point.y)) {
			for (int x = 0; x < mView.length; x++) {
				if (mView[x].mFrame.contains(point.x, point.y)) {
					return x;
				}
			}
		} else {
			return mCurSelected;
		}

		return 0;
	}

	
	/**
	 * Re-adds the GL view, puts it on top and brings the cell to the front, so a dragged cell
	 * draws above the others.
	 */
	public void bringUpFont(int index) {
		mView[index].removeView(mView[index].mGLView);
		mView[index].addView(mView[index].mGLView);
		mView[index].mGLView.setZOrderOnTop(true);
		mView[index].bringToFront();
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right,
			int bottom)
	{
		// The size is stored before setMode runs, because setMode divides it by the column count.
		mLayoutWidth = getWidth();
		mLayoutHeight = getHeight()-mDeleteViewHeight;


		// Only the first layout pass builds the grid; later passes just refresh the stored size.
		if (mDeleteView == null)
		{
			setMode(mType);
		}
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
	}

	public void setMode(int type) {
		if (mDeleteView == null) {
			mDeleteView = new ImageView(getContext());
			mDeleteView.setBackgroundColor(Color.BLUE);
			mDeleteView.setVisibility(View.GONE);

			mDeleteView
					.layout(0, 0, getWidth(), mDeleteViewHeight);
			addView(mDeleteView);
		}
		
		LayoutParams param = new LayoutParams(mLayoutWidth,
				mDeleteViewHeight);

		mDeleteView.setLayoutParams(param);

		// Other values leave the grid as it was, though the bar's layout params above are still
		// replaced.
		switch (type) {
		case 1:
		case 4:
		case 9:
		case 16:
			mType = type;
			mCol = (int) Math.sqrt(mType);
			mCellWidth = mLayoutWidth / mCol;
			// Rows equal columns. With mType 4 on an 800 by 602 layout, mLayoutHeight is 600 and
			// each cell is 400 by 300.
			mCellHeight=mLayoutHeight/mCol;

			// Each view goes back to the slot matching its own index, which undoes earlier swaps.
			for (int x = 0; x < mView.length; x++) {
				setViewLayout(x, x);
				mIndex[x] = x;
			}
			 mView[mCurSelected].setSelected(true);

			break;
		default:
			break;
		}
	}

	public void switchView(int x, int y, int view) {

		// The tag holds the slot the view came from, as set by setViewLayout.
		int posX = ((Integer) mView[view].getTag()).intValue();

		if (x < mCellWidth && y < mCellHeight) {
			setViewLayout(posX, view);
			return;
		}

		// Each edge is divided by the cell size and rounded into a 1-based count: row comes from
		// x, col from y. With 4 columns of 200 by 150, a right edge of 430 and bottom of 310 give
		// row 2 and col 2, so posY = 4*1 + 2 - 1 = 5.
		int row = (int) (x * 1.0f / mCellWidth * 1.0f + 0.5d);
		int col = (int) (y * 1.0f / mCellHeight * 1.0f + 0.5d);

		if (row < 0 && col < 0) {
			setViewLayout(posX, view);
			return;
		}
		int posY = mCol * (col - 1) + row - 1;

		if (posY < 0 || posY > 15) {
			setViewLayout(posX, view);
			return;
		}

		int movedView = mIndex[posY];

		// A swap needs both the dragged view and the target slot's view to be visible. They trade
		// rectangles and their mIndex entries, keeping the slot map and tags in step.
		if (mView[view].getVisibility() == View.VISIBLE
				&& mView[movedView].getVisibility() == View.VISIBLE) {
			setViewLayout(posY, view);
			setViewLayout(posX, movedView);

			int tmp = mIndex[posX];
			mIndex[posX] = mIndex[posY];
			mIndex[posY] = tmp;
		} else {
			setViewLayout(posX, view);
		}

	}

	/**
	 * index is the grid slot and layoutIndex the view placed there. With 2 columns of 400 by 300,
	 * slot 3 lies in row 1 and gives left 400, top 302, right 798 and bottom 600.
	 */
	public void setViewLayout(int index, int layoutIndex) 
	
	{
		int row = index / mCol;
		int lef = ((index % mCol) * mCellWidth);
		int top = (mCellHeight * row)+mDeleteViewHeight;
		int right = ((index % mCol) * mCellWidth) + mCellWidth;
		int bottom = (mCellHeight * row) + mCellHeight+mDeleteViewHeight;

		// Visibility is applied to the view whose own index equals the slot.
		if (index >= mType)
		{
			mView[index].setVisibility(View.INVISIBLE);
		}
		else {
			mView[index].setVisibility(View.VISIBLE);
		}

		mView[layoutIndex].setTag(index);
		mView[layoutIndex].setLayout(lef, top, right - mBorderPadding,
				bottom - mBorderPadding);
	}

	public void setMoveState(boolean bEneable)
	{
	}
	
	public String screenShots(IDeviceManager mDeviceManager)
	{
		
		return null;
	}
	
	@Override
	public void onRender(int mGLViewIndex) 
	{
		// The index must lie in 0..15, since larger values overrun the array before the null
		// check.
		if(mView[mGLViewIndex]!=null)
		{
			mView[mGLViewIndex].mGLView.requestRender();
		}
	}

	@Override
	public void onProcessTime(long curTime) {
		
	}

	public void setPlayViewChn(int curIndex, Object object, int i) {
		
	}

}
