/*
 * Base activity that reuses one toast, tracks whether the screen is between onStart and onStop,
 * cancels its own background tasks on stop and asks subclasses to load data on start. Subclasses
 * override supportRestoreState, isDataEmpty and asyncLoadData, and call setDataChanged to ask for
 * a reload. onStart calls asyncLoadData(true) when there is no data or the changed flag is set.
 * TAsyncTask subclasses register with taskManager when built and leave it in onPostExecute, so
 * onStop can cancel the ones still pending. It also forwards pause and resume to JPushInterface
 * and manages tagged dialog fragments and one progress bar.
 */
package com.obnorel.library.ui.activity;

import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBarActivity;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.obnorel.library.ui.common.AsyncTaskManager;
import com.obnorel.library.ui.common.TDaisyProgressBar;

import java.util.Locale;

public class BaseActivity extends ActionBarActivity {
    private static final String TAG = "BaseActivity";
    /**
     * When the hardware menu key is released, a view with this id gets a click in place of the
     * default key handling.
     */
    public static final int OVERFLOW_MENUITEM_ID = 0x6f000001;
    /**
     * Both showToast overloads reuse this one toast, so a new message replaces the text on screen
     * instead of queueing another toast; onStop cancels and clears it.
     */
    private Toast toast = null;

    /**
     * Holds the TAsyncTask instances created by this activity, so onStop can ask it to cancel all
     * of them at once.
     */
    private AsyncTaskManager taskManager = new AsyncTaskManager();

    /**
     * Set in onStop and cleared in onStart, so it is true while the activity is stopped, not
     * merely paused; volatile so other threads read the latest value.
     */
    private volatile boolean isPause = false;                 // activity is pause
    private volatile boolean isDataChanged = false;           // data needs reload

    private TDaisyProgressBar daisyBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // When recreated from saved state, the fragment tagged "dialog" is removed, and the
        // activity closes unless the subclass opts into restoring.
        if (savedInstanceState != null) {
            removeDialogFragment();
            if (!supportRestoreState()) {
                finish();
            }
        }
    }

    /*
    * 是否支持状态恢复。返回false，则onCreate中会finish()
    * */
    protected boolean supportRestoreState() {
        return false;
    }

    @Override
    protected void onStop() {
        Log.d(TAG, "onStop");
        isPause = true;
        if (toast != null) {
            toast.cancel();
            toast = null;
        }
        // Tasks still tracked when the activity stops are cancelled.
        taskManager.cancelAllTask();
        super.onStop();
    }

    @Override
    protected void onStart() {
        Log.d(TAG, "onStart");
        super.onStart();
        isPause = false;
        // With no data a load always runs; otherwise it runs only when flagged, and the flag is
        // cleared first so the next start does not load again.
        if (isDataEmpty()) {
            asyncLoadData(true);
        } else {
            if (isDataChanged()) {
                setDataChanged(false);
                asyncLoadData(true);
            }
        }
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_MENU) {
            View view = findViewById(OVERFLOW_MENUITEM_ID);
            if (view != null) {
                view.performClick();
                return true;
            }
        }
        return super.onKeyUp(keyCode, event);
    }

    public void showToast(String msg) {
        if (toast == null) {
            // Created once, with the base context.
            toast = Toast.makeText(getBaseContext(), msg, Toast.LENGTH_SHORT);
        } else {
            toast.setText(msg);
        }
        toast.show();
    }

    public void showToast(int resid) {
        if (toast == null) {
            toast = Toast.makeText(getBaseContext(), resid, Toast.LENGTH_SHORT);
        } else {
            toast.setText(resid);
        }
        toast.show();
    }

    /**
     * 弹出对话框
     */
    public void showDialogFragment(DialogFragment dlg) {
        dlg.show(getSupportFragmentManager(), "dialog");
    }

    public void showDialogFragment(DialogFragment dlg, String dialogName) {
        // Any fragment already under this tag is removed first, so showing a dialog twice under
        // one name does not stack two copies.
        removeDialogFragment(dialogName);
        Log.v(TAG, "dialogName:" + dialogName);
        dlg.show(getSupportFragmentManager(), dialogName);
    }

    public void removeDialogFragment(String dialogName) {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        Fragment prev = getSupportFragmentManager().findFragmentByTag(dialogName);
        if (prev != null) {
            ft.remove(prev);
        }
        // Committed even when no fragment matched, leaving an empty transaction.
        ft.commit();
    }

    private void removeDialogFragment() {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        Fragment prev = getSupportFragmentManager().findFragmentByTag("dialog");
        if (prev != null) {
            ft.remove(prev);
        }
        ft.commit();
    }

    // 继承AsyncTask时，使用TAsyncTask替代AsyncTask
    protected abstract class TAsyncTask<Params, Progress, Result> extends AsyncTask<Params, Progress, Result> {
        public TAsyncTask() {
            taskManager.addTask(this);
        }

        @Override
        protected void onPostExecute(Result result) {
            taskManager.deleteTask(this);
            super.onPostExecute(result);
        }
    }

    @Override
    protected void onPause() {
        Log.d(TAG, "onPause");
        super.onPause();
        JPushInterface.onPause(this);
    }

    @Override
    protected void onResume() {
        Log.d(TAG, "onResume");
        super.onResume();
        JPushInterface.onResume(this);
    }

    /**
     * True from onStart until onStop.
     */
    protected final boolean canHandleEvent() {
        return !isPause;
    }

    protected final boolean isDataChanged() {
        return isDataChanged;
    }

    protected final void setDataChanged(boolean isChanged) {
        isDataChanged = isChanged;
    }

    /**
     * Default hooks: no data is ever reported empty and loading does nothing, so onStart loads
     * only after setDataChanged(true) in a subclass that overrides asyncLoadData.
     */
    protected boolean isDataEmpty() {
        return false;
    }

    protected void asyncLoadData(boolean isUseCache) {
    }

    public void switchLanguage(Locale locale) {
        // A null locale is ignored; otherwise the configuration's locale is set and pushed back
        // through updateConfiguration.
        if (locale != null) {
            Resources resources = this.getResources();
            Configuration config = resources.getConfiguration();
            DisplayMetrics dm = resources.getDisplayMetrics();
            config.locale = locale;
            resources.updateConfiguration(config, dm);
        }
    }

    protected void showDaisyBar(boolean show) {
        // Showing always swaps any existing bar for a new one, so at most one bar is held at a
        // time.
        if (show) {
            if (daisyBar != null) {
                daisyBar.dismiss();
                daisyBar = null;
            }

            daisyBar = new TDaisyProgressBar(this);
            daisyBar.show();
        } else {
            if (daisyBar != null) {
                daisyBar.dismiss();
                daisyBar = null;
            }
        }
    }
}
