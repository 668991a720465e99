package org.zalvario.games.longnards.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;

import java.util.List;

import org.zalvario.games.longnards.R;

/**
 * Layout with horizontal tab titles separated by dividers.
 */
public class TabsLayoutView extends LinearLayout {

    /**
     * Width of the curved tab edge, in dp
     */
    public static int curveWidthDp = 10;

    /**
     * Width of the frame around a tab, in dp
     */
    public static int strokeWidthDp = 2;

    /** Interface listener which is called when tab is changed. */
    public interface OnTabChangeListener {
        /**
         * Show a tab for newly selected titleView.
         */
        void onTabSelected(int tabIndex);
    }

    private float curveWidth;

    private float mStrokeWidth;

    /* Text size for title name */
    private float textSize;

    List<String> titles;

    private OnTabChangeListener tabChangeListener;

    public TabsLayoutView(Context context) {
        super(context);
        init();
    }

    /**
     * @param attr defines View's property like height width etc.
     */
    public TabsLayoutView(Context context, AttributeSet attr) {
        super(context, attr);
        init();
    }

    /**
     * Converts dp to px for the stroke width and curve width and reads the text size
     */
    private void init() {
        DisplayMetrics metric = getResources().getDisplayMetrics();
        mStrokeWidth = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, strokeWidthDp, metric);
        curveWidth = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, curveWidthDp, metric);
        textSize = getResources().getDimension(R.dimen.web_activity_tab_text_size);
    }

    /**
     * Called from {@link #setTitles(List)}
     */
    private TabTitleView createTabView(int index) {
        LayoutParams lp;
        // 0 width with weight 1 makes every TabTitle grow to the same width
        lp = new LayoutParams(0, LayoutParams.MATCH_PARENT);
        lp.weight = 1;
        // Negative margins make neighbouring tabs overlap by the curve width, so each curved edge
        // sits under the next tab; the first tab only overlaps to its right and the last only to
        // its left.
        if (index == 0) {
            lp.rightMargin = (int) -curveWidth;
        } else if (index == titles.size() - 1) {
            lp.leftMargin = (int) -curveWidth;
        } else {
            lp.leftMargin = (int) -curveWidth;
            lp.rightMargin = (int) -curveWidth;
        }

        final TabTitleView titleView = new TabTitleView(getContext());
        titleView.setLayoutParams(lp);
        titleView.setText(titles.get(index));
        titleView.setIndex(index);
        titleView.setStrokeWidth(mStrokeWidth);
        titleView.setCurveWidth(curveWidth);
        titleView.setOnClickListener(tabClickListener);

        // The dimension is read in pixels, so it is applied in pixels.
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        titleView.setTextColor(getResources()
                .getColor(R.color.web_activity_tabs_title_color));

        return titleView;
    }

    /**
     * Marks the clicked tab active before notifying the listener, so the listener sees the new
     * highlight already in place.
     */
    private OnClickListener tabClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            TabTitleView titleView = (TabTitleView) v;
            setActive(titleView.getIndex());
            if (tabChangeListener != null) {
                tabChangeListener.onTabSelected(titleView.getIndex());
            }
        }
    };

    /**
     * Sets highlighted TabTitle as active
     */
    public void setActive(int index) {
        // resetting active status for all titles and showing all dividers
        for (int i = 0; i < getChildCount(); i++) {
            final View v = getChildAt(i);
            if (v instanceof TabTitleView) {
                ((TabTitleView) v).setActive(i == index * 2);
            } else {
                v.setVisibility(View.VISIBLE);
            }
        }
        // hide the divider before the active title
        if (index > 0) {
            getChildAt(index * 2 - 1).setVisibility(View.INVISIBLE);
        }

        // hide the divider after the active title
        if (index < titles.size() - 1) {
            getChildAt(index * 2 + 1).setVisibility(View.INVISIBLE);
        }
    }

    public void setOnTabChangeListener(OnTabChangeListener listener) {
        tabChangeListener = listener;
    }

    /**
     * Replaces all tabs with a titleView for each title, separated by dividers
     */
    public void setTitles(List<String> titles) {
        // Keeps the caller's list rather than a copy, and createTabView and setActive read it
        // later, so changing it without calling setTitles again desyncs index checks from the
        // children.
        this.titles = titles;
        this.removeAllViews();
        if (this.titles.size() == 0) {
            return;
        }

        addView(createTabView(0));

        for (int i = 1; i < this.titles.size(); i++) {
            final View v = new View(getContext());
            // Dividers are a fixed 3 px wide, with no dp conversion, unlike the stroke and curve
            // widths.
            v.setLayoutParams(new LayoutParams(3, LayoutParams.MATCH_PARENT));
            v.setBackgroundResource(R.drawable.aa_tabs_divider_background);
            addView(v);
            addView(createTabView(i));
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
    }
};
