/*
 * Lets the user pick how many columns and rows the multiview shows in the current orientation, on
 * a grid of clickable cells built in code. onCreateView reads the LayoutSelectorConfig argument
 * and restores a pending choice from saved state or starts from the given layout. It then builds
 * maxRows rows of maxColumns cells and paints them. select updates the choice, repaints and
 * reports a preview. selectedLayout merges the choice with the other orientation's sizes; Save
 * reports that result and onSaveInstanceState stores it.
 */
package com.dortedex.lib.multiview.selector;

import static android.content.res.Configuration.ORIENTATION_LANDSCAPE;
import static android.content.res.Configuration.ORIENTATION_PORTRAIT;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;

import com.dortedex.lib.multiview.MultiviewLayoutConfig;
import com.dortedex.lib.multiview.R;

/**
 * A grid of cells over the multiview: choosing a cell previews a layout of that many columns and
 * rows for the current orientation; Save keeps it, Cancel (or Back, in the activity) drops it.
 * Arguments: ARGUMENT_LAYOUT_SELECTOR_CONFIG (LayoutSelectorConfig) and ARGUMENT_DISPLAY_TOOLBAR
 * (default true).
 */
public class LayoutSelectorFragment extends Fragment {
    public interface ChangeLayoutListener {
        void onChangeLayout(MultiviewLayoutConfig multiviewLayoutConfig);

        void onSaveLayout(MultiviewLayoutConfig multiviewLayoutConfig);

        void onCancelLayout();
    }

    private static final String ARGUMENT_LAYOUT_SELECTOR_CONFIG = "ARGUMENT_LAYOUT_SELECTOR_CONFIG";
    private static final String ARGUMENT_DISPLAY_TOOLBAR = "ARGUMENT_DISPLAY_TOOLBAR";
    private static final String STATE_COLUMNS = "columns";
    private static final String STATE_ROWS = "rows";
    private static final String STATE_LANDSCAPE_COLUMNS = "landscapeColumns";
    private static final String STATE_LANDSCAPE_ROWS = "landscapeRows";
    /**
     * Background for enabled cells outside the chosen rectangle; DISABLED_CELL_COLOR marks cells
     * over maxSelection.
     */
    private static final int FREE_CELL_COLOR = 0x80ffffff;
    private static final int DISABLED_CELL_COLOR = 0x30ffffff;

    private ChangeLayoutListener changeLayoutListener;
    private LayoutSelectorConfig config;
    private MultiviewLayoutConfig layoutConfig;
    private LinearLayout grid;
    private int orientation;
    /**
     * columns and rows hold the current choice, counted from 1, for the orientation read in
     * onCreateView.
     */
    private int columns;
    private int rows;

    public static LayoutSelectorFragment newInstance() {
        return new LayoutSelectorFragment();
    }

