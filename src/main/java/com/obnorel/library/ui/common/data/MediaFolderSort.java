/*
 * Sorts an array of media folders in place by folder name, ignoring case.
 */
package com.obnorel.library.ui.common.data;

import java.util.Arrays;
import java.util.Comparator;

public class MediaFolderSort {

    static public void sort(BaseMediaFolder[] listToSort) {
        Arrays.sort(listToSort, new MyComparator());
    }

    /**
     * local comparator class
     */
    public static class MyComparator implements Comparator<BaseMediaFolder> {

        @Override
        public int compare(BaseMediaFolder lhs, BaseMediaFolder rhs) {
            // Every element needs a non-null mFolderName; a null one throws NullPointerException
            // during the sort.
            return lhs.mFolderName.compareToIgnoreCase(rhs.mFolderName);
        }

    }
}
