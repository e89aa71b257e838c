/*
 * Maps a file path to each equivalent spelling under which the media store may have recorded it.
 * At construction it resolves the external storage roots to canonical form and reads the store's
 * top-level rows (parent=0). It links each root's canonical form to the spellings of that root
 * seen in those rows. convert then rewrites a path's canonical form onto every linked spelling.
 * One instance is built lazily and reused, so later storage changes are not picked up.
 */
package com.obnorel.library.ui.common.data;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Log;

import com.obnorel.library.tools.TEnvironment;
import com.obnorel.library.tools.Utils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class MediaStorePathConvert {

    private static final String VOLUME_NAME = "external";

    /**
     * Key is a canonical storage root; value is every spelling of that root found in the media
     * store, plus the inner roots added for themselves.
     */
    private Map<String, Set<String>> mStandardPathMap = new HashMap<String, Set<String>>();

    /**
     * Canonical roots that getStandardPath matches paths against by prefix.
     */
    Set<String> mSdcardCanonicalPathSet = new HashSet<String>();

    Set<String> mStandardPathSet = new HashSet<String>();

    private static MediaStorePathConvert sInstance = null;

    private MediaStorePathConvert(Context context) {

        List<String> sdCardRootList = new ArrayList<String>();
        for (String strSdCardRoot : sdCardRootList) {
            File file = new File(strSdCardRoot);
            try {
                mSdcardCanonicalPathSet.add(file.getCanonicalPath());
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        // Each external storage directory is resolved to canonical form so that different
        // spellings of the same storage compare equal. A directory that cannot be resolved is
        // skipped.
        Set<String> setAllExternalStorageDir = TEnvironment.getExternalStorageDirectory();
        Set<String> innerSdcardDirs = new HashSet<String>();
        for (String strExternalStorageDir : setAllExternalStorageDir) {
            try {
                innerSdcardDirs.add(new File(strExternalStorageDir).getCanonicalPath());
            } catch (IOException e) {
                e.printStackTrace();
            } catch (NullPointerException e) {
                e.printStackTrace();
            }
        }
        for (String innerSdcardPath : innerSdcardDirs) {
            mSdcardCanonicalPathSet.add(innerSdcardPath);
        }

        ContentResolver cr = context.getContentResolver();
        Uri uri = MediaStore.Files.getContentUri(VOLUME_NAME);
        // Top-level rows sit directly in a storage root, so the parent directory of each row's
        // data path gives a root as the store spells it.
        Cursor cursor = cr
                .query(uri, new String[] { MediaStore.Files.FileColumns.DATA }, "parent=0", null, null);
        if (CursorUtil.moveToFirst(cursor)) {
            do {
                String strFilePath = cursor.getString(0);
                if (strFilePath != null) {
                    String strStandardPath = Utils.getFileParent(strFilePath);

                    if (Utils.isEmptyStr(strStandardPath)) {
                        continue;
                    }

                    Log.d("test", "startdPath=" + strStandardPath);

                    String strCannonicalPath = null;
                    try {
                        strCannonicalPath = new File(strStandardPath).getCanonicalPath();
                        Log.d("test", "cannonicalPat=" + strStandardPath);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                    // Only spellings that resolve to a known storage root are kept. A spelling of
                    // an inner root is linked to every inner root, since those are treated as one
                    // storage. For example, with inner set {A, B}, a row whose parent /sdcard
                    // resolves to A links /sdcard under both A and B.
                    if (strCannonicalPath != null
                            && mSdcardCanonicalPathSet.contains(strCannonicalPath)) {
                        if (innerSdcardDirs.contains(strCannonicalPath)) {
                            for (String strInnerSdcardCannonicalPath : innerSdcardDirs) {
                                addStandardPath(strInnerSdcardCannonicalPath, strStandardPath);
                            }
                        } else {
                            addStandardPath(strCannonicalPath, strStandardPath);
                        }
                    }
                }
            } while (cursor.moveToNext());
        }
        CursorUtil.close(cursor);

        // Each inner root also maps to itself, so paths under it still convert when the store
        // lists no top-level row there.
        for (String strInnerSdcardCannonicalPath : innerSdcardDirs) {
            addStandardPath(strInnerSdcardCannonicalPath, strInnerSdcardCannonicalPath);
        }
    }

    /**
     * Adds one spelling to the root's set, creating the set on first use; a repeated spelling
     * collapses because it is a set.
     */
    private void addStandardPath(String strCannonicalPath, String strStandardPath) {
        Set<String> standardPath = this.mStandardPathMap.get(strCannonicalPath);
        if (this.mStandardPathMap.get(strCannonicalPath) == null) {
            standardPath = new HashSet<String>();
            this.mStandardPathMap.put(strCannonicalPath, standardPath);
        }

        standardPath.add(strStandardPath);
        this.mStandardPathSet.add(strStandardPath);
    }

    /**
     * Synchronized so that concurrent first calls build a single instance. Only the first call's
     * context is used for the query; later contexts are just checked for null.
     */
    public static synchronized MediaStorePathConvert getInstance(Context context) {
        if (context == null) {
            throw new NullPointerException("context cannot be null, crash now.");
        }

        if (sInstance == null) {
            sInstance = new MediaStorePathConvert(context);
        }
        return sInstance;
    }

    /**
     * Each input may expand to zero or several outputs, and a path under no known root is dropped,
     * so the result can be shorter or longer than the input.
     */
    public String[] convert(String[] string) {
        List<String> tmpList = new ArrayList<String>();
        for (String strPath : string) {
            tmpList.addAll(getStandardPath(strPath));
        }
        String[] ret = new String[tmpList.size()];
        tmpList.toArray(ret);
        return ret;
    }

    /**
     * Returns one clone of each entry per converted path, with all other fields copied from the
     * original; entries under no known root produce nothing.
     */
    public List<BaseFile> convert(List<BaseFile> baseFileList) {
        List<BaseFile> ret = new ArrayList<BaseFile>();

        for (BaseFile baseFile : baseFileList) {
            String strPath = baseFile.getPath();
            List<String> result = getStandardPath(strPath);

            for (String strResultPath : result) {
                try {
                    BaseFile bf = (BaseFile) baseFile.clone();
                    bf.setPath(strResultPath);
                    ret.add(bf);
                } catch (CloneNotSupportedException e) {
                    // won't run here
                    e.printStackTrace();
                }
            }
        }

        return ret;
    }

    /**
     * Example: root /storage/emulated/0 is linked to spellings {/sdcard, /storage/emulated/0}. The
     * path /sdcard/DCIM/a.jpg resolves to /storage/emulated/0/DCIM/a.jpg and yields
     * /sdcard/DCIM/a.jpg and /storage/emulated/0/DCIM/a.jpg, in set order.
     */
    private List<String> getStandardPath(String strPath) {
        List<String> ret = new ArrayList<String>();

        File file = new File(strPath);
        String strCanonicalPath = null;
        try {
            strCanonicalPath = file.getCanonicalPath();
        } catch (IOException e) {
            e.printStackTrace();
        }

        for (String strCanonicalRoot : this.mSdcardCanonicalPathSet) {
            if (strCanonicalPath.startsWith(strCanonicalRoot)) {
                Set<String> target = this.mStandardPathMap.get(strCanonicalRoot);

                if (target != null) {
                    for (String strTargetPath : target) {
                        // The remainder after the root, including its leading separator, is
                        // appended to each spelling of that root.
                        ret.add(strTargetPath + strCanonicalPath.substring(strCanonicalRoot.length()));
                    }
                }
            }
        }

        return ret;
    }

}
