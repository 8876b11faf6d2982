/*
 * Leanback vertical grid fragment that takes its presenter, adapter, listeners, title, side bar
 * and selection from the hosting AbstractGridViewActivity. On create it picks a grid presenter,
 * using a touch variant that turns finger-down into clicks, and sizes the column count to the
 * display width and the card size. On activity creation and on resume it refreshes the adapter
 * when the activity reports changed data. On touch devices it opens the side bar and pads the view
 * by the side bar's width.
 */
package com.zalvilor.android.photoscreensaver.ui.models;

import android.app.Activity;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.Size;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.leanback.app.VerticalGridSupportFragment;
import androidx.leanback.widget.FocusHighlight;
import androidx.leanback.widget.ObjectAdapter;
import androidx.leanback.widget.VerticalGridPresenter;
import androidx.leanback.widget.VerticalGridView;

import com.zalvilor.android.photoscreensaver.R;
import com.zalvilor.android.photoscreensaver.ui.presenters.CardPresenter;
import com.zalvilor.android.photoscreensaver.ui.sidebar.SideBar;
import com.zalvilor.android.photoscreensaver.util.android.DeviceUtil;
import com.zalvilor.android.photoscreensaver.util.android.DisplayUtil;

import java.util.Optional;

public class AbstractVerticalGridFragment<T extends ObjectAdapter> extends VerticalGridSupportFragment {

  private static int getNumColumnsForPhotoGrid(final Activity activity, final boolean hasSideBar, final Size cardSize) {
    final Resources resources = activity.getResources();
    final int width = DisplayUtil.getDisplayMode(activity.getWindow()).getLogicalSize().getWidth();

    // The side bar width is only subtracted on touch devices, matching onActivityCreated, which
    // only opens the side bar and pads the view there.
    final int innerWidth = hasSideBar && DeviceUtil.isTouch(activity)
        ? width - (int) resources.getDimension(R.dimen.side_bar_width)
        : width;
    final int padding    = (int) (resources.getDimension(R.dimen.activity_horizontal_margin) * 2.0f);
    final int margins    = (int) (resources.getDimension(R.dimen.lb_browse_padding_start) + resources.getDimension(R.dimen.lb_browse_padding_end));
    final int gap        = (int) (resources.getDimension(R.dimen.lb_browse_item_horizontal_spacing));

    int numCells = 0;
    // Example with 1720 pixels left after padding and margins, 250-wide cards and a gap of 20: the
    // condition still holds at 6 cells (1720 - 1500 - 100 = 120), so the count reaches 7; at 7 it
    // fails (1720 - 1750 - 120 < 0), and 6 is returned.
    while (innerWidth - padding - margins - numCells * cardSize.getWidth() - (numCells - 1) * gap > 0) {
      numCells++;
    }

    return numCells - 1;  // Go back one so we know for sure it fits!
  }

  private AbstractGridViewActivity<T> gridView;

  @Override
  public void onActivityCreated(final Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);

    // The activity raised its flag in onCreate, so whichever of this and onResume runs first
    // performs the update and the other skips it.
    if (gridView.takeIsDataChanged()) {
      gridView.updateAdapter();
    }

    final Optional<SideBar> sideBar = gridView.getSideBar();
    if (sideBar.isPresent()) {
      sideBar.get().onSideBarAddedToActivity(gridView);
      if (DeviceUtil.isTouch(gridView)) {
        sideBar.get().open(true);
        final int sideBarWidth = (int) getResources().getDimension(R.dimen.side_bar_width);
        // Left padding keeps the grid clear of the side bar, which is opened just above.
        getView().setPadding(sideBarWidth, 0, 0, 0);
      }
    }
  }

  @SuppressWarnings("unchecked")
  @Override
  public void onCreate(final Bundle savedInstanceState) {
    // Set before anything else, because every later step reads the host; a host that is not an
    // AbstractGridViewActivity fails this cast.
    gridView = (AbstractGridViewActivity<T>) requireActivity();

    super.onCreate(savedInstanceState);

    final VerticalGridPresenter gridPresenter;
    if (!DeviceUtil.isTouch(gridView)) {
      gridPresenter = new VerticalGridPresenter();
    } else {
      gridPresenter = new VerticalGridPresenter(FocusHighlight.ZOOM_FACTOR_NONE, false) {
        @Override
        protected ViewHolder createGridViewHolder(ViewGroup parent) {
          // Disable interception, so that cardviews are included in the touch event.
          ViewHolder vh = super.createGridViewHolder(parent);
          final VerticalGridView verticalGridView = vh.getGridView();
          verticalGridView.setOnClickListener(null);
          // Returning true consumes every touch event, so the grid's own touch handling does not
          // run. A click fires on finger-down for the card under the touch point, and touches
          // between cards do nothing.
          verticalGridView.setOnTouchListener((view, event) -> {
            verticalGridView.cancelPendingInputEvents();
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
              final View child = verticalGridView.findChildViewUnder(event.getX(), event.getY());
              if (child != null) {
                child.callOnClick();
              }
            }
            return true;
          });
          return vh;
        }
      };
    }

    final Optional<SideBar> sideBar = gridView.getSideBar();
    // getPresenter builds the presenter if needed, so its card size is available for the column
    // count.
    final CardPresenter cardPresenter = gridView.getPresenter();
    gridPresenter.setNumberOfColumns(getNumColumnsForPhotoGrid(gridView, sideBar.isPresent(), cardPresenter.getCardSize()));

    setGridPresenter(gridPresenter);
    setAdapter(gridView.getAdapter());
    setOnItemViewClickedListener(gridView.getOnItemClickedListener());
    setOnItemViewSelectedListener(gridView.getOnItemSelectedListener());
  }

  @Override
  public void onResume() {
    // The activity sets its own title first, then that title is copied to the fragment's header.
    gridView.setTitle();
    setTitle(gridView.getTitle());

    if (gridView.takeIsDataChanged()) {
      gridView.updateAdapter();
    }

    final Optional<SideBar> sideBar = gridView.getSideBar();
    if (sideBar.isPresent()) {
      sideBar.get().updateSelectedItems();
    }
    super.onResume();

    final int position = gridView.getSelectedPosition();
    // Only positive positions are applied, so the default -1 and position 0 leave the grid's
    // current selection; this runs after super.onResume.
    if (position > 0) {
      setSelectedPosition(position);
    }
  }
}
