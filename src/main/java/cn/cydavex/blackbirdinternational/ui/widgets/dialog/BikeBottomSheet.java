/*
 * Builds a bottom sheet menu entirely in code. The builder collects item texts in order, plus one
 * listener. build() creates the sheet and a vertical list with one row per text, an 8 dp grey gap
 * and a Cancel row, then sets that list as the sheet's content. Each row's click handler passes
 * the listener the sheet itself, so the listener can dismiss it.
 */
package cn.cydavex.blackbirdinternational.ui.widgets.dialog;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.google.android.material.bottomsheet.BottomSheetDialog;

import cn.cydavex.blackbirdinternational.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Menu that slides up from the bottom of the screen: one row for each item, in the order they were
 * added, and a Cancel row under them. A tap on an item tells the listener which one (its position
 * and its text as tag); closing the sheet is left to the listener.
 */
public class BikeBottomSheet extends BottomSheetDialog {

    public interface OnSheetItemClickListener {
        void onClick(BikeBottomSheet dialog, View itemView, int position, String tag);
    }

    public BikeBottomSheet(@NonNull Context context) {
        super(context);
    }

    /** Builds a {@link BikeBottomSheet} that lists texts. */
    public static class BottomListSheetBuilder {

        private final Context context;
        /**
         * Row order matches insertion order, and a text added twice gets two rows with different
         * positions.
         */
        private final List<String> items = new ArrayList<>();
        private OnSheetItemClickListener listener;

        public BottomListSheetBuilder(Context context) {
            this.context = context;
        }

        public BottomListSheetBuilder addItem(String text) {
            items.add(text);
            return this;
        }

        public BottomListSheetBuilder setOnSheetItemClickListener(OnSheetItemClickListener listener) {
            this.listener = listener;
            return this;
        }

        public BikeBottomSheet build() {
            BikeBottomSheet sheet = new BikeBottomSheet(context);
            LinearLayout list = new LinearLayout(context);
            list.setOrientation(LinearLayout.VERTICAL);
            list.setBackgroundColor(Color.WHITE);
            for (int i = 0; i < items.size(); i++) {
                // The index and text are copied into final locals so each row's lambda keeps its
                // own values.
                final int position = i;
                final String text = items.get(i);
                TextView row = row(text);
                row.setOnClickListener(v -> {
                    // The builder's listener field is read when the row is clicked, not when it is
                    // built, so a listener set on the builder after build() still receives clicks.
                    if (listener != null) {
                        listener.onClick(sheet, v, position, text);
                    }
                });
                list.addView(row);
            }
            View gap = new View(context);
            gap.setBackgroundColor(Color.rgb(0xEE, 0xEE, 0xEE));
            // The gap is 8 dp high; at density 3 that is 24 px.
            list.addView(gap, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    (int) (8 * context.getResources().getDisplayMetrics().density)));
            TextView cancel = row(context.getString(R.string.bike_bottom_sheet_cancel));
            cancel.setTextColor(Color.GRAY);
            // Cancel closes the sheet itself and never reaches the listener.
            cancel.setOnClickListener(v -> sheet.dismiss());
            list.addView(cancel);
            sheet.setContentView(list);
            return sheet;
        }

        private TextView row(String text) {
            TextView row = new TextView(context);
            row.setText(text);
            row.setTextSize(16);
            row.setTextColor(Color.BLACK);
            row.setGravity(Gravity.CENTER);
            // 15 dp on all four sides; at density 2 that is 30 px.
            int padding = (int) (15 * context.getResources().getDisplayMetrics().density);
            row.setPadding(padding, padding, padding, padding);
            row.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            return row;
        }
    }
}
