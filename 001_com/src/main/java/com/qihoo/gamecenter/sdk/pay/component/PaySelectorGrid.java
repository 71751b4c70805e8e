/*
 * Lays out selectable option views in a vertical grid and keeps exactly one of them selected. The
 * grid serves as the click listener for its options. Each option's tag must be a Pair of String
 * and Integer, which onClick unpacks for the listener. A click reports deselection of the previous
 * option, then selection of the clicked one. A SelectionListener must be in place before any
 * option is clicked.
 */
package com.qihoo.gamecenter.sdk.pay.component;

import android.content.Context;
import android.util.Pair;
import android.view.View;
import android.widget.LinearLayout;

import com.qihoo.gamecenter.sdk.common.util.DisplayUtil;

public final class PaySelectorGrid extends LinearLayout implements View.OnClickListener
{
    public interface SelectionListener
	{
        /**
         * 某选项被选中的监听
         * @param selectedView  被选中的View
         * @param tag       选项View上绑定的Pair中的String
         * @param value     选项View上绑定的Pair中的Integer
         */
		boolean onItemSelected( View selectedView, String tag, int value);
		
		boolean onItemDeselected( View selectedView, String tag, int value);
	}
	
    /**
     * Number of options per row, default 4.
     */
    private int columns = 4;
	private int itemPadding;
    private SelectionListener selectionListener;
    private View selectedView;
    private int separatorLineSize = 1;
    private int separatorLineColor = 0xffcccccc;
    private boolean separatorBorderEnable = true;
	
	public PaySelectorGrid(Context paramContext)
	{
		super(paramContext, null);
		itemPadding = DisplayUtil.dipToPx( paramContext, 9);
		setOrientation(LinearLayout.VERTICAL);
	}
	
	public void setSeparatorLineColor( int separatorLineColor){
        this.separatorLineColor = separatorLineColor;
        // The separator color also becomes the grid's background.
        setBackgroundColor(this.separatorLineColor);
	}
	
	public void setItemPadding( int gap){
		// The gap is in dp with a floor of 2, so 1 becomes 2dp; the value is converted to pixels
		// here.
		itemPadding = DisplayUtil.dipToPx( getContext(), Math.max(gap, 2));
	}
	
	public void setSeparatorLineSize( int lineSize){
        // The line size has a floor of 1, so 0 or negative values become 1.
        this.separatorLineSize = Math.max(1, lineSize);
	}
	
	public void setSeparatorBorderEnable( boolean isEnable){
        this.separatorBorderEnable = isEnable;
	}
	
	@Override
	public void onClick(View paramView)
	{
		// The previous option is reported as deselected before the new one is reported as
		// selected.
		if(selectedView != null){
            Pair<String,Integer> tagValue = (Pair<String, Integer>) selectedView.getTag();
            selectionListener.onItemDeselected(selectedView, tagValue.first,tagValue.second);

            selectedView.setPadding(0, itemPadding, 0, itemPadding);
		}

        Pair<String,Integer> tagValue = (Pair<String, Integer>) paramView.getTag();
        // Recorded before the listener runs, so the listener sees the new selection.
        selectedView = paramView;
        selectionListener.onItemSelected(selectedView, tagValue.first,tagValue.second);
        paramView.setPadding(0, itemPadding, 0, itemPadding);
	}
}
