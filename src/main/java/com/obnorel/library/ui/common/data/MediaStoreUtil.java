/*
 * Maps the app's document type codes to media store content URIs on the external volume. Music,
 * pictures and videos get their own tables; every other code, including unknown values, falls back
 * to the general files table.
 */
package com.obnorel.library.ui.common.data;

import android.net.Uri;
import android.provider.MediaStore;

public class MediaStoreUtil {

    /**
     * Codes 0 to 7 name document categories, and only 1, 2 and 3 select a dedicated table in
     * getUriWithDocumentType.
     */
    public static final int TYPE_DEFAULT = 0;

    public static final int TYPE_MUSIC = 1;

    public static final int TYPE_PICTURE = 2;

    public static final int TYPE_VIDEO = 3;

    public static final int TYPE_BOOKS = 4;

    public static final int TYPE_DOC = 5;

    public static final int TYPE_CALL_LOG = 6;

    public static final int TYPE_APP = 7;

    static public Uri getUriWithDocumentType(int nDocumentType) {
        Uri uri = null;
        String strVolumeName = "external";
        switch (nDocumentType) {
            case TYPE_MUSIC:
                uri = MediaStore.Audio.Media.getContentUri(strVolumeName);
                break;
            case TYPE_PICTURE:
                uri = MediaStore.Images.Media.getContentUri(strVolumeName);
                break;
            case TYPE_VIDEO:
                uri = MediaStore.Video.Media.getContentUri(strVolumeName);
                break;
            case TYPE_DEFAULT:
            case TYPE_BOOKS:
            case TYPE_DOC:
            default:
                uri = MediaStore.Files.getContentUri(strVolumeName);
                break;
        }

        return uri;
    }

}
