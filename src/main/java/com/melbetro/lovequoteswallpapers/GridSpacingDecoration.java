package com.melbetro.lovequoteswallpapers;

import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/** Spaces the cells of a grid evenly. */
public class GridSpacingDecoration extends RecyclerView.ItemDecoration {
    /** Half the spacing between two cells, in pixels */
    private final int halfSpacing;

    /**
     * @param context context used to convert dp to pixels
     * @param spacingDp spacing between cells in dp
     */
    public GridSpacingDecoration(Context context, float spacingDp) {
        float density = context.getResources().getDisplayMetrics().density;
        halfSpacing = Math.round(spacingDp * density / 2);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent,
                               RecyclerView.State state) {
        outRect.set(halfSpacing, halfSpacing, halfSpacing, halfSpacing);
    }
}
