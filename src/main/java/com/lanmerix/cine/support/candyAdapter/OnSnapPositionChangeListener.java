/*
 * Callback with a single method that receives an int position value.
 */
package com.lanmerix.cine.support.candyAdapter;

public interface OnSnapPositionChangeListener {
  void onSnapPositionChange(int position);
}
