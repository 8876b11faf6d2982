/*
 * Contract for setting choices: each exposes a title and a description resource id.
 */
package com.zalvilor.android.photoscreensaver.ui.leanback.selection.enums;

public interface SettingEnum {

  int getTitle();

  int getDescription();
}
