/*
 * ItemTouchHelper callback for the docs grid. One dragEnabled flag controls both whether a long
 * press starts a drag and which directions a drag may take. Each step of a drag is passed to the
 * ItemTouchCallback as adapter positions, and onItemClear follows when the dragged item is
 * released. Swiping is turned off.
 */
package com.ixletra.qrcode.pdf.scanner.view;

import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;

/**
 * Long-press drag in all four directions of the docs grid, without swipe. Moves are reported to
 * the ItemTouchCallback while drag is enabled.
 */
public class DocsDragCallback extends ItemTouchHelper.Callback {

    private final ItemTouchCallback callback;
    /**
     * False until setDragEnabled(true), so a new callback starts with dragging off.
     */
    private boolean dragEnabled;

    public DocsDragCallback(ItemTouchCallback callback) {
        this.callback = callback;
    }

    public void setDragEnabled(boolean enabled) {
        dragEnabled = enabled;
    }

    @Override
    public boolean isLongPressDragEnabled() {
        return dragEnabled;
    }

    @Override
    public boolean isItemViewSwipeEnabled() {
        return false;
    }

    @Override
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        int dragFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN | ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT;
        // With drag turned off, the drag flags are zero, which also blocks drags started by other
        // means than a long press.
        return makeMovementFlags(dragEnabled ? dragFlags : 0, 0);
    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder,
            RecyclerView.ViewHolder target) {
        // The boolean returned by onItemMove tells ItemTouchHelper whether the item really moved.
        return callback.onItemMove(viewHolder.getAdapterPosition(), target.getAdapterPosition());
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
    }

    @Override
    public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        // super is called first so that ItemTouchHelper resets the dragged view before the
        // listener hears of it.
        super.clearView(recyclerView, viewHolder);
        callback.onItemClear();
    }

    public interface ItemTouchCallback {
        boolean onItemMove(int fromPosition, int toPosition);

        void onItemClear();
    }
}
