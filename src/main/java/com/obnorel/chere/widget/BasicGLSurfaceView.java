/*
 * Arranges a fixed array of DeviceCell tiles over a GL surface, lays them out through TileLayout
 * in a persisted mode, and redraws only on request. surfaceChanged sizes the cells (creating
 * missing ones disabled) and then hands the array to the renderer. While moving is enabled,
 * lifting a finger snaps the selected cell into the slot of whichever enabled cell lies under its
 * centre. The static maxCells and selectedIndex are shared with RectRenderer, which reads them on
 * every frame. surfaceDestroyed releases native GL state for indexes 0 to maxCells-1.
 */
package com.obnorel.chere.widget;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.SurfaceHolder;

import com.obnorel.chere.model.CredentialHelper;
import com.obnorel.chere.service.Device;
import com.obnorel.chere.service.NativeVideo;

public class BasicGLSurfaceView extends GLSurfaceView implements
		NativeVideo.RenderListener {
	private DeviceCell[] cells;
	public int mode;
	private GestureDetector gestureDetector;
	private RectRenderer render;
	private boolean moveEnabled;
	private Context mContext;
	public static int maxCells = 1;
	public static int selectedIndex = 0;
	private boolean moreMode;
	private int mWidth, mHeight;
	private OnFullListener listener;
	protected BasicGLSurfaceView() {super((Context)null);}

	@Override
	public void onPlaybackTime(long time) {
	}
	/**
	 * Missing cells are created at zero size and disabled, keeping only the full surface size;
	 * existing ones just take the new full size. setMode then gives real geometry to the cells the
	 * layout uses, and in moreMode the selected cell is expanded again to the new full size while
	 * the others stay hidden.
	 */
	public void initCells(int w, int h) {
		Log.v("BasicGLSurfaceView", "initView w:" + w + " h:" + h);
		mWidth = w;
		mHeight = h;

		for (int i = 0; i < cells.length; i++) {
			if (cells[i] == null) {
				cells[i] = new DeviceCell(i, 0, 0, 0, 0, w, h);
				cells[i].setEnabled(false);
			} else {
				cells[i].setFullSize(w, h);
			}
		}
		setMode(mode);
		if(moreMode) {
			render.setCellMoving(selectedIndex,moreMode);
		}
		requestRender();
	}

	/**
	 * The dragged cell's centre picks the first other enabled, unhidden cell whose bounds contain
	 * it. swapWith moves the dragged cell into that cell's slot and geometry, and the displaced
	 * cell is then laid out at the dragged cell's old slot. Example: dropping slot 0 onto slot 2
	 * leaves the dragged cell at slot 2 and the other at slot 0; with no match the dragged cell is
	 * laid back at its own slot.
	 */
	public void selectCell(DeviceCell cell) {
		int f = cell.getCenterX();
		int s = cell.getCenterY();
		int index = cell.getIndex();
		for (int j = 0; j < cells.length; j++) {
			if (cells[j] != cell && cells[j].isEnabled()
					&& cells[j].containsPoint(f, s)) {
				DeviceCell tmp = cells[j];
				cells[j].swapWith(cell);
				cell = tmp;
				break;
			}
		}
		TileLayout.layoutCellAt(mode, index, cell);
		requestRender();
	}
	@Override
	public void onRenderEvent(int what){
		requestRender();
	}
	/**
	 * Returns the construction index of the selected cell, which does not follow later swaps of
	 * layout slots.
	 */
	public int getCurSelected(){
		return cells[selectedIndex].getCellIndex();
	}

	public Device getSelectedDevice() {
		return cells[selectedIndex].getDevice();
	}
	public interface OnFullListener {
		
	}
	public void setOnFullListener(OnFullListener listener){
		this.listener = listener;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		requestRender();
		if (!moveEnabled) {
			return super.onTouchEvent(event);
		} else {
			if (event.getAction() == MotionEvent.ACTION_UP
					|| event.getAction() == MotionEvent.ACTION_CANCEL
					|| event.getAction() == MotionEvent.ACTION_OUTSIDE) {
				// A fullscreen cell is not snapped to a slot.
				if (!cells[selectedIndex].isFullscreen())
					selectCell(cells[selectedIndex]);
			}
			boolean ret = gestureDetector.onTouchEvent(event);
			return ret;
		}
	}

	public void setMode(int layoutMode) {
		this.mode = layoutMode;
		// The mode is persisted under the key "mode" before layout.
		CredentialHelper.putInt(mContext, "mode", mode);
		// layoutCells returns how many cells the layout used; cells at that index and above are
		// excluded from drawing through isInvisible.
		int lastCell = TileLayout.layoutCells(mode, cells, mWidth, mHeight);
		// 未使用的 Cell 设置为不可用
		for (int i = lastCell; i < cells.length; i++) {
			cells[i].setEnabled(false);
		}
		requestRender();
	}

	public void setMoveState(boolean state) {
		moveEnabled = state;
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int w, int h) {
		super.surfaceChanged(holder, format, w, h);
		// Cells must be sized before the renderer receives the array.
		initCells(w, h);
		render.setCells(cells);
		
	}
	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		super.surfaceDestroyed(holder);
		// Bounded by the static maxCells, not by the length of the cells array.
		for(int i =0 ;i < maxCells ;i++)
			NativeVideo.glUnInit(i);
	}
}
