/*
 * Builds a row with a product hint label followed by the product name, inside a background
 * container. createView must run before bind, because bind writes to the text view that createView
 * creates.
 */
package com.zentero.qcoinpay.payview.panel;

import android.app.Activity;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zentero.qcoinpay.common.TextResources;
import com.zentero.qcoinpay.json.models.OrderModel;
import com.zentero.qcoinpay.resource.ResourceLoader;

public class ProductInfoView {

    private Activity activity;

    private LinearLayout container;
    private LinearLayout infoLayout;
    private TextView productText;

    public ProductInfoView(Activity activity) {
        this.activity = activity;
    }

    public LinearLayout createView() {
        container = new LinearLayout(activity);
        ResourceLoader resources = ResourceLoader.getInstance(activity);
        // The background drawable is fetched from ResourceLoader by numeric id.
        container.setBackgroundDrawable(resources.getDrawable(1073741827));

        // The layout is left at LinearLayout's default horizontal orientation, so the hint and the
        // name sit side by side.
        infoLayout = new LinearLayout(activity);
        TextView hintView = new TextView(activity);
        hintView.setTextSize(16);
        hintView.setText(TextResources.getText(TextResources.StringKey.tip_product));
        hintView.setTextColor(0xff888888);

        productText = new TextView(activity);
        productText.setTextSize(16);
        productText.setTextColor(0xff333333);
        productText.setSingleLine();

        infoLayout.addView(hintView);
        infoLayout.addView(productText);

        LinearLayout.LayoutParams rootParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        rootParams.gravity = Gravity.CENTER_VERTICAL;
        // Centered vertically inside the container and sized to its content.
        container.addView(infoLayout, rootParams);
        return container;
    }

    public void bind(OrderModel payInfo) {
        // Fails if createView has not run yet, since productText is still null then.
        productText.setText(payInfo.productName);
    }
}
