/*
 * Holds one file's metadata (path, size, times, name, ids, check state) for lists and sorting. It
 * is filled either through setters or from a java.io.File, and it exposes its values to sorters
 * through ISortListener. The MIME type, extension and File object are worked out on first request
 * and then cached, so later changes to fileName or path do not refresh them. Instances can be
 * serialized and shallow-cloned, which lets path conversion copy an entry and give each copy a
 * different path.
 */
package com.obnorel.library.ui.common.data;

import android.content.Context;
import android.webkit.MimeTypeMap;

import com.obnorel.library.tools.Utils;

import java.io.File;
import java.io.Serializable;

public class BaseFile implements Serializable, Cloneable, ISortListener {

    private static final long serialVersionUID = -8479267625290216098L;

    protected int id;

    protected String path;

    protected long size;

    protected long createTime;

    protected long modifyTime;

    protected String fileName;

    protected int parentPathId;

    protected String suffix;

    protected boolean isChecked;

    protected long origId;

    protected File file;

    protected boolean isDirectory;

    protected String mimeType;

    public BaseFile() {
    }

    /**
     * Reads everything from the file once. Both createTime and modifyTime take lastModified(), and
     * a file that does not exist yields length 0 and time 0.
     */
    public BaseFile(File file) {
        this.path = file.getPath();
        this.size = file.length();
        this.createTime = file.lastModified();
        this.modifyTime = this.createTime;
        this.fileName = file.getName();
        this.isDirectory = file.isDirectory();
        this.file = file;
    }

    /**
     * On the first call, looks up the type from the file name's extension in the platform MIME
     * map. If the map knows no type, null is stored and the lookup runs again on the next call.
     */
    public String getMimeType() {
        if (this.mimeType == null) {
            MimeTypeMap mtm = MimeTypeMap.getSingleton();
            this.mimeType = mtm.getMimeTypeFromExtension(Utils.getExtFromFilename(this.fileName));
        }
        return mimeType;
    }

    public void setMimeType(String mimeType) {
        this.mimeType = mimeType;
    }

    public int getId() {
        return id;
    }

    public void setId(int nId) {
        this.id = nId;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String strPath) {
        this.path = strPath;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long nSize) {
        this.size = nSize;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long lCreateTime) {
        this.createTime = lCreateTime;
    }

    public long getModifyTime() {
        return modifyTime;
    }

    public void setModifyTime(long lModifyTime) {
        this.modifyTime = lModifyTime;
    }

    public int getParentPathId() {
        return parentPathId;
    }

    public void setParentPathId(int nParentPathId) {
        this.parentPathId = nParentPathId;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String strFileName) {
        this.fileName = strFileName;
    }

    public boolean isChecked() {
        return isChecked;
    }

    public void setChecked(boolean isChecked) {
        this.isChecked = isChecked;
    }

    public long getOrigId() {
        return origId;
    }

    public void setOrigId(long origId) {
        this.origId = origId;
    }

    /**
     * Joins path and modification time with no separator, so "/a/b.txt" and 1000 give
     * "/a/b.txt1000"; a null path appears as "null".
     */
    @Override
    public String toString() {
        return new StringBuilder(String.valueOf(path)).append(modifyTime).toString();
    }

    /**
     * Makes a shallow copy: the clone shares the cached File object, so a clone keeps that File
     * even after setPath gives it a new path.
     */
    @Override
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

    /**
     * The context argument is not used; a File is built from path only when neither the File
     * constructor nor an earlier call cached one.
     */
    public File getFile(Context context) {
        if (file == null) {
            file = new File(this.path);
        }
        return file;
    }

    public String getSuffix() {
        if (suffix == null) {
            suffix = Utils.getExtFromFilename(fileName);
        }
        return suffix;
    }

    public boolean isDirectory() {
        // Asks the file system on every call rather than reading the isDirectory field, so it
        // reflects the current disk state; a null path throws.
        return new File(path).isDirectory();
    }

    @Override
    public String getNameForSort() {
        return fileName;
    }

    /**
     * Date sorting uses createTime, which the File constructor sets equal to the modification
     * time.
     */
    @Override
    public long getDateForSort() {
        return createTime;
    }

    @Override
    public String getSuffixForSort() {
        return getSuffix();
    }

    @Override
    public long getSizeForSort() {
        return size;
    }

    @Override
    public int getType(Context context) {
        // Type code 1 marks a directory and 0 marks anything else, including paths that no longer
        // exist.
        int nType = 0;
        if (isDirectory()) {
            nType = 1;
        }
        return nType;
    }
}
