/*
 * ImageDialog subclass whose only change is in menu preparation. Returning false from
 * onPrepareOptionsMenu tells Android not to display the options menu.
 */
package com.lorlara.farmlib;

import android.content.Context;
import android.view.Menu;

import com.lorlara.ui.ImageDialog;

final class FarmMenuDialog extends ImageDialog {
  private AngryFarm farm;
  FarmMenuDialog(AngryFarm farm, Context context) {
    super(context);
    this.farm = farm;
  }
  
  @Override
  public boolean onPrepareOptionsMenu(Menu menu) {
    // Close the dialog instead of showing a menu.
    this.dismiss();
    return false;
  }
}
