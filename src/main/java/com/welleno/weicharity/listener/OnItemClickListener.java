/*
 * Callback receiving the position of a clicked item as an int.
 */
package com.welleno.weicharity.listener;

public interface OnItemClickListener {

  void onItemClick(int position);

}
