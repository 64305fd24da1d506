/*
 * Feeds a Multiview from a MultiviewStreamProvider, one StreamView cell per index. Each bind pairs
 * the cell with the provider's resource and stream info and routes clicks to the listener.
 * Streaming follows the owning Multiview's flag, read through the RecyclerView saved on attach.
 * Cells start when bound while attached or when attached while streaming, and stop whenever they
 * leave the window, so only on-screen cells stream.
 */
package com.dortedex.lib.multiview;

import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.dortedex.lib.multiview.stream.StreamInfo;
import com.dortedex.lib.multiview.stream.StreamView;
import com.dortedex.lib.multiview.stream.StreamViewResource;

/**
 * One StreamView cell per stream of the provider.
 */
public class MultiviewAdapter extends RecyclerView.Adapter<MultiviewAdapter.CellHolder> {
    public interface MultiviewItemClickListener {
        void onItemClicked(StreamInfo streamInfo, StreamView streamView);
    }

    public static final class CellHolder extends RecyclerView.ViewHolder {
        final StreamView cell;

        CellHolder(StreamView cell) {
            super(cell);
            this.cell = cell;
        }
    }

    private final MultiviewStreamProvider streamProvider;
    private final MultiviewItemClickListener clickListener;
    private final int cellSpacing;
    private RecyclerView recyclerView;

    public MultiviewAdapter(MultiviewStreamProvider streamProvider, MultiviewItemClickListener clickListener,
                            Resources resources) {
        this.streamProvider = streamProvider;
        this.clickListener = clickListener;
        // Read once and used as padding on all four sides, so neighbouring cells are separated by
        // twice this value.
        cellSpacing = resources.getDimensionPixelSize(R.dimen.multiview_cell_spacing);
    }

    @Override
    public int getItemCount() {
        return streamProvider.size();
    }

    @Override
    public CellHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        StreamView cell = (StreamView) LayoutInflater.from(parent.getContext())
                .inflate(R.layout.multiview_cell, parent, false);
        cell.setPadding(cellSpacing, cellSpacing, cellSpacing, cellSpacing);
        return new CellHolder(cell);
    }

    @Override
    public void onBindViewHolder(CellHolder holder, int position) {
        final StreamView cell = holder.cell;
        // When a resource exists its StreamInfo is used; otherwise the provider's info is shown,
        // and bind puts the cell in the failed state.
        StreamViewResource resource = streamProvider.getStreamViewResource(position);
        cell.bind(resource != null ? resource.getStreamInfo() : streamProvider.getStreamInfo(position), resource);
        // The click reads the cell's current info at click time, so it stays correct after the
        // holder is rebound.
        cell.setOnClickListener(clickListener == null ? null
                : view -> clickListener.onItemClicked(cell.getStreamInfo(), cell));
        // A cell rebound while still on screen gets no new attach callback, so it is started here
        // after bind has stopped it.
        if (isStreaming() && cell.isAttachedToWindow()) {
            cell.start();
        }
    }

    @Override
    public void onViewAttachedToWindow(CellHolder holder) {
        if (isStreaming()) {
            holder.cell.start();
        }
    }

    @Override
    public void onViewDetachedFromWindow(CellHolder holder) {
        // Cells that never started ignore stop, so this is harmless for them.
        holder.cell.stop();
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
    }

    @Override
    public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        this.recyclerView = null;
    }

    private boolean isStreaming() {
        // False while detached or when the host is a plain RecyclerView, so cells then never start
        // on their own.
        return recyclerView instanceof Multiview && ((Multiview) recyclerView).isStreaming();
    }
}