    public void setChangeLayoutListener(ChangeLayoutListener changeLayoutListener) {
        this.changeLayoutListener = changeLayoutListener;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // a fragment the system recreated has lost its listener
        if (changeLayoutListener == null && context instanceof ChangeLayoutListener) {
            changeLayoutListener = (ChangeLayoutListener) context;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.multiview_layout_selector, container, false);
        config = requireArguments().getParcelable(ARGUMENT_LAYOUT_SELECTOR_CONFIG);
        view.findViewById(R.id.layout_selector_toolbar).setVisibility(
                requireArguments().getBoolean(ARGUMENT_DISPLAY_TOOLBAR, true) ? View.VISIBLE : View.GONE);
        orientation = getResources().getConfiguration().orientation;
        // After recreation the pending choice comes from saved state instead of
        // config.layoutConfig, so an unsaved pick survives; config is still reread from the
        // arguments.
        layoutConfig = savedInstanceState != null ? new MultiviewLayoutConfig(savedInstanceState.getInt(STATE_COLUMNS),
                savedInstanceState.getInt(STATE_ROWS), savedInstanceState.getInt(STATE_LANDSCAPE_COLUMNS),
                savedInstanceState.getInt(STATE_LANDSCAPE_ROWS)) : config.layoutConfig;
        columns = layoutConfig.getColumns(orientation);
        rows = layoutConfig.getRows(orientation);
        grid = view.findViewById(R.id.layout_selector_grid);
        int size = getResources().getDimensionPixelSize(R.dimen.layout_selector_cell_size);
        int margin = getResources().getDimensionPixelSize(R.dimen.multiview_cell_spacing);
        // Rows and columns count from 1, so a cell's position is the grid size it selects: row 2,
        // column 3 selects 3 columns by 2 rows.
        for (int row = 1; row <= config.maxRows; row++) {
            LinearLayout gridRow = new LinearLayout(getContext());
            grid.addView(gridRow);
            for (int column = 1; column <= config.maxColumns; column++) {
                View cell = new View(getContext());
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(size, size);
                params.setMargins(margin, margin, margin, margin);
                // Cells whose area would exceed maxSelection are disabled and unfocusable. With
                // maxSelection 6, column 3 row 2 (6) is allowed and column 4 row 2 (8) is not.
                boolean allowed = column * row <= config.maxSelection;
                cell.setEnabled(allowed);
                cell.setFocusable(allowed);
                // The lambda needs effectively final copies because the loop variables change
                // every iteration.
                final int cellColumns = column;
                final int cellRows = row;
                cell.setOnClickListener(v -> select(cellColumns, cellRows));
                // The focused cell grows by a fifth in both axes, so D-pad focus is visible.
                cell.setOnFocusChangeListener((v, hasFocus) -> {
                    v.setScaleX(hasFocus ? 1.2f : 1f);
                    v.setScaleY(hasFocus ? 1.2f : 1f);
                });
                gridRow.addView(cell, params);
            }
        }
        // Painting waits until every cell exists, because paintCells looks each one up through
        // cellAt.
        paintCells();
        // Cancel reports no layout; Save reports the merged result of selectedLayout.
        view.findViewById(R.id.layout_selector_cancel).setOnClickListener(v -> changeLayoutListener.onCancelLayout());
        view.findViewById(R.id.layout_selector_save).setOnClickListener(
                v -> changeLayoutListener.onSaveLayout(selectedLayout()));
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Focus starts on the corner cell of the current choice; cellAt clamps, so a choice of 5
        // columns with maxColumns 4 focuses column 4.
        cellAt(columns, rows).requestFocus();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // All four sizes are stored, not only the current orientation's, so onCreateView can
        // rebuild a full MultiviewLayoutConfig.
        MultiviewLayoutConfig selected = selectedLayout();
        outState.putInt(STATE_COLUMNS, selected.getColumns(ORIENTATION_PORTRAIT));
        outState.putInt(STATE_ROWS, selected.getRows(ORIENTATION_PORTRAIT));
        outState.putInt(STATE_LANDSCAPE_COLUMNS, selected.getColumns(ORIENTATION_LANDSCAPE));
        outState.putInt(STATE_LANDSCAPE_ROWS, selected.getRows(ORIENTATION_LANDSCAPE));
    }

    private void select(int columns, int rows) {
        this.columns = columns;
        this.rows = rows;
        paintCells();
        // A preview is reported on every click, including a click on the size already chosen.
        changeLayoutListener.onChangeLayout(selectedLayout());
    }

    private void paintCells() {
        for (int row = 1; row <= config.maxRows; row++) {
            for (int column = 1; column <= config.maxColumns; column++) {
                View cell = cellAt(column, row);
                // Cells inside the top-left rectangle of columns by rows get config.color; the
                // rest show whether they can be chosen.
                cell.setBackgroundColor(column <= columns && row <= rows ? config.color
                        : cell.isEnabled() ? FREE_CELL_COLOR : DISABLED_CELL_COLOR);
            }
        }
    }

    private View cellAt(int column, int row) {
        // Row and column are clamped to 1..max and turned into 0-based child indexes: the row
        // picks the grid's child LinearLayout, the column picks the cell in it.
        return ((ViewGroup) grid.getChildAt(Math.max(1, Math.min(row, config.maxRows)) - 1))
                .getChildAt(Math.max(1, Math.min(column, config.maxColumns)) - 1);
    }

    /** The layout given, with the chosen grid for the current orientation. */
    private MultiviewLayoutConfig selectedLayout() {
        // Example with layoutConfig (2, 2, 4, 1) and a 3x3 choice: portrait gives (3, 3, 4, 1),
        // landscape gives (2, 2, 3, 3).
        MultiviewLayoutConfig layout = layoutConfig;
        boolean landscape = orientation == ORIENTATION_LANDSCAPE;
        return new MultiviewLayoutConfig(
                landscape ? layout.getColumns(ORIENTATION_PORTRAIT) : columns,
                landscape ? layout.getRows(ORIENTATION_PORTRAIT) : rows,
                landscape ? columns : layout.getColumns(ORIENTATION_LANDSCAPE),
                landscape ? rows : layout.getRows(ORIENTATION_LANDSCAPE));
    }
}
