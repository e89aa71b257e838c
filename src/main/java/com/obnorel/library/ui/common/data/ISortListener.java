/*
 * Values a list entry supplies so that sorters can order it by name, date, extension, size or
 * type.
 */
package com.obnorel.library.ui.common.data;

import android.content.Context;

public interface ISortListener {

    public String getNameForSort();

    public long getDateForSort();

    public String getSuffixForSort();

    public long getSizeForSort();

    public int getType(Context context);
}
