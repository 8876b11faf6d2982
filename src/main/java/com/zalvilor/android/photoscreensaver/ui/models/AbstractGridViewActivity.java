/*
 * Base activity for leanback grid screens that owns the card presenter, its adapter and an
 * optional side bar, which a hosting grid fragment reads back. The presenter is built lazily from
 * the database, settings and monitoring objects, so getPresenter works even when called before
 * onCreate finishes. onCreate then builds the adapter and side bar, and onDestroy disposes the
 * presenter. A one-shot data-changed flag, raised in onCreate and cleared by takeIsDataChanged,
 * lets the fragment refresh the adapter once.
 */
package com.zalvilor.android.photoscreensaver.ui.models;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import androidx.leanback.widget.ObjectAdapter;
import androidx.leanback.widget.OnItemViewClickedListener;
import androidx.leanback.widget.OnItemViewSelectedListener;

import com.zalvilor.android.photoscreensaver.PhotoScreensaverApplication;
import com.zalvilor.android.photoscreensaver.db.Database;
import com.zalvilor.android.photoscreensaver.logging.Monitoring;
import com.zalvilor.android.photoscreensaver.settings.SettingsHelper;
import com.zalvilor.android.photoscreensaver.ui.BaseActivity;
import com.zalvilor.android.photoscreensaver.ui.presenters.CardPresenter;
import com.zalvilor.android.photoscreensaver.ui.sidebar.SideBar;

import java.util.Optional;

public abstract class AbstractGridViewActivity<T extends ObjectAdapter> extends BaseActivity {

  private final CardPresenter.Builder cardPresenterBuilder;

  protected Database db;
  protected Monitoring monitoring;
  protected SettingsHelper settings;

  private boolean dataChanged;
  private CardPresenter presenter;
  private T adapter;

  private SideBar sideBar;

  protected AbstractGridViewActivity(final CardPresenter.Builder cardPresenterBuilder) {
    // Method references route the presenter's card key and long-click events to this activity's
    // overridable onKey and onLongClick, so subclasses only need to override those methods.
    this.cardPresenterBuilder = cardPresenterBuilder
        .keyListener(this::onKey)
        .longClickListener(this::onLongClick);
  }

  protected abstract T createAdapter(CardPresenter presenter);

  protected SideBar createSideBar() {
    return null;
  }

  protected T getAdapter() {
    return adapter;
  }

  public abstract OnItemViewClickedListener getOnItemClickedListener();

  public OnItemViewSelectedListener getOnItemSelectedListener() {
    return null;
  }

  protected CardPresenter getPresenter() {
    maybeInit();
    return presenter;
  }

  /**
   * The default -1 is ignored by the grid fragment, which only applies positions greater than 0.
   */
  public int getSelectedPosition() {
    return -1;
  }

  public Optional<SideBar> getSideBar() {
    return Optional.ofNullable(sideBar);
  }

  protected void maybeInit() {
    // Any null field triggers a full rebuild. The adapter is not checked, so calls made before
    // onCreate assigns it reuse the same presenter.
    if (db == null || settings == null || presenter == null) {
      db = PhotoScreensaverApplication.getDatabase(this);
      settings = PhotoScreensaverApplication.getSettings(this);
      monitoring = PhotoScreensaverApplication.getMonitoring(this);
      presenter = cardPresenterBuilder.build(this, db, settings, monitoring);
    }
  }

  @Override
  protected void onCreate(final Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    maybeInit();
    // maybeInit has just run, so the presenter passed here is non-null.
    adapter = createAdapter(presenter);
    sideBar = createSideBar();
    // Raised so that the first takeIsDataChanged call after creation triggers updateAdapter.
    dataChanged = true;
  }

  @Override
  protected void onDestroy() {
    if (presenter != null) {
      presenter.dispose();
    }
    super.onDestroy();
  }

  protected boolean onKey(final View v, final int keyCode, final KeyEvent event) {
    return false;
  }

  protected boolean onLongClick(final View v) {
    return false;
  }

  public abstract void setTitle();

  /**
   * Returns the flag and clears it, so of several callers (the fragment's onActivityCreated and
   * onResume) only the first sees true until the flag is raised again.
   */
  public boolean takeIsDataChanged() {
    final boolean dataChanged = this.dataChanged;
    this.dataChanged = false;
    return dataChanged;
  }

  public abstract void updateAdapter();
}
