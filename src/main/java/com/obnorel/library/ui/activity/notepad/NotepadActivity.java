/*
 * Displays a text file, named by the path of the launching intent's data URI, page by page, with
 * an edit mode and an encoding chooser. NotepadReader does the reading, paging and saving inside
 * background AsyncTasks, and each onPostExecute puts the result into the views on the UI thread.
 * At first load every page is appended to NoteTextView one at a time, each after the previous one
 * draws. Later, when scrolling stops at the top or bottom edge, handleStop pages the reader and
 * sets mScrollState, which onScroll uses to reposition once the new text draws. Edit mode swaps
 * the text view for an EditText under a support ActionMode, and leaving it with changes asks to
 * save.
 */
package com.obnorel.library.ui.activity.notepad;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.ActionBar;
import android.support.v7.view.ActionMode;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.Toast;

import com.obnorel.library.R;
import com.obnorel.library.tools.Utils;
import com.obnorel.library.ui.activity.BaseActivity;
import com.obnorel.library.ui.common.data.MediaStoreUpdater;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class NotepadActivity extends BaseActivity {
    private static final String TAG = NotepadActivity.class.getSimpleName();

    /**
     * Scroll states: SCROLL_NORMAL means no page move is pending; handleStop sets UP or DOWN after
     * a successful page move, onScroll reads it and onDrawEnd resets it.
     */
    private static final int SCROLL_NORMAL = 0;
    private static final int SCROLL_UP = 1;
    private static final int SCROLL_DOWN = 2;

    /**
     * The encoding dialog lists an automatic entry first and then these, so list position i + 1
     * stands for ENCODE_TYPE[i].
     */
    private static final String[] ENCODE_TYPE = {"UTF-8", "GBK",
            "Unicode", "UTF-16BE"
    };

    private Context mContext;
    private ScrollView mScrollView;
    /**
     * Scroll Y seen by the previous poll; an unchanged value means scrolling has stopped.
     */
    private int lastY = 0;
    /**
     * Used only as the what code of the scroll polling messages.
     */
    private int touchEventId = -9983761;

    private NoteTextView mTextView;
    private EditText mEditText;

    private NoteTextView.OnDrawListener mOnDrawListener;
    private NotepadReader mReader;
    private File mFile;
    private String mFileName;

    /**
     * Number of the next page to record during the initial draw chain; onLoadText resets it to 1.
     */
    private int mInitPageCount = 1;
    /**
     * Pixel offset computed in initView and added in onScroll when the current page falls on a
     * wrap position.
     */
    private int mOffHeight;
    private int mScrollState = SCROLL_NORMAL;

    /**
     * Cleared when edit mode is closed through setActionEditMode(false), so onDestroyActionMode
     * does not run cancelEditState a second time.
     */
    private boolean mIsNotifySelected = true;
    private boolean mUserAllowRemount = false;
    private boolean mRemountSucceed = false;

    /**
     * Non-null while the edit action mode is showing.
     */
    private ActionMode mMode;

    // polls the scroll position until scrolling stops, then checks for page change
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            View scroller = (View) msg.obj;
            // Polling runs only while no page move is pending; for example scroll Y 800 then 800
            // counts as stopped, while 800 then 950 schedules another check in 100 ms.
            if (msg.what == touchEventId && mScrollState == SCROLL_NORMAL) {
                if (lastY == scroller.getScrollY()) {
                    handleStop(scroller);
                } else {
                    handler.sendMessageDelayed(handler.obtainMessage(touchEventId,
                            scroller), 100);
                    lastY = scroller.getScrollY();
                }
            }
        }
    };

    /**
     * Callback for the edit action mode; closing the mode any way other than through
     * setActionEditMode(false) runs cancelEditState.
     */
    private final class AnActionModeOfEpicProportions implements ActionMode.Callback {

        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            return true;
        }

        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            return false;
        }

        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
            // Any action item just shows its title in a toast and closes the mode.
            Toast.makeText(NotepadActivity.this, "Got click: " + item,
                    Toast.LENGTH_SHORT).show();
            mode.finish();
            return true;
        }

        @Override
        public void onDestroyActionMode(ActionMode mode) {
            if (mMode != null && mIsNotifySelected) {
                cancelEditState();
            }
            mMode = null;
        }

    }

    private void handleStop(Object view) {
        final ScrollView scroller = (ScrollView) view;
        // The edges are read here on the UI thread, and the state is set back on it.
        final boolean atTop = scroller.getScrollY() <= 0;
        // At the bottom when the content height fits within viewport height plus scroll Y, e.g.
        // content 3000, viewport 1000 and scroll 2000.
        final boolean atBottom = mScrollView.getChildAt(0).getMeasuredHeight()
                <= scroller.getHeight() + scroller.getScrollY();
        new AsyncTask<Object, Void, Object>() {
            @Override
            protected Object doInBackground(Object... params) {
                if (mReader != null) {
                    // At the top edge pageDown is tried, and at the bottom edge pageUp. The state
                    // returned on success tells onScroll how to reposition once the new text has
                    // drawn.
                    if (atTop) {
                        if (mReader.pageDown()) {
                            return SCROLL_DOWN;
                        }
                    } else if (atBottom) {
                        if (mReader.pageUp()) {
                            return SCROLL_UP;
                        }
                    }
                }
                return null;
            }

            @Override
            protected void onPostExecute(Object result) {
                if (result != null) {
                    // The state is set before updateText, so the redraw that follows sees it;
                    // updateText runs even when no page changed.
                    mScrollState = (Integer) result;
                }
                updateText();
            }
        }.execute();

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit);
        mContext = this;

        Intent intent = ((Activity) mContext).getIntent();
        Uri uri = intent.getData();
        // Without a URI there is no file to show, so the screen closes before any view setup.
        if (uri == null) {
            showToast(R.string.file_open_failed);
            finish();
            return;
        }
        mFileName = uri.getPath();
        // The file object is created only for a non-null path; the background load checks the name
        // before touching mFile.
        if (mFileName != null) {
            mFile = new File(mFileName);
        }
        initView();
        asyncLoadData();
    }

    private void updateActionBar() {
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setTitle(Utils.getFileNameFromPath(mFileName));
    }

    private void asyncLoadData() {
        onLoadListViewDataStart();
        new AsyncTask<Object, Void, Integer>() {
            @Override
            protected Integer doInBackground(Object... params) {
                // A new reader is built on each load; the result is -1 for a missing, empty,
                // unreadable or unloadable path and 0 after the reader is set to page 0.
                mReader = new NotepadReader(mContext);
                Integer resultCode = -1;
                if (mFileName != null && !mFileName.equals("") && mFile.exists() && mFile.canRead()) {
                    try {
                        mReader.onLoad(mFileName);
                    } catch (NullPointerException e) {
                        e.printStackTrace();
                        return -1;
                    }
                    mReader.pageInit(0);
                    resultCode = 0;
                }
                return resultCode;
            }

            @Override
            protected void onPostExecute(Integer result) {
                // On failure the screen closes with a message; on success it shows the title and
                // first page and hides the progress bar.
                if (-1 == result) {
                    showToast(R.string.file_open_failed);
                    finish();
                } else {
                    updateActionBar();
                    onLoadText();
                    onLoadListViewDataFinish();
                }
            }
        }.execute();
    }

    public void onLoadText() {
        // Showing page 0 again restarts the draw chain, since the counter goes back to 1 and
        // onDrawEnd then appends the following pages.
        mTextView.setText(mReader.getText(0));
        mInitPageCount = 1;
    }

    public void initView() {
        Log.v(TAG, "Charset.defaultCharset():" + System.getProperty("file.encoding"));
        mTextView = (NoteTextView) findViewById(R.id.textView);
        mEditText = (EditText) findViewById(R.id.textEdit);
        mScrollView = (ScrollView) findViewById(R.id.scrollView);
        mScrollView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // When a touch ends, polling starts after 10 ms, but only while the text view is
                // shown; returning false lets the ScrollView still handle the touch.
                switch (event.getAction()) {
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_OUTSIDE:
                    case MotionEvent.ACTION_CANCEL: {
                        Log.v(TAG, "MotionEvent:" + event.getAction());
                        if (mTextView.getVisibility() == View.VISIBLE) {
                            handler.sendMessageDelayed(handler.obtainMessage(touchEventId, v), 10);
                        }
                        break;
                    }
                }
                //not consume touch event
                return false;
            }
        });

        // Each draw records the bottom as the height of page mInitPageCount - 1 and appends the
        // next page, if any; with 3 pages, draws one to three record pages 0 to 2, the first two
        // append pages 1 and 2, and later draws only reset the scroll state.
        mOnDrawListener = new NoteTextView.OnDrawListener() {
            @Override
            public void onDrawEnd(int bottom) {
                if (mReader != null) {
                    if (mInitPageCount <= mReader.getPages()) {
                        mReader.setTextHeight(mInitPageCount - 1, bottom);
                        if (mInitPageCount < mReader.getPages()) {
                            mTextView.append(mReader.getText(mInitPageCount));
                        }
                        mInitPageCount += 1;
                    }
                    mScrollState = SCROLL_NORMAL;
                }
            }

            @Override
            public void onScroll(int bottom) {
                if (mScrollState != SCROLL_NORMAL) {
                    int scroll = 0;
                    if (mScrollState == SCROLL_UP) {
                        if (mReader.getCurrentPage() % mReader.getPages() == 1) {
                            scroll += mOffHeight;
                        }
                        scroll += mReader.getTextAllScroll()
                                - mScrollView.getHeight();
                        mReader.setLastTextHeight(bottom);
                        mScrollView.scrollTo(0, scroll);
                    } else if (mScrollState == SCROLL_DOWN) {
                        if (mReader.getCurrentPage() % mReader.getPages() == 0) {
                            scroll += mOffHeight;
                        }
                        mReader.setFirstTextHeight(bottom);
                        scroll = mReader.getFirstScroll() - scroll;
                        mScrollView.scrollTo(0, scroll);
                    }
                }
            }
        };
        mTextView.setOnDrawListener(mOnDrawListener);
        // The offset is the text size plus twice the gap between line height and text size; text
        // size 30 and line height 40 give 30 + 20 = 50.
        mOffHeight = (int) mTextView.getPaint().getTextSize();
        mOffHeight += (mTextView.getLineHeight() - mOffHeight) * 2;
        Log.v(TAG, "mOffHeight:" + mOffHeight);
    }

    public void updateText() {
        // The reader's current text goes to whichever view is showing; the text view is also asked
        // to lay out again.
        if (mTextView.getVisibility() != View.GONE) {
            mTextView.setText(mReader.getText());
            mTextView.requestLayout();
        } else {
            mEditText.setText(mReader.getText());
        }
    }

    public void onLoadListViewDataStart() {
        ProgressBar progressBar = (ProgressBar) findViewById(R.id.progress_bar);
        progressBar.setVisibility(View.VISIBLE);
    }

    public void showSaveDialog(Context context) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(R.string.confirm);
        // The dialog cannot be cancelled, so the user must choose. Both answers leave edit mode
        // and reload from page 0, unless the save fails.
        builder.setCancelable(false);
        builder.setMessage(String.format(
                context.getResources().getString(R.string.do_you_want_to_save_x),
                Utils.getFileNameFromPath(mFileName)));
        // Saving writes the edit field through the reader and updates the media store for the
        // file, all in the background.
        builder.setPositiveButton(R.string.notepad_save_yes,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        onLoadListViewDataStart();
                        new AsyncTask<Object, Void, Boolean>() {
                            @Override
                            protected Boolean doInBackground(Object... params) {
                                boolean result = true;
                                try {
                                    mReader.saveEdit(mEditText.getText().toString());
                                    MediaStoreUpdater updater = new MediaStoreUpdater();
                                    updater.update(mContext, new String[]{mFileName}, true);
                                    if (mRemountSucceed) {
                                        mRemountSucceed = false;
                                    }
                                } catch (IOException e) {
                                    result = false;
                                    e.printStackTrace();
                                }
                                return result;
                            }

                            @Override
                            protected void onPostExecute(Boolean result) {
                                Log.v(TAG, "result:" + result);
                                if (result) {
                                    showToast(R.string.file_save_success);
                                } else {
                                    // The edits stay in the edit field, to save again or discard.
                                    showToast(R.string.notepad_edit_save_failed);
                                    onLoadListViewDataFinish();
                                    return;
                                }
                                mEditText.setVisibility(View.GONE);
                                mTextView.setVisibility(View.VISIBLE);
                                onLoadText();
                                updateActionBar();
                                onLoadListViewDataFinish();
                            }
                        }.execute();
                    }
                });
        builder.setNegativeButton(R.string.notepad_save_no, new DialogInterface.OnClickListener() {
            // Declining drops the edits and returns to the view mode at page 0.
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                mEditText.setVisibility(View.GONE);
                mTextView.setVisibility(View.VISIBLE);
                onLoadText();
                updateActionBar();
                onLoadListViewDataFinish();
            }
        }).show();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.notepad, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean isHandled = true;

        switch (item.getItemId()) {
            case android.R.id.home:
                // Up leaves edit mode when it is on, and the screen otherwise.
                if (!cancelEditState()) {
                    finish();
                }
                break;
            default:
                // Other items are matched by their title text against string resources rather than
                // by id.
                String title = item.getTitle().toString();
                if (title.equals(getString(R.string.action_edit))) {
                    // Edit mode is entered only for a writable file; otherwise a message says
                    // why.
                    if (mFile.canWrite())
                        setActionEditMode(true);
                    else
                        showToast(R.string.no_write_permissions);
                } else if (title.equals(getString(R.string.action_encoding))) {
                    showEncodeDialog(this);
                } else {
                    isHandled = super.onOptionsItemSelected(item);
                }
                break;
        }
        return isHandled;
    }

    /**
     * Returns true whenever edit mode was on, whether it then asks to save or switches straight
     * back; unchanged text, compared with the text view's content, needs no dialog.
     */
    public boolean cancelEditState() {
        boolean doNext = false;
        if (mEditText.getVisibility() == View.VISIBLE) {
            Utils.hideSoftkeyword(this);
            if (!mEditText.getText().toString().equals(mTextView.getText().toString())) {
                showSaveDialog(this);
            } else {
                updateActionBar();
                mEditText.setVisibility(View.GONE);
                mTextView.setVisibility(View.VISIBLE);
                if (mRemountSucceed) {
                    mRemountSucceed = false;
                }
            }
            doNext = true;
        }
        return doNext;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The reader exists only once loading has started, hence the check.
        if (mReader != null) {
            mReader.close();
        }
    }

    @Override
    public void onBackPressed() {
        // The action mode is closed first, with notification off, so that cancelEditState runs
        // once; back leaves the screen only when edit mode was off.
        setActionEditMode(false);
        if (!cancelEditState()) {
            super.onBackPressed();
            finish();
        }
    }

    public void onLoadListViewDataFinish() {
        ProgressBar progressBar = (ProgressBar) findViewById(R.id.progress_bar);
        progressBar.setVisibility(View.GONE);
    }

    public void showEncodeDialog(Context context) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        // Position 0 is the automatic entry, and the adapter starts on the reader's current
        // encoding.
        List<String> strList = new ArrayList<>();
        strList.add(context.getResources().getString(R.string.notepad_encode_auto));
        for (int i = 0; i < ENCODE_TYPE.length; i++) {
            strList.add(ENCODE_TYPE[i]);
        }
        final EncodeListApdater adapter = new EncodeListApdater(context, strList);
        adapter.setEncode(mReader.getEncodeType());
        builder.setTitle(R.string.select_encoding);
        ListView view = (ListView) LayoutInflater.from(context).inflate(R.layout.listview_encoding, null);
        builder.setView(view);
        view.setAdapter(adapter);
        builder.setPositiveButton(R.string.notepad_encode_ok,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        adapter.getEncodeType();
                        Log.v(TAG, "adapter encodeType:" + adapter.getEncodeType());
                        onLoadListViewDataStart();
                        new AsyncTask<Object, Void, Object>() {
                            @Override
                            protected Object doInBackground(Object... arg0) {
                                // The automatic entry makes the reader detect the encoding; any
                                // other entry forces the chosen one; page 0 is reloaded
                                // afterwards.
                                if (adapter.getCheckPos() == 0) {
                                    mReader.setAuto();
                                } else {
                                    mReader.setEncode(adapter.getEncodeType());
                                }
                                return null;
                            }

                            @Override
                            protected void onPostExecute(Object result) {
                                onLoadText();
                                onLoadListViewDataFinish();
                            }
                        }.execute();
                    }
                });
        builder.setNegativeButton(R.string.notepad_encode_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        }).show();
    }

    public void setActionEditMode(boolean isEdit) {
        // Entering edit mode copies the reader's text into the edit field and gives it at least
        // the scroll view's height; an action mode is started only when none is showing.
        if (isEdit) {
            showToast(R.string.edit_model);
            mTextView.setVisibility(View.GONE);
            mEditText.setVisibility(View.VISIBLE);
            mEditText.setText(mReader.getText());
            if (mEditText.getVisibility() == View.VISIBLE) {
                if (mEditText.getHeight() != mScrollView.getHeight()) {
                    mEditText.setMinHeight(mScrollView.getHeight());
                }
            }
            if (mMode == null) {
                ActionMode.Callback callback = new AnActionModeOfEpicProportions();
                mMode = startSupportActionMode(callback);
                mIsNotifySelected = true;
            }
            mMode.setTitle(Utils.getFileNameFromPath(mFileName));
        } else {
            // Leaving only closes the action mode; switching the views back is left to
            // cancelEditState.
            if (mMode != null) {
                mIsNotifySelected = false;
                mMode.finish();
            }
        }
    }
}
