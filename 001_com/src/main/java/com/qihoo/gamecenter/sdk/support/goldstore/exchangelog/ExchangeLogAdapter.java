/*
 * Shows exchange log entries as a one-column list of rows built in code, each holding an icon, a
 * title and an arrow. The AbsImageAdapter base calls createView for new rows and bindCell to fill
 * them, passing the row's ExchangeLogItem and any bitmap it has. bindCell shows the skin's default
 * icon when no bitmap is given. It also makes a click on the row open the item's url through
 * GoldStoreHelper. ViewHolder caches the row's child views on the row tag, finding them by the
 * fixed ids that createItemView assigns. getImageCacheDir picks the image cache folder based on
 * free space.
 */
package com.qihoo.gamecenter.sdk.support.goldstore.exchangelog;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.qihoo.gamecenter.sdk.common.util.DisplayUtil;
import com.qihoo.gamecenter.sdk.common.util.StorageUtils;
import com.qihoo.gamecenter.sdk.login.plugin.account.SdCardUtils;
import com.qihoo.gamecenter.sdk.support.component.bitmap.AbsImageAdapter;
import com.qihoo.gamecenter.sdk.support.skin.SkinManager;
import com.qihoo.gamecenter.sdk.support.goldstore.image.GoldStoreHelper;
import com.qihoo.gamecenter.sdk.support.utils.SupportLogger;

import java.io.File;

public class ExchangeLogAdapter extends AbsImageAdapter {
	/**
	 * Loaded once from the skin in the constructor and reused for every row that has no bitmap.
	 */
	private Drawable defaultIcon = null;
	
	public ExchangeLogAdapter(Activity activity, ListView listView, int gridItemCacheSize) {
		super(activity, listView, gridItemCacheSize);
		defaultIcon = SkinManager.getInstance(activity)
				.getDrawable(4194469);
	}
	
	@Override
	public int getColumnCount() {
		return 1;
	}

	@Override
	public String getCacheDir() {
		// Recomputed on every call, so the storage choice follows the free space at that moment,
		// and the directory is created if it is missing.
		return getImageCacheDir(activity);
	}

	@Override
	public View createView(Context context, int columnCount) {
		return createItemView(context);
	}

	@Override
	public void bindEmptyCell(int position, View item, int columnIndex) {}

	@Override
	public void bindCell(int position, View item, int columnIndex,
			Bitmap bitmap, final Object object) {
		ViewHolder holder = getHolder(item);
		// Both branches set the image, so a recycled row never keeps the previous item's picture.
		if(null == bitmap){
			holder.icon.setImageDrawable(defaultIcon);
		}else{
			holder.icon.setImageBitmap(bitmap);
		}
		// The cast is unchecked: any object that is not an ExchangeLogItem throws
		// ClassCastException here.
		final ExchangeLogItem gi = (ExchangeLogItem)object;
		holder.title.setText(gi.title);
		
		// A new listener is installed on every bind, and it copies the url at bind time, so a
		// recycled row opens the url of the item it currently shows.
		item.setOnClickListener(new View.OnClickListener() {
			private String url = gi.url;
			
			@Override
			public void onClick(View v) {
				SupportLogger.info("ExchangeLogListAdapter", "item ", url, " clicked!");
				GoldStoreHelper.openUrl(activity, url, true);
			}
		});
	}
	
	/**
	 * The first lookup on a row builds a ViewHolder by finding the children by id and stores it as
	 * the tag. Later binds reuse it, so findViewById runs once per row view.
	 */
	private ViewHolder getHolder(View item){
		Object obj = item.getTag();
		if(null == obj || !(obj instanceof ViewHolder)){
			obj = new ViewHolder();
			((ViewHolder)obj).bindViews(item);
			item.setTag(obj);
		}
		return (ViewHolder)obj;
	}
	
