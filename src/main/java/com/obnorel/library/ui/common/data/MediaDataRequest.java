package com.obnorel.library.ui.common.data;

import android.content.Context;

public abstract class MediaDataRequest<T> {

    protected static final String VOLUME_NAME = "external";

    /**
     * "1=1" matches every row, so a null selection passed to the constructor still forms a valid
     * WHERE clause.
     */
    protected String mWhereArgs = "1=1";

    protected Context mContext = null;

    /**
     * context is required. A null selection keeps the match-all default.
     */
    public MediaDataRequest(Context context, String strWhereArgs) {
        if (context == null) {
            throw new NullPointerException("context cannot be null.");
        }

        if (strWhereArgs != null) {
            mWhereArgs = strWhereArgs;
        }
        mContext = context;
    }

    /**
     * Query data count from media store.
     * 
     * @return count
     */
    public abstract int queryCount();

    /**
     * Query data from MediaStore with specified start position and count.
     * 
     * @param nStart
     *            start position
     * @param nCount
     *            data count
     * @return data entity object will be returned.
     */
    public abstract T queryData(int nStart, int nCount);
}
