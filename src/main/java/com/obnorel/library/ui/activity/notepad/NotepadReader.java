/*
 * Pages through a text file in byte windows: each read takes up to PAGE_SIZE bytes, decodes them
 * with mEncodeType, cuts the text at a line break and records it in a Param with its byte range.
 * mListBuffer holds up to PAGE_COUNT consecutive pages; pageInit fills it from an offset, and
 * pageUp or pageDown slides it one page toward the file's end or start by adding a page at one end
 * and dropping one at the other. nextPage and prePage share mCurrentPos as their cursor. saveEdit
 * writes edited text for the buffered range back through a temporary file, and reLoad then refills
 * the window from the same place.
 */
package com.obnorel.library.ui.activity.notepad;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.io.UnsupportedEncodingException;
import java.util.LinkedList;

public class NotepadReader {

	private static final String TAG = NotepadReader.class.getSimpleName();

	/**
	 * Number of pages pageInit loads; pageDown always adds one page and removes one, and pageUp
	 * removes one only when it adds one, so neither changes the window's size.
	 */
	private static final int PAGE_COUNT = 5;
	/**
	 * Largest number of bytes read for one page, 5120.
	 */
	public static final int PAGE_SIZE = 5 * 1024;

	public static final String ENCODE_GBK = "GBK";
	public static final String ENCODE_UNICODE = "Unicode";
	public static final String ENCODE_UTF16BE = "UTF-16BE";
	public static final String ENCODE_UTF8 = "UTF-8";

	/**
	 * One decoded page: str is its text, startPos and endPos its byte range in the file with
	 * endPos exclusive, and height is whatever the caller stores through the height setters.
	 */
	public class Param {
		String str;
		long startPos;
		long endPos;
		int height;
	}

	private String mFileName;
	private RandomAccessFile mRandomFile;
	private LinkedList<Param> mListBuffer;
	/**
	 * Byte offset nextPage reads from and then advances, and prePage reads backward from.
	 */
	private long mCurrentPos;
	private String mEncodeType;
	private long mFileLen;
	/**
	 * Raised by each nextPage, lowered by each prePage, and set back to 0 by pageInit.
	 */
	private int mCurrentPage;
	private Context mContext;

	public NotepadReader(Context context) {
		mListBuffer = new LinkedList<Param>();
		mCurrentPos = 0;
		mEncodeType = ENCODE_GBK;
		mFileLen = 0;
		mCurrentPage = 0;
		mContext = context;
	}

	/**
	 * Opens the file for reading and throws NullPointerException if it cannot be opened. Failures
	 * reading the length or the encoding are only logged.
	 */
	public void onLoad(String absFile) throws NullPointerException {
		mFileName = absFile;
		try {
			mRandomFile = new RandomAccessFile(mFileName, "r");
		} catch (FileNotFoundException e1) {
			e1.printStackTrace();
		}
		if (mRandomFile == null) {
			throw new NullPointerException();
		}
		try {
			mFileLen = mRandomFile.length();
			mEncodeType = getCharset(absFile);
			Log.v(TAG, "mEncodeType:" + mEncodeType);
		} catch (IOException e) {
			e.printStackTrace();
		}
		// A length still at -1 is replaced by 2 * PAGE_SIZE * 10, that is 102400 bytes.
		if (-1 == mFileLen) {
			mFileLen = 2 * PAGE_SIZE * 10;
		}
	}

