/*
 * Backs a RecyclerView of scanned documents: each Doc becomes a thumbnail cell, an AdDoc becomes
 * an ad cell, and one blank spacer row follows the last doc. The same list serves two layouts:
 * top-level mode shows name, date and child count, while child mode shows a two-digit position
 * number instead. Selection state is a list of doc ids shared by click handling, select-all and
 * binding. Selection changes are pushed as PayloadCheckbox partial binds, so only the checkbox,
 * cover and drag handle are redrawn. Drag reordering changes the list in place, renumbers cells
 * with PayloadSort and reports each move to the ItemListener.
 */
package com.ixletra.qrcode.pdf.scanner.docs;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Space;
import android.widget.TextView;

import com.ixletra.qrcode.pdf.scanner.R;
import com.ixletra.qrcode.pdf.scanner.comom.AdDoc;
import com.ixletra.qrcode.pdf.scanner.comom.Doc;
import com.ixletra.qrcode.pdf.scanner.image.ImageLoader;
import com.ixletra.qrcode.pdf.scanner.image.ImageOptions;
import com.ixletra.qrcode.pdf.scanner.util.DateUtils;
import com.ixletra.qrcode.pdf.scanner.util.Logger;
import com.ixletra.qrcode.pdf.scanner.view.DocsDragCallback;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class DocsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
        implements DocsDragCallback.ItemTouchCallback {

    private final String tag = getClass().getSimpleName();
    /**
     * Held by reference, so reorders made during a drag change the caller's list too. May be null;
     * every count method treats null like an empty list.
     */
    private List<Doc> docs;
    private Context context;
    private ItemListener listener;
    /**
     * Ids of selected docs, created on the first select or select-all; null means nothing has been
     * selected yet. getSelectedIds returns this same list.
     */
    private List<Long> selectedIds;
    /**
     * When true, a tap toggles the cell's selection instead of opening the doc, and the checkbox
     * and cover are shown.
     */
    private boolean selectionMode;
    /**
     * Fixed at construction; true switches cells to the numbered form and allows the drag handle
     * in selection mode.
     */
    private boolean childMode;
    private Random random = new Random();

    public DocsAdapter(Context context, List<Doc> docs, boolean childMode, ItemListener listener) {
        this.context = context;
        this.docs = docs;
        this.childMode = childMode;
        this.listener = listener;
    }

    /**
     * Without this span lookup a grid would give the spacer a single column. Example: with span
     * count 3 and 5 docs, position 5 is the spacer and gets span 3, while positions 0 to 4 get
     * span 1.
     */
    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        if (recyclerView.getLayoutManager() instanceof GridLayoutManager) {
            final GridLayoutManager layoutManager = (GridLayoutManager) recyclerView.getLayoutManager();
            layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    if (docs == null || docs.isEmpty()) {
                        return 1;
                    }
                    // The trailing spacer spans the whole row
                    if (position == docs.size()) {
                        return layoutManager.getSpanCount();
                    }
                    return 1;
                }
            });
        }
    }

    /**
     * Returns null for the spacer position (equal to docs.size()) or anything beyond it, so
     * callers must null-check.
     */
    private Doc getDoc(int position) {
        if (position >= docs.size()) {
            return null;
        }
        return docs.get(position);
    }

    /**
     * View types come from getItemViewType: -1 is the spacer, -2 an ad, and anything else a doc
     * cell.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == -1) {
            // A bare Space with zero requested width and a fixed height from a dimension resource,
            // giving the trailing row its height.
            Space space = new Space(context);
            space.setLayoutParams(new ViewGroup.LayoutParams(0, context.getResources().getDimensionPixelSize(R.dimen.main_bridge_height)));
            return new BlankViewHolder(space);
        }
        if (viewType == -2) {
            View view = LayoutInflater.from(context)
                    .inflate(R.layout.item_docs_ad, parent, false);
            return new AdViewHolder(view);
        }
        View view = LayoutInflater.from(context)
                .inflate(R.layout.item_docs, parent, false);
        return new DocViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Ad cells get no binding here.
        if (holder instanceof AdViewHolder) {

        } else if (holder instanceof DocViewHolder) {
            DocViewHolder h = (DocViewHolder) holder;
            // The doc is found by the holder's adapter position, while the numbering below uses
            // the position argument.
            Doc doc = getDoc(holder.getAdapterPosition());
            if (doc == null) {
                Logger.logWarn(tag, "doc is null " + holder.getAdapterPosition());
                return;
            }
            // Prefer the cover image, fall back to the original file
            String path = (TextUtils.isEmpty(doc.cropPath)) ? doc.originPath : doc.cropPath;

            ImageLoader.getInstance().load(context.getApplicationContext(), h.image,
                    new ImageOptions.ImageOptionsBuilder()
                            .crossFade(true)
                            .url(path)
                            .build());

            h.name.setText(doc.folderName);
            h.date.setText(DateUtils.formatDate(doc.getCreateTime()));
            // A new listener is attached on each bind. It reads the holder's position at click
            // time, so it still finds the right doc after a move.
            h.image.setOnClickListener(new ItemClickListener(this, h));

            // The checkbox and cover show only in selection mode, and the drag handle additionally
            // needs child mode. Keep this block in step with the PayloadCheckbox branch below,
            // which redraws just these views.
            if (selectionMode) {
                h.checkbox.setVisibility(View.VISIBLE);
                if (childMode) {
                    h.drag.setVisibility(View.VISIBLE);
                } else {
                    h.drag.setVisibility(View.GONE);
                }
                h.checkbox.setSelected(isSelected(doc.getId()));
                h.cover.setVisibility(View.VISIBLE);
            } else {
                h.checkbox.setVisibility(View.GONE);
                h.drag.setVisibility(View.GONE);
                h.cover.setVisibility(View.GONE);
            }

            if (childMode) {
                h.name.setVisibility(View.GONE);
                h.date.setVisibility(View.GONE);
                h.count.setVisibility(View.GONE);
                h.childCount.setVisibility(View.VISIBLE);
                // Positions are zero-based and shown one-based with two digits: 0 gives "01", 8
                // gives "09", 9 gives "10", 98 gives "99"; from 99 on the text stays empty and
                // shows 99 with a superscript plus.
                String text = "";
                if (position < 9) {
                    text = "0" + (position + 1);
                } else if (position < 99) {
                    text += (position + 1);
                }
                h.childCount.setText(TextUtils.isEmpty(text) ? Html.fromHtml("99<sup>+</sup>") : text);
            } else {
                h.name.setVisibility(View.VISIBLE);
                h.date.setVisibility(View.VISIBLE);
                h.count.setVisibility(View.VISIBLE);
                h.childCount.setVisibility(View.GONE);
                // Counts of 100 or more show as 99 with a superscript plus; 99 itself shows as
                // plain 99.
                h.count.setText(doc.childrenCount < 100 ? String.valueOf(doc.childrenCount) : Html.fromHtml("99<sup>+</sup>"));
            }
        }
    }

    /**
     * Only the first payload is checked; an empty payload list falls back to the full bind.
     * PayloadCheckbox redraws the selection views and PayloadSort renumbers the cell.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position, List<Object> payloads) {
        if (payloads.isEmpty()) {
            onBindViewHolder(holder, position);
        } else {
            if (payloads.get(0) instanceof PayloadCheckbox) {
                Logger.logDebug(tag, "PayloadCheckbox");
                if (holder instanceof DocViewHolder) {
                    DocViewHolder h = (DocViewHolder) holder;
                    if (selectionMode) {
                        h.checkbox.setVisibility(View.VISIBLE);
                        if (childMode) {
                            h.drag.setVisibility(View.VISIBLE);
                        } else {
                            h.drag.setVisibility(View.GONE);
                        }
                        // Here the position argument is used; for the spacer getDoc returns null
                        // and the box shows unchecked.
                        Doc d = getDoc(position);
                        h.checkbox.setSelected(d != null && isSelected(d.getId()));
                        h.cover.setVisibility(View.VISIBLE);
                    } else {
                        h.checkbox.setVisibility(View.GONE);
                        h.drag.setVisibility(View.GONE);
                        h.cover.setVisibility(View.GONE);
                    }
                }

            } else if (payloads.get(0) instanceof PayloadSort) {
                Logger.logDebug(tag, "PayloadCheckbox");
                if (holder instanceof DocViewHolder) {
                    DocViewHolder h = (DocViewHolder) holder;
                    // Same numbering rule as the full bind, so a dragged cell and a freshly bound
                    // one show the same number.
                    String text = "";
                    if (position < 9) {
                        text = "0" + (position + 1);
                    } else if (position < 99) {
                        text += (position + 1);
                    }
                    h.childCount.setText(TextUtils.isEmpty(text) ? Html.fromHtml("99<sup>+</sup>") : text);
                    h.childCount.setTextColor(context.getResources().getColor(R.color.white));
                }

            }
        }
    }

    /**
     * Entering or leaving selection mode always starts from an empty selection, without telling
     * the listener. The redraw range counts docs only, so the spacer is left out.
     */
    public void setSelectionMode(boolean selectionMode) {
        this.selectionMode = selectionMode;
        if (selectedIds != null) {
            selectedIds.clear();
        }
        notifyItemRangeChanged(0, getDocCount(), new PayloadCheckbox());
    }

    /**
     * Only index 0 is checked, so an ad counts only when it heads the list.
     */
    private boolean hasAdDoc() {
        if (docs == null || docs.isEmpty()) {
            return false;
        }
        return (docs.get(0) instanceof AdDoc);
    }

    private int getDocCount() {
        if (docs == null || docs.isEmpty()) {
            return 0;
        }
        return docs.size();
    }

    // selection mode --------------------------------------------------------------------

    private boolean isSelected(long docId) {
        return selectedIds != null && selectedIds.contains(docId);
    }

    private void select(long docId) {
        if (selectedIds == null) {
            selectedIds = new ArrayList<>();
        }
        selectedIds.add(docId);
    }

    /**
     * Works as a toggle. Example: 6 items with an ad at index 0 give a threshold of 5; with 5 or
     * more ids already selected everything is cleared, otherwise all non-ad ids are selected.
     */
    public void selectAll() {
        if (docs == null || docs.isEmpty()) {
            return;
        }
        // Everything is already selected: toggle back to no selection
        if (selectedIds != null && selectedIds.size() >= (hasAdDoc() ? getDocCount() - 1 : getDocCount())) {
            clearSelection();
            return;
        }
        if (selectedIds != null) {
            selectedIds.clear();
        } else {
            selectedIds = new ArrayList<>();
        }
        for (Doc doc : docs) {
            if (doc instanceof AdDoc) {
                continue;
            }
            selectedIds.add(doc.getId());
        }
        if (listener != null) {
            // The listener receives the whole list, including any AdDoc, not just the selected
            // ids.
            listener.onAllSelected(docs);
        }
        notifyItemRangeChanged(0, getDocCount(), new PayloadCheckbox());
    }

    private void deselect(long docId) {
        if (selectedIds == null) {
            return;
        }
        // Boxing to Long makes the removal go by value rather than by index.
        selectedIds.remove(Long.valueOf(docId));
    }

    /**
     * Unlike setSelectionMode, this tells the listener. It does nothing at all, not even notify,
     * when the list is empty.
     */
    private void clearSelection() {
        if (docs == null || docs.isEmpty()) {
            return;
        }
        if (selectedIds != null) {
            selectedIds.clear();
        }
        if (listener != null) {
            listener.onSelectionCleared();
        }
        notifyItemRangeChanged(0, getDocCount(), new PayloadCheckbox());
    }

    /**
     * Returns the live list, or null before any selection. Mode changes clear it in place, which
     * also empties any reference a caller kept.
     */
    public List<Long> getSelectedIds() {
        return selectedIds;
    }

    /**
     * Replaces the list without any notify call; the caller must notify the adapter for the view
     * to update.
     */
    public void setDocs(List<Doc> docs) {
        this.docs = docs;
    }

    // DocsDragCallback ---------------------------------------------------------

    private boolean isSwapBlocked(int from, int to) {
        return false;
    }

    @Override
    public boolean onItemMove(int fromPosition, int toPosition) {
        Logger.logDebug(tag, "onItemMove" + "fromPosition:" + fromPosition + "----toPosition:" + toPosition);
        // Both positions must be real docs, so the spacer can never take part in a move.
        if (fromPosition < docs.size() && toPosition < docs.size()) {
            if (isSwapBlocked(fromPosition, toPosition)) {
                return false;
            }
            // Removing and then inserting gives the same result as notifyItemMoved: moving 0 to 2
            // in [A,B,C] gives [B,C] and then [B,C,A].
            docs.add(toPosition, docs.remove(fromPosition));
            notifyItemMoved(fromPosition, toPosition);
            // Every cell is renumbered because the numbers derive from position and the move has
            // shifted them.
            notifyItemRangeChanged(0, getItemCount(), new PayloadSort());
            // Called once for each step of a drag; the end of a drag reaches the listener
            // separately through onItemClear.
            if (listener != null) listener.onDocMoved();
            return true;
        }
        return false;
    }

    @Override
    public void onItemClear() {
        if (listener != null) listener.onDragFinished();
    }

    @Override
    public int getItemCount() {
        // A null or empty list yields zero items, so no spacer appears either.
        if (docs == null || docs.isEmpty()) {
            return 0;
        }
        // One extra item for the trailing spacer
        return docs.size() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        // -100 covers a null or empty list; -1 marks the spacer, -2 an ad and 0 a doc.
        if (docs == null || docs.isEmpty()) return -100;
        if (position >= docs.size()) return -1;
        return (docs.get(position) instanceof AdDoc) ? -2 : 0;
    }

    /**
     * Callbacks to the hosting screen. The selection callbacks fire after the id list has been
     * updated, so getSelectedIds already shows the change.
     */
    public interface ItemListener {
        void onSelectionCleared();

        void onDocClick(Doc d);

        void onAllSelected(List<Doc> docs);

        void onDragFinished();

        void onDocSelected(Doc d);

        void onDocDeselected(Doc d);

        void onDocMoved();
    }

    /**
     * Static, with the adapter passed in, so it reaches the adapter's state only through that
     * explicit reference.
     */
    private static class ItemClickListener implements View.OnClickListener {

        private DocsAdapter adapter;
        private DocViewHolder holder;

        private ItemClickListener(DocsAdapter adapter, DocViewHolder holder) {
            this.adapter = adapter;
            this.holder = holder;
        }

        @Override
        public void onClick(View v) {
            if (adapter.docs == null) {
                return;
            }
            int position = holder.getAdapterPosition();
            // NO_POSITION means the holder is not currently bound to an adapter position, and the
            // tap is ignored.
            Doc d = (position == RecyclerView.NO_POSITION) ? null : adapter.getDoc(position);
            if (d == null) {
                return;
            }
            if (adapter.selectionMode) {
                if (adapter.isSelected(d.getId())) {
                    adapter.deselect(d.getId());
                    if (adapter.listener != null) {
                        adapter.listener.onDocDeselected(d);
                    }
                } else {
                    adapter.select(d.getId());
                    if (adapter.listener != null) {
                        adapter.listener.onDocSelected(d);
                    }
                }
                // Only the tapped cell is redrawn, using the checkbox payload.
                adapter.notifyItemChanged(holder.getAdapterPosition(), adapter.new PayloadCheckbox());
            } else {
                if (adapter.listener != null)
                    adapter.listener.onDocClick(d);
            }
        }

    }

    /**
     * Marker payloads: only their type is inspected, never their contents.
     */
    private class PayloadCheckbox {
    }

    private class PayloadSort {
    }

    public class DocViewHolder extends RecyclerView.ViewHolder {
        ImageView image;
        TextView name;
        TextView date;
        TextView count;
        TextView childCount;
        ImageView drag;
        ImageView checkbox;
        View cover;

        public DocViewHolder(View itemView) {
            super(itemView);
            image = itemView.findViewById(R.id.item_documents_image);
            name = itemView.findViewById(R.id.item_documents_name);
            date = itemView.findViewById(R.id.item_documents_date);
            count = itemView.findViewById(R.id.item_documents_count);
            childCount = itemView.findViewById(R.id.item_documents_count_child);
            drag = itemView.findViewById(R.id.tem_documents_drag);
            checkbox = itemView.findViewById(R.id.item_documents_checkbox);
            cover = itemView.findViewById(R.id.item_documents_cover);
        }
    }

    public class AdViewHolder extends RecyclerView.ViewHolder {
        private FrameLayout adContent;
        private ImageView loading;

        public AdViewHolder(View itemView) {
            super(itemView);
            adContent = itemView.findViewById(R.id.docs_ad_content);
            loading = itemView.findViewById(R.id.iv_loading);
        }
    }

    /**
     * Holds the spacer; nothing is ever bound to it.
     */
    public class BlankViewHolder extends RecyclerView.ViewHolder {
        public BlankViewHolder(View itemView) {
            super(itemView);
        }
    }
}
