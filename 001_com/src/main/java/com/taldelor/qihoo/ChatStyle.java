/*
 * Shared colors and pixel sizes for the chat UI. Classes implement the interface to use them
 * unqualified, as ContactListAdapter does with colorTextDark.
 */
package com.taldelor.qihoo;

import android.graphics.Color;

import com.taldelor.api.utils.DensityUtil;

public interface ChatStyle {
   int colorTextDark = Color.rgb(51, 51, 51);
   int colorTextGray = Color.rgb(153, 153, 153);
   /**
    * The dp sizes are converted to pixels once, when the interface is first initialized.
    */
   int sizeAvatar = DensityUtil.dp2px(40.0F);
   int sizeSmallIcon = DensityUtil.dp2px(24.0F);
   int colorAccent = Color.rgb(248, 83, 9);
   int colorHint = Color.rgb(115, 115, 115);
   int sizeSmiley = DensityUtil.dp2px(25.0F);
   int sizeButton = DensityUtil.dp2px(32.0F);
   int sizeTitleBar = DensityUtil.dp2px(42.0F);
}