	public void setEncode(final String encoding) {
		// With an empty window the method returns before mEncodeType is assigned, so the encoding
		// stays as it was.
		if (mListBuffer.size() == 0) {
			return;
		}
		Param p = mListBuffer.getFirst();
		mListBuffer.clear();
		if (p == null) {
			return;
		}
		try {
			// The first page's text is measured in the old encoding, which it was decoded with, so
			// mEncodeType must change only after this line; e.g. startPos 10240 with text of 3000
			// bytes gives 7240.
			mCurrentPos = p.startPos - p.str.getBytes(mEncodeType).length;
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		mEncodeType = encoding;
		// The window restarts there, so the reading position stays in view; at the file's start, 0.
		pageInit(mCurrentPos < 0 ? 0 : mCurrentPos);
	}

	/**
	 * Applies the encoding getCharset reports through setEncode, so the window is rebuilt around
	 * the current reading position.
	 */
	public void setAuto() {
		try {
			mEncodeType = getCharset(mFileName);
			setEncode(mEncodeType);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Keeps the first page's startPos, opens the file again and refills the window from there;
	 * with an empty window it restarts at offset 0.
	 */
	public void reLoad() {
		Param p = null;
		if (mListBuffer.size() != 0) {
			p = mListBuffer.getFirst();
			mListBuffer.clear();
		}
		try {
			mRandomFile = new RandomAccessFile(mFileName, "r");
			mFileLen = mRandomFile.length();
		} catch (IOException e) {
			e.printStackTrace();
		}
		if (-1 == mFileLen) {
			mFileLen = 2 * PAGE_SIZE * 10;
		}
		if (p != null) {
			mCurrentPos = p.startPos;
		} else {
			mCurrentPos = 0;
		}
		pageInit(mCurrentPos);
	}

	/**
	 * Builds the page that ends at mCurrentPos from up to PAGE_SIZE bytes before it: at 12000 it
	 * reads 6880 to 12000, at 3000 it reads all of 0 to 3000.
	 */
	private Param prePage() {
		Param p = new Param();
		int count = 0;
		p.startPos = 0;
		if (mCurrentPos - PAGE_SIZE > 0) {
			p.startPos = mCurrentPos - PAGE_SIZE;
			count = PAGE_SIZE;
		} else {
			p.startPos = 0;
			count = (int) mCurrentPos;
		}
		byte[] dst = new byte[count];
		try {
			mRandomFile.seek(p.startPos);
			mRandomFile.read(dst, 0, count);
		} catch (IOException e) {
			e.printStackTrace();
		}
		String str = "";
		try {
			str = new String(dst, mEncodeType);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		// Except at the file's start, text before the first line break is dropped so the page
		// begins on a line break, which is kept; a break at index 0 drops nothing.
		if (p.startPos != 0) {
			int index = str.indexOf('\n');
			if (index > 0) {
				str = str.substring(index);
			}
		}
		// The start is recomputed from the kept text's encoded length, so from 12000 a trimmed
		// text of 4900 bytes starts at 7100.
		try {
			int c = str.getBytes(mEncodeType).length;
			p.startPos = mCurrentPos - c;
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		p.endPos = mCurrentPos;
		p.str = str;

		mCurrentPage--;

		return p;
	}

	/**
	 * Returns null when the read at mCurrentPos yields no bytes, which is how pageInit and pageUp
	 * detect the file's end.
	 */
	private Param nextPage() {
		Param p = new Param();
		int len = PAGE_SIZE;
		p.startPos = mCurrentPos;
		byte[] dst = new byte[len];

		try {
			mRandomFile.seek(p.startPos);
			len = mRandomFile.read(dst, 0, len);
			if (len <= 0) {
				return null;
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		String str = null;
		long c;
		try {
			// The whole buffer is decoded, so after a short read its unfilled zero bytes become
			// NUL characters at the end of the string.
			str = new String(dst, mEncodeType);

			int index = str.lastIndexOf('\n');
			
			// Text is cut before the last line break, so that break begins the next page; with no
			// break past index 0, the cut is at the first NUL, dropping the unfilled tail of a
			// short read.
			if (index > 0) {
				str = str.substring(0, index);
			} else if (index <= 0) {
				int indexNo = str.indexOf(0);
				if (indexNo > 0) {
					str = str.substring(0, indexNo);
				}
			}
			c = str.getBytes(mEncodeType).length;
			// When nothing is left after cutting, the cursor still moves a full PAGE_SIZE so
			// repeated calls advance through the file.
			if (c == 0) {
				mCurrentPos += PAGE_SIZE;
			} else {
				mCurrentPos += c;
			}

			p.endPos = mCurrentPos;
			p.str = str;
			mCurrentPage++;
		} catch (IOException e) {
			p = null;
			e.printStackTrace();
		}

		return p;
	}

	/**
	 * Continues from the last page's endPos toward the file's end; returns false for an empty
	 * window, a cursor at or beyond mFileLen, or no more bytes.
	 */
	public boolean pageUp() {
		boolean ret = false;
		if (mListBuffer.size() == 0) {
			return ret;
		}
		Param p;
		Param tmp = mListBuffer.getLast();
		if (tmp != null) {
			mCurrentPos = tmp.endPos;
		}
		if (mCurrentPos >= mFileLen) {
			Log.w(TAG, "pageUp mCurrentPos:" + mCurrentPos + " mFileLen:"
					+ mFileLen);
			return ret;
		}

		p = nextPage();
		if (p != null) {
			mListBuffer.removeFirst();
			mListBuffer.addLast(p);
			ret = true;
		}
		return ret;
	}

	/**
	 * Moves the window toward the file's start by one page; returns false for an empty window, a
	 * first page with null text, or a first page already at offset 0.
	 */
	public boolean pageDown() {
		boolean result = false;
		if (mListBuffer.size() == 0) {
			return result;
		}
		Param p;
		Param tmp = mListBuffer.getFirst();
		if (tmp.str == null || tmp.startPos == 0) {
			System.out.println("pageDown mCurrentPos:" + tmp.startPos);
			return result;
		}
		mCurrentPos = tmp.startPos;
		if (mCurrentPos <= 0) {
			System.out.println("pageDown mCurrentPos:" + mCurrentPos);
			return result;
		}
		p = prePage();
		mListBuffer.addFirst(p);
		mListBuffer.removeLast();
		result = true;
		return result;
	}

	public int getCurrentPage() {
		return mCurrentPage;
	}

	/**
	 * Appends to whatever mListBuffer holds, so setEncode and reLoad clear it first; loading stops
	 * early at the file's end.
	 */
	public void pageInit(long startPos) {
		mCurrentPos = startPos;
		mCurrentPage = 0;
		for (int i = 0; i < PAGE_COUNT; i++) {
			Param p = nextPage();
			if (p == null) {
				break;
			}
			mListBuffer.addLast(p);
		}
	}

	/**
	 * Closes the open handle and overwrites the whole file with newText in mEncodeType; the handle
	 * stays closed until reLoad or onLoad opens it again.
	 */
	public void saveNewText(String newText) throws IOException {
		
		mRandomFile.close();

		
	      File writeFile = new File(mFileName);        
	      OutputStream fop = new FileOutputStream(writeFile);
	      try {
	    	  fop.write(newText.getBytes(mEncodeType));
	    	  fop.flush();
	      } finally {
	    	  fop.close();
	      }
			
	}

	/**
	 * Replaces the bytes from the first page's startPos to the last page's endPos with newText,
	 * building the result in a file named with ".tmp" appended; with an empty window the whole
	 * file is replaced instead.
	 */
	public void saveEdit(String newText) throws IOException {
		if (mListBuffer.size() == 0) {
			saveNewText(newText);
			reLoad();
			return;
		}
		OutputStream fop = null;
		Param first = mListBuffer.getFirst();
		Param last = mListBuffer.getLast();
		
		File writeFile = new File(mFileName + ".tmp");
		fop = new FileOutputStream(writeFile);
		if (fop == null) {
			throw new IOException("create file is error");
		}

		byte[] tmp = new byte[PAGE_SIZE];
		try {
			mRandomFile.seek(0);
		} catch (IOException e1) {
			e1.printStackTrace();
		}

		// The prefix is copied in PAGE_SIZE chunks: for 12000 bytes that is 5120, 5120, then 1760
		// from a third full-size read.
		long startPos = first.startPos;
		try {
			// copy the part of the file before the buffered pages
			while (startPos > 0) {
				if (startPos > PAGE_SIZE) {
					int count = mRandomFile.read(tmp, 0, PAGE_SIZE);
					fop.write(tmp, 0, count);
					startPos -= count;
				} else {
					// The last read may fetch a full chunk, but only the remaining startPos bytes
					// of it are written.
					mRandomFile.read(tmp, 0, PAGE_SIZE);
					fop.write(tmp, 0, (int) startPos);
					startPos = 0;
				}
			}
			fop.flush();
			fop.write(newText.getBytes(mEncodeType));
			fop.flush();
			
			// copy the rest of the file after the buffered pages
			mRandomFile.seek(last.endPos);
			int len = 0;
			// Copies everything after the buffered range until read reports the end with -1.
			do {
				len = mRandomFile.read(tmp, 0, PAGE_SIZE);
				if (len > -1) {
					fop.write(tmp, 0, len);
				} else {
					break;
				}
			} while (len > -1);
			fop.flush();
		} catch (IOException e) {
			e.printStackTrace();
			throw new IOException("edit file is error");
		} finally {
			try {
				if (fop != null) {
					fop.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
				throw new IOException("close file is error");
			}
		}
		// The reader's handle is closed before the original is deleted and the temporary file
		// renamed over it; reLoad then reopens the file and refills the window from the first
		// page's old startPos.
		mRandomFile.close();
		
		File file = new File(mFileName);
		file.delete();
		writeFile.renameTo(new File(mFileName));
		reLoad();
	}

	// no detection is done; the platform default encoding is used
	private String getCharset(String fileName) throws IOException {

		String code = null;

		if (code == null || code.equals("")) {
			code = System.getProperty("file.encoding");
		}
		return code;
	}

	/**
	 * Returns the window list itself, so changes made through it change the reader's pages.
	 */
	public LinkedList<Param> getList() {
		return mListBuffer;
	}

	/**
	 * Joins the text of every non-null page in window order.
	 */
	public String getText() {
		StringBuffer buf = new StringBuffer();
		for (Param p : mListBuffer) {

			if (p != null) {
				buf.append(p.str);
			}
		}
		return buf.toString();
	}

	/**
	 * page is an index into the window; an index at or past its size, or a null entry, gives an
	 * empty string.
	 */
	public String getText(int page) {
		String str = null;
		if (page >= mListBuffer.size()) {
			return "";
		}
		if (mListBuffer.get(page) == null) {
			Log.e(TAG, "getText page:" + page + " is null");
			return "";
		}
		str = mListBuffer.get(page).str;

		return str;
	}

	/**
	 * The window must not be empty, since LinkedList.getFirst throws on an empty list.
	 */
	public int getFirstScroll() {
		int scroll = 0;
		if (mListBuffer.getFirst() == null) {
			Log.e(TAG, "mListBuffer.getFirst is null");
			return scroll;
		}
		scroll = mListBuffer.getFirst().height;
		return scroll;
	}

	/**
	 * Sums the heights of every page but the last: with five pages, indices 0 to 3.
	 */
	public int getTextAllScroll() {
		int scroll = 0;
		for (int i = 0; i != mListBuffer.size() - 1; i++) {
			if (mListBuffer.get(i) != null) {
				scroll += mListBuffer.get(i).height;
			}
		}
		return scroll;
	}

	public int getLastTextHeight() {
		int height = 0;
		height = mListBuffer.getLast().height;
		return height;
	}

	/**
	 * height is a running total, and the last page gets it minus the current sum of all heights,
	 * its own included: with heights 100, 200, 300, 400, 50 and height 1200 it becomes 150.
	 */
	public void setLastTextHeight(int height) {
		int totalHeight = 0;
		for (int i = 0; i != mListBuffer.size(); i++) {
			if (mListBuffer.get(i) != null) {
				totalHeight += mListBuffer.get(i).height;
			}
		}
		int subHeight = height - totalHeight;
		mListBuffer.getLast().height = subHeight;
	}

	/**
	 * Sums heights from the last page down to index 1 and gives the first page the rest: pages 1
	 * to 4 totalling 1000 and height 1100 give it 100.
	 */
	public void setFirstTextHeight(int height) {
		int totalHeight = 0;
		for (int i = mListBuffer.size() - 1; i != 0; i--) {
			if (mListBuffer.get(i) != null) {
				totalHeight += mListBuffer.get(i).height;
			}
		}
		int subHeight = height - totalHeight;
		mListBuffer.getFirst().height = subHeight;
	}

	/**
	 * Page current gets height minus the heights of the pages before it: current 2 with heights
	 * 100 and 200 and height 450 gives 150; an index past the window is only logged.
	 */
	public void setTextHeight(int current, int height) {
		int totalHeight = 0;
		if (current < mListBuffer.size()) {
			for (int i = 0; i != current; i++) {
				if (mListBuffer.get(i) != null) {
					totalHeight += mListBuffer.get(i).height;
				}
			}
			int subHeight = height - totalHeight;
			if (mListBuffer.get(current) != null) {
				mListBuffer.get(current).height = subHeight;
			}
		} else {
			Log.e(TAG, "mListBuffer size:" + mListBuffer.size() + " pos:" + current);
		}
	}

	public String getEncodeType() {
		return mEncodeType;
	}

	/**
	 * Releases the file handle; onLoad or reLoad opens a new one.
	 */
	public void close() {
		if (mRandomFile != null) {
			try {
				mRandomFile.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	public int getPages() {
		return mListBuffer.size();
	}
}
