/*
 * Two-value setting choice: each constant carries an on or off title string resource, and the
 * description is 0 for both, so only a title is given.
 */
package com.zalvilor.android.photoscreensaver.ui.leanback.selection.enums;

import com.zalvilor.android.photoscreensaver.R;

public enum BooleanSettingEnum implements SettingEnum {

  TRUE(R.string.pref_boolean_option_on),
  FALSE(R.string.pref_boolean_option_off);

  private final int title;

  BooleanSettingEnum(final int title) {
    this.title = title;
  }

  @Override
  public int getDescription() {
    return 0;
  }

  @Override
  public int getTitle() {
    return title;
  }
}
