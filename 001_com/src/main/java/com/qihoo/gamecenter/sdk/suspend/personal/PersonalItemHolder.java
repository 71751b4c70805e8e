/*
 * Holds the views of one personal-center row, built from PersonalListItemLayout, and keeps the
 * FloatAdItem last bound to it. bindItem fills the icon, title and description, logs a show event,
 * and picks the status icon by whether FloatPreferences records the item's benefit id as claimed.
 * A click on the action button checks the network, records the benefit as claimed, switches the
 * status icon to the claimed look, logs a click event, and then opens the item's URL through
 * PersonalCenterHelper.openContainerPage.
 */
package com.qihoo.gamecenter.sdk.suspend.personal;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.qihoo.gamecenter.sdk.common.util.ToastUtil;
import com.qihoo.gamecenter.sdk.login.plugin.account.RequestParams;
import com.qihoo.gamecenter.sdk.suspend.image.ImageLoader;
import com.qihoo.gamecenter.sdk.suspend.request.model.FloatAdItem;
import com.qihoo.gamecenter.sdk.suspend.preference.FloatPreferences;
import com.qihoo.gamecenter.sdk.suspend.resource.DrawableManager;
import com.qihoo.gamecenter.sdk.suspend.resource.ViewIds;
import com.qihoo.gamecenter.sdk.suspend.util.MessageHelper;
import com.qihoo.gamecenter.sdk.suspend.personal.layout.PersonalListItemLayout;

class PersonalItemHolder {
	View itemView;

	ImageView iconView;
	TextView titleView;
	TextView descView;
	ImageView statusIcon;
	Button actionButton;

	Context context;
	FloatAdItem item;

	String statSource;
	String channel;

	/**
	 * With a null context the constructor returns before any field is set, so the holder has no
	 * itemView or child views.
	 */
	public PersonalItemHolder(Context context, String statSource, String channel) {
		if (null == context) {
			return;
		}

		this.context = context;
		this.statSource = statSource;
		this.channel = channel;

		this.itemView = new PersonalListItemLayout(this.context);

		this.iconView = ((ImageView) this.itemView.findViewById(ViewIds.PERSONAL_ITEM_ICON));
		this.titleView = ((TextView) this.itemView.findViewById(ViewIds.PERSONAL_ITEM_TITLE));
		this.descView = ((TextView) this.itemView.findViewById(ViewIds.PERSONAL_ITEM_DESC));
		this.statusIcon = ((ImageView) this.itemView.findViewById(ViewIds.PERSONAL_ITEM_STATUS));
		this.actionButton = ((Button) this.itemView.findViewById(ViewIds.PERSONAL_ITEM_BUTTON));

		// clickListener is already set here, because field initializers run before the constructor
		// body.
		this.actionButton.setOnClickListener(this.clickListener);
	}

	View.OnClickListener clickListener = new View.OnClickListener() {
		public void onClick(View v) {
			if (PersonalItemHolder.this.context == null) {
				return;
			}
			if (!RequestParams.isNetworkAvailable(PersonalItemHolder.this.context)) {
				// The toast says the network is unavailable; 80 is Gravity.BOTTOM, so it shows at
				// the bottom of the screen.
				ToastUtil.showToastWithGravity(PersonalItemHolder.this.context, "网络环境不通，请检查后重试", 80);
				return;
			}

			// The benefit is marked claimed before the icon is updated, so the result matches
			// bindItem's claimed branch: highlighted items show the highlight drawable, and others
			// hide the icon.
			PersonalItemHolder.this.openBenefit();
			if ((PersonalItemHolder.this.item != null) && (PersonalItemHolder.this.item.isHighlighted())) {
				PersonalItemHolder.this.statusIcon.setImageDrawable(DrawableManager.getInstance(PersonalItemHolder.this.context).getDrawable(67108959));

				PersonalItemHolder.this.statusIcon.setVisibility(View.VISIBLE);
			} else {
				PersonalItemHolder.this.statusIcon.setVisibility(View.GONE);
			}

			MessageHelper.showMessage("360FloatSdk_fuli_click_" + PersonalItemHolder.this.item.getId(), PersonalItemHolder.this.statSource, PersonalItemHolder.this.context);

			// The page opens only when there is an item with a non-empty URL and a non-empty
			// statistics source.
			if ((null != PersonalItemHolder.this.item) && (!TextUtils.isEmpty(PersonalItemHolder.this.item.getUrl())) && (!TextUtils.isEmpty(PersonalItemHolder.this.statSource))) {
				PersonalCenterHelper.openContainerPage(PersonalItemHolder.this.item.getUrl(), PersonalItemHolder.this.context);
			}
		}
	};

	protected void openBenefit()
	{
		// Despite the local name, this holds the item's benefit id; an empty one records nothing.
		String userId = this.item.getBenefitId();
		if ((context == null) || (TextUtils.isEmpty(userId))) {
			return;
		}
		try {
			FloatPreferences.setBenefitId(this.context, userId, true);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns false for an empty id or when reading the preference throws, and bindItem treats
	 * both as unclaimed.
	 */
	protected boolean isClaimed(String userId)
	{
		boolean isScheme = false;
		if (TextUtils.isEmpty(userId)) {
			return false;
		}
		try {
			isScheme = FloatPreferences.getBenefitId(this.context, userId);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return isScheme;
	}

	public void bindItem(FloatAdItem item) {
		// A null item leaves the previous binding and views untouched.
		if (null != item) {
			this.item = item;

			MessageHelper.showMessage("360FloatSdk_fuli_show_" + item.getId(), this.statSource, this.context);

			ImageLoader.getInstance(this.context).display(item.getIconUrl(), this.iconView, false);

			this.titleView.setText(item.getTitle());

			this.descView.setText(item.getDescription());

			// There are three cases: unclaimed shows one drawable, claimed and highlighted shows
			// another, and claimed but not highlighted hides the icon.
			if (!isClaimed(this.item.getBenefitId())) {
				this.statusIcon.setImageDrawable(DrawableManager.getInstance(this.context).getDrawable(67108960));
				//是否出现领取的图标
				this.statusIcon.setVisibility(View.VISIBLE);
			} else if (item.isHighlighted()) {
				this.statusIcon.setImageDrawable(DrawableManager.getInstance(this.context).getDrawable(67108959));
				this.statusIcon.setVisibility(View.VISIBLE);
			} else {
				this.statusIcon.setVisibility(View.GONE);
			}
		}
	}
}
