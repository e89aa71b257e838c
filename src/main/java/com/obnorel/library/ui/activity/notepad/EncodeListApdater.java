/*
 * Backs a single-choice list of encoding names, with mCheckPos as the only selection state.
 * setEncode and row taps both move it and then call notifyDataSetChanged, so getView redraws every
 * row with just that row checked. getEncodeType reads the checked name from the same list, so the
 * list must not be empty.
 */
package com.obnorel.library.ui.activity.notepad;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;

import java.util.List;

/**
 * Single-choice rows of encodings; position 0 is "auto". A tap on a row checks it.
 */
public class EncodeListApdater extends BaseAdapter {
    private Context mContext;
    private List<String> mList;
    private int mCheckPos = 0;

    public EncodeListApdater(Context context, List<String> list) {
        mContext = context;
        mList = list;
    }

    /**
     * Checks the row of the given encoding, or "auto" when no row has it.
     */
    public void setEncode(String encode) {
        mCheckPos = 0;
        // Starts at 1 so "auto" at position 0 is never matched by name. The match ignores case,
        // and if several rows match, the last one wins because the loop does not stop.
        for (int i = 1; i < mList.size(); i++) {
            if (mList.get(i).equalsIgnoreCase(encode)) {
                mCheckPos = i;
            }
        }
        notifyDataSetChanged();
    }

    public String getEncodeType() {
        return mList.get(mCheckPos);
    }

    public int getCheckPos() {
        return mCheckPos;
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public Object getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        CheckedTextView row = (CheckedTextView) convertView;
        if (row == null) {
            row = (CheckedTextView) LayoutInflater.from(mContext).inflate(
                    android.R.layout.simple_list_item_single_choice, parent, false);
        }
        row.setText(mList.get(position));
        row.setChecked(position == mCheckPos);
        // The listener is set again on every bind because recycled rows change position. The final
        // position captured here is the one this row shows now.
        row.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mCheckPos = position;
                notifyDataSetChanged();
            }
        });
        return row;
    }
}
