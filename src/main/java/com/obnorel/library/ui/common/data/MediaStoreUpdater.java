/*
 * Brings the media store in line with the file system for a batch of paths. Store entries whose
 * files are gone are deleted, and files that exist are handed to the media scanner, recursing into
 * directories. FileUpdateHandler sorts the input into existing paths and a removal condition;
 * realUpdate then deletes first and scans second. In the default blocking mode, a SignalLocker
 * counts outstanding scan requests and the calling worker thread waits on it. In async mode, scans
 * are requested and the call returns at once.
 */
package com.obnorel.library.ui.common.data;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.util.Log;

import com.obnorel.library.ui.common.SignalLocker;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class MediaStoreUpdater {

    private static final String TAG = "MediaStoreUpdater";

    private static final String VOLUME_NAME = "external";

    private static final long WAIT_TIMEOUT = 3000;

    /**
     * A new locker is made for each blocking batch and shared with the scan callback; it stays
     * null in async mode.
     */
    private SignalLocker mLocker = null;

    private boolean mAsyncMode = false;

    /**
     * One listener serves every scan request; in blocking mode each completion posts -1 to the
     * current locker.
     */
    private final ScanCompletedListener mScanCompletedListener = new ScanCompletedListener();

    private class ScanCompletedListener implements MediaScannerConnection.OnScanCompletedListener {

        @Override
        public void onScanCompleted(String path, Uri uri) {
            Log.i(TAG, "SCAN COMPLETED, FILE:" + path);
            if (mLocker != null && !mAsyncMode) {
                mLocker.post(-1);
            }
        }
    }

    public MediaStoreUpdater() {

    }

    public MediaStoreUpdater(boolean asyncMethod) {
        mAsyncMode = asyncMethod;
    }

    /**
     * Must run off the main thread because it queries and deletes through the content provider and
     * may block while waiting for scans. Synchronized so that two updates on one instance never
     * share mLocker. noFolders chooses how missing paths are matched for removal.
     */
    public synchronized void update(Context context, String[] paths, boolean noFolders) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            throw new RuntimeException("this method cannot be run in main thread.");
        }

        if (paths == null || paths.length == 0) {
            return;
        }

        realUpdate(context, new FileUpdateHandler(context, paths, noFolders));
    }

    /**
     * Same as the array version, except that missing entries with a positive store id are removed
     * by id, with no path lookup.
     */
    public synchronized void update(Context context, List<BaseFile> files, boolean noFolders) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            throw new RuntimeException("this method cannot be run in main thread.");
        }

        if (files == null || files.size() == 0) {
            return;
        }

        realUpdate(context, new FileUpdateHandler(context, files, noFolders));
    }

    private void realUpdate(Context context, FileUpdateHandler fuh) {
        // getRemoveWhereArgs rebuilds the condition, running its queries again, on every call. It
        // returns an empty string rather than null when nothing is to be removed, and removeStore
        // then skips the delete.
        if (fuh.getRemoveWhereArgs() != null) {
            removeStore(context, fuh.getRemoveWhereArgs());
        }

        // getExistsFiles returns an array, possibly empty, rather than null.
        if (fuh.getExistsFiles() != null) {
            String[] strPashList = fuh.getExistsFiles();
            // A fresh locker starting at 0 is made for this batch before any scan is requested, so
            // the requests and callbacks of the batch act on the same counter.
            mLocker = (mAsyncMode) ? null : new SignalLocker(0, WAIT_TIMEOUT);
            for (String strPath : strPashList) {
                updateMediaStore(context, strPath);
            }
            if (mLocker != null && !mAsyncMode) {
                // Marks that all requests for the batch are posted, then blocks the caller on the
                // locker.
                mLocker.setCompleted();
                mLocker.lock();
            }
        }
    }

    private void removeStore(Context context, String strWhereArgs) {
        // An empty condition means nothing was collected for removal.
        if (strWhereArgs == null || strWhereArgs.equals("")) {
            return;
        }

        ContentResolver cr = context.getContentResolver();
        Uri uri = MediaStore.Files.getContentUri(VOLUME_NAME);
        cr.delete(uri, strWhereArgs, null);
    }

    /**
     * Requests a scan for one path. A file is scanned directly. A directory has its direct files
     * scanned in one request and its subdirectories handled recursively. Paths that do not exist,
     * and anything covered by a .nomedia marker, are skipped.
     */
    private void updateMediaStore(Context context, String strPath) {
        List<String> fileList = new ArrayList<String>();
        List<String> folderList = new ArrayList<String>();
        File file = new File(strPath);
        if (!file.exists()) {
            return;
        }
        if (file.isDirectory()) {
            // A directory holding its own .nomedia marker is skipped entirely, and so are all its
            // subdirectories, since recursion stops here.
            File fNoMedia = new File(file.getPath() + File.separator + ".nomedia");
            if (fNoMedia.exists()) {
                // Don't scan this folder.
                return;
            }
            File[] subFiles = file.listFiles();
            // listFiles returns null when the directory cannot be read, which ends this branch
            // with no scan.
            if (subFiles == null) {
                return;
            }
            for (File subFile : subFiles) {
                if (subFile.isDirectory()) {
                    folderList.add(subFile.getPath());
                } else {
                    fileList.add(subFile.getPath());
                }
            }
        } else {
            // For a single file, the marker is looked up in its parent directory.
            File fNoMedia = new File(file.getParent() + File.separator + ".nomedia");
            if (fNoMedia.exists()) {
                // Don't scan this folder.
                return;
            }
            fileList.add(file.getPath());
        }

        if (fileList.size() > 0) {
            String[] strFilePaths = new String[fileList.size()];
            fileList.toArray(strFilePaths);
            // Count one more pending scan request.
            if (mLocker != null && !mAsyncMode) {
                mLocker.post(1);
            }
            Log.d(TAG, "Reqest scan:" + strFilePaths);
            MediaScannerConnection.scanFile(
                    context, strFilePaths, null,
                    mScanCompletedListener);
        }

        // Subfolders are visited depth first, after this folder's files have been requested.
        for (String folderPath : folderList) {
            updateMediaStore(context, folderPath);
        }
    }

    /**
     * Splits the given paths into ones that exist, which are to be scanned, and ones that are
     * gone, which become a removal condition for the media store. With noFolders set, missing
     * paths are grouped by parent directory and matched by path. Otherwise each missing entry is
     * resolved to its store id, and its child rows are removed along with it.
     */
    private static class FileUpdateHandler {
        /**
         * Maps a parent directory to the missing paths inside it; filled only when noFolders is
         * set.
         */
        private Map<String, List<String>> mPathMapToRemove = new HashMap<String, List<String>>();

        /**
         * Store ids to delete, including any children collected recursively.
         */
        private List<Long> mFileIdListToRemove = new ArrayList<Long>();

        private List<String> mExistsPathList = new ArrayList<String>();

        private Context mContext = null;

        private boolean mNoFolders = false;

        public FileUpdateHandler(Context context, String[] strPaths, boolean noFolders) {
            mContext = context;
            mNoFolders = noFolders;

            List<String> tmpList = new ArrayList<String>();

            // Existing paths are stored in canonical form; a path whose canonical form cannot be
            // computed is dropped from both lists.
            for (String strFilePath : strPaths) {
                File file = new File(strFilePath);
                if (file.exists()) {
                    try {
                        mExistsPathList.add(file.getCanonicalPath());
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                } else {
                    tmpList.add(strFilePath);
                }
            }

            if (tmpList.size() > 0) {
                String[] strOriginalRemoveFile = new String[tmpList.size()];
                tmpList.toArray(strOriginalRemoveFile);

                // Missing paths are expanded through MediaStorePathConvert to each root spelling
                // the store may have used; a missing path under no known storage root produces
                // nothing.
                String[] convertedRemoveFiles = MediaStorePathConvert.getInstance(mContext)
                        .convert(
                                strOriginalRemoveFile);

                for (String removeFile : convertedRemoveFiles) {
                    addToRemoveFile(removeFile);
                }
            }
        }

        public FileUpdateHandler(Context context, List<BaseFile> baseFileList, boolean noFolders) {
            mContext = context;
            mNoFolders = noFolders;

            List<BaseFile> tmpList = new ArrayList<BaseFile>();

            for (BaseFile baseFile : baseFileList) {
                File file = new File(baseFile.getPath());
                if (file.exists()) {
                    // Unlike the array constructor, existing paths are kept as given, not in
                    // canonical form.
                    mExistsPathList.add(baseFile.getPath());
                    continue;
                }

                long lId = baseFile.getId();
                // A positive id is used directly; entries without one go through path conversion
                // and an id lookup.
                if (lId > 0) {
                    addToRemoveFile(lId);
                } else {
                    tmpList.add(baseFile);
                }

            }
            List<BaseFile> baseFileToRemove = MediaStorePathConvert.getInstance(mContext).convert(
                    tmpList);

            for (BaseFile removeFile : baseFileToRemove) {
                addToRemoveFile(removeFile.getPath());
            }
        }

        public String[] getExistsFiles() {
            String[] ret = new String[mExistsPathList.size()];
            mExistsPathList.toArray(ret);
            return ret;
        }

        /**
         * Builds "(_id IN (a,b,...))" for the collected ids, then an OR of "(parent=P AND _data IN
         * ('x',...))" groups, one per parent directory, wrapped in parentheses. For example, ids 5
         * and 7 plus /d/x under a parent with id 3 give "(_id IN (5,7)) OR ((parent=3 AND _data IN
         * ('/d/x')))". The parent clause is left out when the parent directory has no row, and
         * single quotes in paths are doubled for SQL literals.
         */
        public String getRemoveWhereArgs() {
            StringBuffer sb = new StringBuffer();
            StringBuffer sbIdListBuffer = new StringBuffer();
            StringBuffer sbPathListBuffer = new StringBuffer();
            int nIdListSize = mFileIdListToRemove.size();
            int i = 0;
            for (i = 0; i < nIdListSize; i++) {
                sbIdListBuffer.append((i > 0) ? "," : "(_id IN (");
                sbIdListBuffer.append(mFileIdListToRemove.get(i));
            }
            if (sbIdListBuffer.length() > 0) {
                sbIdListBuffer.append("))");
            }

            Set<String> strPathMapKeys = mPathMapToRemove.keySet();
            boolean firstFlag = true;
            for (String key : strPathMapKeys) {
                long lId = getIdWithPath(key);

                sbPathListBuffer.append(firstFlag ? "(" : " OR ");
                firstFlag = false;
                String strIdPart = (lId > 0) ? "parent=" + lId + " AND " : "";
                sbPathListBuffer.append("(" + strIdPart + MediaStore.Files.FileColumns.DATA + " IN (");
                List<String> pathList = mPathMapToRemove.get(key);
                int nPathListSize = pathList.size();
                for (i = 0; i < nPathListSize; i++) {
                    sbPathListBuffer.append((i > 0) ? "," : "");
                    sbPathListBuffer.append("'" + pathList.get(i).replace("'", "''") + "'");
                }
                sbPathListBuffer.append("))");
            }
            if (sbPathListBuffer.length() > 0) {
                sbPathListBuffer.append(")");
            }
            sb.append(sbIdListBuffer);
            // At this point sb holds only the id part, so its length shows whether ids were added;
            // OR is inserted only when both parts are present.
            sb.append(sb.length() > 0 && sbPathListBuffer.length() > 0 ? " OR " : "");
            sb.append(sbPathListBuffer);

            return sb.toString();
        }

        /**
         * Recurses through parent links: each child row of this id is added, then that child's
         * children, so removing a folder id removes its whole subtree from the store. With
         * noFolders set, only the id itself is added.
         */
        private void addToRemoveFile(long lId) {
            mFileIdListToRemove.add(lId);

            // Unless folders are excluded, the children of this item are removed too.
            if (!mNoFolders) {
                String[] strColumns = new String[] { "_id" };
                String strWhereArgs = "parent=" + lId;
                ContentResolver cr = mContext.getContentResolver();
                Uri uri = MediaStore.Files.getContentUri(VOLUME_NAME);

                Cursor cursor = cr.query(uri, strColumns, strWhereArgs, null, null);

                if (CursorUtil.moveToFirst(cursor)) {
                    do {
                        long itemId = cursor.getLong(0);
                        addToRemoveFile(itemId);
                    } while (cursor.moveToNext());
                }
                CursorUtil.close(cursor);
            }
        }

        /**
         * With noFolders set, the path is grouped under its parent for the path condition.
         * Otherwise it is resolved to an id and removed with its subtree; a path with no store row
         * is ignored.
         */
        private void addToRemoveFile(String strPath) {
            if (mNoFolders) {
                File file = new File(strPath);
                String strParent = file.getParent();
                if (mPathMapToRemove.get(strParent) == null) {
                    mPathMapToRemove.put(strParent, new ArrayList<String>());
                }

                mPathMapToRemove.get(strParent).add(strPath);
            } else {
                long lId = getIdWithPath(strPath);
                if (lId > 0) {
                    addToRemoveFile(lId);
                }
            }
        }

        /**
         * Returns the _id of the first row whose data column equals the path exactly, or 0 if
         * there is none. Doubling quotes keeps a path containing an apostrophe inside its string
         * literal.
         */
        private long getIdWithPath(String strPath) {
            long ret = 0;

            String[] strColumns = new String[] { "_id" };
            String strWhereArgs = MediaStore.Files.FileColumns.DATA + "='" + strPath.replace("'", "''") + "'";
            ContentResolver cr = mContext.getContentResolver();
            Uri uri = MediaStore.Files.getContentUri(VOLUME_NAME);

            Cursor cursor = cr.query(uri, strColumns, strWhereArgs, null, null);

            if (CursorUtil.moveToFirst(cursor)) {
                ret = cursor.getLong(0);
            }

            CursorUtil.close(cursor);

            return ret;
        }
    }
}
