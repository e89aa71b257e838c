/*
 * Plain serializable record of one media folder: its display name, path, id and item count.
 */
package com.obnorel.library.ui.common.data;

import java.io.Serializable;

public class BaseMediaFolder implements Serializable {
    private static final long serialVersionUID = 6628282799069173395L;

    public String mFolderName = null;

    public String mFolderPath = null;

    public long mId = 0;

    public int mItemsCount = 0;

}
