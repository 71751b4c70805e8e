/*
 * Base RelativeLayout for pay widgets. It loads the shared PayResources for the context, sets tag
 * to the concrete subclass name, converts dip to px, offers an empty onStateChanged hook for
 * subclasses, and sums a view's position up to a given ancestor.
 */
package com.qihoo.gamecenter.sdk.pay.component;

import android.content.Context;
import android.view.View;
import android.view.ViewParent;
import android.widget.RelativeLayout;

import com.qihoo.gamecenter.sdk.common.util.DisplayUtil;
import com.qihoo.gamecenter.sdk.pay.res.PayResources;

/**
 * 支付控件的基类
 */
public abstract class APayWidget extends RelativeLayout{

	protected String tag = APayWidget.class.getSimpleName();
	
	/** 资源加载类*/
	protected final PayResources resources;
	
	/** 把传入的参数转换成本地分辨率对应的px
	 *  @param dipValue dip值 */
	protected float dipToPx(float dipValue) {
		return DisplayUtil.dipToPx(getContext(),dipValue);
	}

	public APayWidget(Context context) {
		super(context);
		resources = PayResources.getInstance(context);
		
		// Replaces the base class name with the runtime subclass name, so log tags name the actual
		// widget.
		tag = getClass().getSimpleName();
	}
	
	/**
	 * 状态发生了改变
	 */
	public void onStateChanged(int state) {
		
	}
	/**
	 * 计算指定组件到祖先组件的组件位置，找不到祖先组件时结果为0<br>
	 * @param v 指定的组件
	 * @param ancestor 祖先组件
	 * @param offset length==2 int[0]对应x int[1]对应y
	 */
	public static final void accumulateOffset(View v, View ancestor,int[] offset) {
		final ViewParent parent = v.getParent();
		// Adds to offset without resetting it, so the caller must pass {0, 0}. v's own scroll is
		// not subtracted.
		offset[0] += v.getLeft();
		offset[1] += v.getTop();
		
		ViewParent p = parent;
		// Each parent adds its left and top minus its scroll. The walk stops at the ancestor or at
		// the first parent that is not a View. Only a chain that ends in null zeroes the result; a
		// non-View parent keeps the sum.
		while (p instanceof View && p != ancestor) {
			final View pView = (View) p;
			offset[0] += pView.getLeft() - pView.getScrollX();
			offset[1] += pView.getTop() - pView.getScrollY();
			p = pView.getParent();
		}
		
		if (p == null) {
			offset[0] = 0;
			offset[1] = 0;
		}
	}
	
}
