/*
 * Dialog dismiss handler that looks up the birds canvas by id in the farm activity and unpauses
 * it, so play resumes once the dialog closes.
 */
package com.lorlara.farmlib;

import android.content.DialogInterface;

import com.lorlara.farmfree.R;

final class ResumeOnDismissListener implements DialogInterface.OnDismissListener {

  private AngryFarm farm;
  
  ResumeOnDismissListener(AngryFarm farm) {
    this.farm = farm;
  }
  
  @Override
  public void onDismiss(DialogInterface dialog) {
    BirdsCanvas view = (BirdsCanvas) farm.findViewById(R.id.BC);
    view.setPaused(false);
  }
  
}
