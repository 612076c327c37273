/*
 * Finds the adapter position of the view a SnapHelper picks for snapping. It falls back to
 * RecyclerView.NO_POSITION when the RecyclerView has no layout manager or no snap view is found.
 */
package com.lanmerix.cine.support.candyAdapter;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SnapHelper;

public class SnapHelperExt {
  public static int getSnapPosition(SnapHelper snapHelper, RecyclerView recyclerView) {
    if(recyclerView.getLayoutManager() != null) {
      RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
      if (snapHelper.findSnapView(layoutManager) != null) {
        return layoutManager.getPosition(snapHelper.findSnapView(layoutManager));
      }
    }
    return RecyclerView.NO_POSITION;
  }
}
