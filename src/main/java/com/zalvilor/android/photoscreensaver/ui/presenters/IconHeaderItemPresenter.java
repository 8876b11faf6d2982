/*
 * Supplies a Leanback list-row presenter whose row headers show an icon beside the row title. On
 * non-touch devices the headers also fade between an unselected alpha and full opacity as
 * selection changes. createListRowPresenter decides the fade mode once and gives it to both the
 * header presenter and the row's select effect. onCreateViewHolder reads the unselected alpha from
 * resources, onBindViewHolder fills icon and text from the row's IconHeaderItem, and
 * onSelectLevelChanged blends the alpha.
 */
package com.zalvilor.android.photoscreensaver.ui.presenters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;
import androidx.leanback.widget.ListRow;
import androidx.leanback.widget.ListRowPresenter;
import androidx.leanback.widget.Presenter;
import androidx.leanback.widget.RowHeaderPresenter;
import androidx.leanback.widget.RowHeaderView;

import com.zalvilor.android.photoscreensaver.R;
import com.zalvilor.android.photoscreensaver.ui.IconHeaderItem;
import com.zalvilor.android.photoscreensaver.util.android.DeviceUtil;

public class IconHeaderItemPresenter extends RowHeaderPresenter {

    /**
     * Set in onCreateViewHolder and used by the bind and select-level callbacks, so a holder must
     * be created before those run.
     */
    private float mUnselectedAlpha;
    private final boolean fade;

    public static Presenter createListRowPresenter(final Context context) {
        // Fading is on only when DeviceUtil.isTouch reports false; the same flag switches the
        // row's select effect, so headers and row content follow one mode.
        final boolean fade = !DeviceUtil.isTouch(context);

        final ListRowPresenter rowPresenter = new ListRowPresenter();
        rowPresenter.setHeaderPresenter(new IconHeaderItemPresenter(fade));
        rowPresenter.setSelectEffectEnabled(fade);
        return rowPresenter;
    }

    private IconHeaderItemPresenter(final boolean fade) {
        this.fade = fade;
    }

    @Override
    public void onBindViewHolder(final Presenter.ViewHolder viewHolder, final Object item) {
        // The item must be a ListRow whose header is an IconHeaderItem; anything else fails with
        // ClassCastException.
        final IconHeaderItem headerItem = (IconHeaderItem) ((ListRow) item).getHeaderItem();
        final View rootView = viewHolder.view;
        final ImageView iconView = rootView.findViewById(R.id.header_icon);
        iconView.setImageDrawable(ContextCompat.getDrawable(rootView.getContext(), headerItem.getIconResId()));
        if (fade) {
            rootView.setAlpha(mUnselectedAlpha);
        }

        final RowHeaderView headerTextView = rootView.findViewById(R.id.header_view);
        headerTextView.setText(headerItem.getName());
    }

    @Override
    public void onUnbindViewHolder(final Presenter.ViewHolder viewHolder) {

    }

    @Override
    public ViewHolder onCreateViewHolder(final ViewGroup parent) {
        mUnselectedAlpha = parent.getResources().getFraction(R.fraction.lb_browse_header_unselect_alpha, 1, 1);
        final View iconRoot = LayoutInflater.from(parent.getContext()).inflate(R.layout.leanback_sidebar_icon_header_row_item, parent, false);
        if (fade) {
            iconRoot.setAlpha(mUnselectedAlpha);
        }
        return new ViewHolder(iconRoot);
    }

    @Override
    protected void onSelectLevelChanged(final ViewHolder holder) {
        if (fade) {
            // Linear blend: with an unselected alpha of 0.5, level 0 gives 0.5, level 0.4 gives
            // 0.5 + 0.4 × 0.5 = 0.7, and level 1 gives 1.0.
            holder.view.setAlpha(mUnselectedAlpha + holder.getSelectLevel() * (1.0f - mUnselectedAlpha));
        }
    }
}
