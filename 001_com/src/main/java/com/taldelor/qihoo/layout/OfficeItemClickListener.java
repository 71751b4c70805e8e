/*
 * On item tap, enters the room shown at that row of the list.
 */
package com.taldelor.qihoo.layout;

import android.view.View;
import android.widget.AdapterView;

import com.taldelor.qihoo.model.RoomInfo;

final class OfficeItemClickListener implements AdapterView.OnItemClickListener {
  private Office office;

  OfficeItemClickListener(Office office) {
    super();
    this.office = office;
  }

  @Override
  public void onItemClick(AdapterView parent, View view, int position, long id) {
    Object item = parent.getAdapter().getItem(position);
    // The adapter's items must be RoomInfo, or this cast throws ClassCastException.
    this.office.enterRoom((RoomInfo)item);
  }
}
