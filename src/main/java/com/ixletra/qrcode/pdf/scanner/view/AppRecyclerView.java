package com.ixletra.qrcode.pdf.scanner.view;

import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * RecyclerView with a fixed gap between horizontal items, and an adapter base whose holders are
 * AppRecyclerView.ViewHolder.
 */
public class AppRecyclerView extends RecyclerView {

    public AppRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Puts px pixels between neighbouring items; the first item keeps its left edge.
     */
    public void setHorizontalDivider(final int px) {
        addItemDecoration(new ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, State state) {
                if (parent.getChildAdapterPosition(view) > 0) {
                    outRect.left = px;
                }
            }
        });
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public ViewHolder(View itemView) {
            super(itemView);
        }
    }

    public abstract static class Adapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        public abstract AppRecyclerView.ViewHolder createItemViewHolder(ViewGroup parent, int viewType);

        /**
         * Holders of other types are not bound.
         */
        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            if (holder instanceof AppRecyclerView.ViewHolder) {
                onBindViewHolder((AppRecyclerView.ViewHolder) holder, position);
            }
        }

        public void onBindViewHolder(AppRecyclerView.ViewHolder holder, int position) {
        }
    }
}