	private View createItemView(Context context){
		LinearLayout itemLayout = new LinearLayout(context);
		// AbsListView.LayoutParams are used because the row is a direct ListView child: full width
		// and 91dip high.
		AbsListView.LayoutParams lp = new AbsListView.LayoutParams(LayoutParams.MATCH_PARENT, 
				DisplayUtil.dipToPx(context, 91));
		itemLayout.setLayoutParams(lp);
		itemLayout.setOrientation(LinearLayout.HORIZONTAL);
		itemLayout.setGravity(Gravity.CENTER_VERTICAL);
		
		SkinManager.getInstance(context)
		.loadBackground(itemLayout, 12583084);
		
		ImageView icon = new ImageView(context);
		icon.setId(ViewHolder.ICON_ID);
		LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(
				DisplayUtil.dipToPx(context, 60.0f),
				DisplayUtil.dipToPx(context, 60.0f));
		llp.leftMargin = DisplayUtil.dipToPx(context, 12.0f);
		icon.setLayoutParams(llp);
		icon.setScaleType(ScaleType.FIT_XY);
		itemLayout.addView(icon);
		
		TextView title = new TextView(context);
		title.setId(ViewHolder.ITEM_TITLE_ID);
		// Zero width with weight 1 gives the title all the space between the icon and the arrow,
		// which pushes the arrow to the right edge.
		LinearLayout.LayoutParams llp2 = new LinearLayout.LayoutParams(0, 
				LayoutParams.WRAP_CONTENT, 1.0f);
		llp2.leftMargin = DisplayUtil.dipToPx(context, 10);
		title.setLayoutParams(llp2);
		title.setTextSize(TypedValue.COMPLEX_UNIT_DIP, DisplayUtil.scaleDip(context, 19));
		title.setTextColor(0xFF333333);
		itemLayout.addView(title);
		
		ImageView arrow = new ImageView(context);
		arrow.setId(ViewHolder.ARROW_ID);
		LinearLayout.LayoutParams llp3 = new LinearLayout.LayoutParams(
				DisplayUtil.dipToPx(context, 8.5f),
				DisplayUtil.dipToPx(context, 15.0f));
		llp3.rightMargin = DisplayUtil.dipToPx(context, 10.0f);
		arrow.setLayoutParams(llp3);
		arrow.setScaleType(ScaleType.FIT_XY);
		SkinManager.getInstance(context)
		.loadImage(arrow, 4194467);
		itemLayout.addView(arrow);
		
		return itemLayout;
	}
	
	public class ViewHolder{

		/**
		 * These ids must match the ones setId assigns in createItemView, or bindViews gets null
		 * views.
		 */
		public static final int ICON_ID = 10000001;
		public static final int ITEM_TITLE_ID = 10000002;
		public static final int ARROW_ID = 10000003;
		
		public ImageView icon;
		public TextView title;
		public ImageView arrow;
		
		public void bindViews(View item){
			icon = (ImageView)item.findViewById(ICON_ID);
			title = (TextView)item.findViewById(ITEM_TITLE_ID);
			arrow = (ImageView)item.findViewById(ARROW_ID);
		}
	}

	/**
	 * When StorageUtils.getFreeSpace() exceeds 1024*1024, the SdCardUtils cache folder is used;
	 * otherwise the app's internal cache dir is used. Both paths end in imgcache/goldexchangelog/
	 * with a trailing separator. The path is returned whatever mkdirs reports, and mkdirs also
	 * returns false when the folder already exists.
	 */
	private String getImageCacheDir(Context context) {
		String cachePath = null;
		if (StorageUtils.getFreeSpace() > 1024 * 1024) {
			cachePath = SdCardUtils.getCacheFolder(context) + File.separator + "imgcache" + File.separator + "goldexchangelog" + File.separator;
		} else {
			cachePath = context.getCacheDir() + File.separator + "imgcache"  + File.separator + "goldexchangelog" + File.separator;
		}

		File file = new File(cachePath);
		file.mkdirs();
		return cachePath;
	}
}
