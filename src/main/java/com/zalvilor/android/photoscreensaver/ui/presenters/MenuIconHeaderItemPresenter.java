/*
 * Binds a menu header row with the parent icon header binding, then makes the row focusable, also
 * in touch mode, and fixes its header label to 140 dp.
 */
package com.zalvilor.android.photoscreensaver.ui.presenters;

import androidx.leanback.widget.Presenter;
import androidx.leanback.widget.RowHeaderView;
import android.view.View;

import com.zalvilor.android.photoscreensaver.R;
import com.zalvilor.android.photoscreensaver.util.android.DisplayUtil;
import com.zalvilor.android.photoscreensaver.util.android.ViewUtil;

public class MenuIconHeaderItemPresenter extends IconHeaderItemPresenter {

    /**
     * Computed once when the class loads, not on each bind.
     */
    private static final int LABEL_WIDTH = DisplayUtil.dpToPx(140);

    @Override
    public void onBindViewHolder(final Presenter.ViewHolder holder, final Object item) {
        // Runs first, so the focus and width settings below are applied after anything the parent
        // binding sets.
        super.onBindViewHolder(holder, item);

        final View view = holder.view;
        view.setFocusable(true);
        view.setFocusableInTouchMode(true);

        final RowHeaderView headerView = view.findViewById(R.id.header_view);
        ViewUtil.setWidth(headerView, LABEL_WIDTH);
    }
}
