// Stand-in for the segmented-control library's SegmentControl: a horizontal row of segments
// declared in XML. setText() makes one segment per text, setSelectedIndex() marks a segment as
// selected, and tapping segment i selects it and calls onSegmentControlClick(i).
package com.sevenheaven.segmentcontrol;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

public class SegmentControl extends LinearLayout {

    private static final int SELECTED_BACKGROUND = Color.rgb(0x30, 0x3F, 0x9F);
    private static final int SELECTED_TEXT = Color.WHITE;
    private static final int NORMAL_BACKGROUND = Color.rgb(0xE0, 0xE0, 0xE0);
    private static final int NORMAL_TEXT = Color.rgb(0x21, 0x21, 0x21);

    public interface OnSegmentControlClickListener {
        void onSegmentControlClick(int index);
    }

    private int mSelectedIndex;
    private OnSegmentControlClickListener mListener;

    /**
     * This stub reads no custom XML attributes, so segment texts come only from setText() and
     * colors are always the fixed constants above, unlike the library, which takes both from its
     * own attributes.
     */
    public SegmentControl(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    /**
     * Replaces the segments with one segment per text, in order.
     */
    public void setText(String[] texts) {
        removeAllViews();
        int padding = (int) (8 * getResources().getDisplayMetrics().density);
        for (int i = 0; i < texts.length; i++) {
            final int index = i;
            TextView segment = new TextView(getContext());
            segment.setText(texts[i]);
            segment.setGravity(Gravity.CENTER);
            segment.setPadding(padding, padding, padding, padding);
            segment.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    setSelectedIndex(index);
                    if (mListener != null) {
                        mListener.onSegmentControlClick(index);
                    }
                }
            });
            addView(segment, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        }
        showSelection();
    }

    public void setSelectedIndex(int index) {
        mSelectedIndex = index;
        showSelection();
    }

    public void setOnSegmentControlClickListener(OnSegmentControlClickListener listener) {
        mListener = listener;
    }

    private void showSelection() {
        for (int i = 0; i < getChildCount(); i++) {
            TextView segment = (TextView) getChildAt(i);
            boolean selected = i == mSelectedIndex;
            segment.setBackgroundColor(selected ? SELECTED_BACKGROUND : NORMAL_BACKGROUND);
            segment.setTextColor(selected ? SELECTED_TEXT : NORMAL_TEXT);
        }
    }
}
