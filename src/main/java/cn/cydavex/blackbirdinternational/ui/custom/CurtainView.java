package cn.cydavex.blackbirdinternational.ui.custom;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.cydavex.blackbirdinternational.R;
import cn.cydavex.blackbirdinternational.module.book.bean.RouteBook;
import cn.cydavex.blackbirdinternational.util.StringUtil;

import java.util.Locale;

/**
 * Panel over the top of the route book map that shows the book's name and, below it like a
 * curtain, its distance (and climb when the book has one). Tapping the panel rolls the curtain up
 * to the name alone, or down again.
 */
public class CurtainView extends LinearLayout {

    private final TextView nameView;
    private final TextView detailView;

    public CurtainView(Context context) {
        this(context, null);
    }

    public CurtainView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CurtainView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(VERTICAL);
        // Padding is 10 dp converted to pixels; at density 2.0 that is 20 px on each side.
        int padding = (int) (10 * getResources().getDisplayMetrics().density);
        setPadding(padding, padding, padding, padding);
        setBackgroundColor(Color.argb(0xE6, 0xFF, 0xFF, 0xFF));

        nameView = new TextView(context);
        nameView.setTextSize(16);
        nameView.setTypeface(Typeface.DEFAULT_BOLD);
        nameView.setTextColor(Color.BLACK);
        addView(nameView);

        detailView = new TextView(context);
        detailView.setTextSize(14);
        detailView.setTextColor(Color.DKGRAY);
        addView(detailView);

        // Tapping rolls the detail line up with GONE rather than INVISIBLE, so the panel shrinks
        // to the name line, or lets it down again.
        setOnClickListener(v -> detailView.setVisibility(
                detailView.getVisibility() == VISIBLE ? GONE : VISIBLE));
    }

    /** Shows this route book: its alias (or file name), its distance in km and its climb in m. */
    public void setRoutebook(RouteBook routeBook) {
        // A null book leaves the previously shown book's text in place.
        if (routeBook == null) {
            return;
        }
        nameView.setText(StringUtil.isEmpty(routeBook.getAlias()) ? routeBook.getName() : routeBook.getAlias());
        // The distance is divided by 1000 and shown with one decimal in the device locale; 12345
        // gives "12.3", or "12,3" where a comma is the decimal mark.
        String distance = String.format(Locale.getDefault(), "%.1f", routeBook.getDistance() / 1000.0);
        if (StringUtil.isEmpty(routeBook.getRampHeight())) {
            detailView.setText(getContext().getString(R.string.curtain_route_book_distance, distance));
        } else {
            detailView.setText(getContext().getString(R.string.curtain_route_book_distance_climb,
                    distance, routeBook.getRampHeight()));
        }
        // Every newly set book lets the curtain down again, even if it was rolled up.
        detailView.setVisibility(View.VISIBLE);
    }
}
