/*
 * Fills the title and body of the purchase details row. The body joins the descriptions of every
 * item the helper reports as not purchased, in enum order, separated by blank lines.
 */
package com.zalvilor.android.photoscreensaver.purchases.ui;

import android.content.res.Resources;

import androidx.leanback.widget.AbstractDetailsDescriptionPresenter;

import com.zalvilor.android.photoscreensaver.R;
import com.zalvilor.android.photoscreensaver.purchases.Item;
import com.zalvilor.android.photoscreensaver.purchases.PurchaseHelper;

public class PurchaseDetailsPresenter extends AbstractDetailsDescriptionPresenter {

  private final PurchaseHelper purchases;
  private final Resources resources;

  PurchaseDetailsPresenter(final PurchaseHelper purchases, final Resources resources) {
    this.purchases = purchases;
    this.resources = resources;
  }

  private String getBodyText() {
    final StringBuilder text = new StringBuilder();

    for (final Item item : Item.values()) {
      if (!purchases.isPurchased(item)) {
        text.append(resources.getString(item.getDescriptionResId())).append("\n\n");
      }
    }
    // trim removes the blank line left after the last description. When every item is purchased,
    // the body is an empty string.
    return text.toString().trim();
  }

  @Override
  protected void onBindDescription(final ViewHolder vh, final Object item) {
    vh.getTitle().setText(R.string.purchases_screen_title);
    vh.getBody().setText(getBodyText());
  }

}
