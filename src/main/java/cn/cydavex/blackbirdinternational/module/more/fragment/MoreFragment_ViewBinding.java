/*
 * Connects MoreFragment to its inflated layout. The constructor looks up the top bar and eleven
 * clickable views inside source and stores the top bar in the fragment. It gives each clickable
 * view a DebouncingOnClickListener that forwards to target.onViewClicked. unbind reverses all of
 * this: it removes every listener and nulls every stored reference. The constructor must run
 * before unbind, and unbind can succeed only once.
 */
package cn.cydavex.blackbirdinternational.module.more.fragment;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import cn.cydavex.blackbirdinternational.R;

import com.qmuiteam.qmui.widget.QMUITopBarLayout;

public class MoreFragment_ViewBinding implements Unbinder
{
    /**
     * Kept so unbind can clear the fragment's field. It becomes null after unbind, which is how a
     * repeated unbind is detected.
     */
    private MoreFragment target;

    /**
     * Each view field keeps one clicked view so unbind can remove its listener. The fields are
     * filled in the constructor in a different order from their declarations.
     */
    private View view7f0a02c2;

    private View view7f0a028c;

    private View view7f0a0281;

    private View view7f0a02c9;

    private View view7f0a02c8;

    private View view7f0a0285;

    private View view7f0a00ae;

    private View view7f0a02c4;

    private View view7f0a0277;

    private View view7f0a0275;

    private View view7f0a02b1;

    /**
     * findRequiredView and findRequiredViewAsType throw when an id is absent from source. The
     * quoted text names the field or method for the error message, so a layout missing any of
     * these ids fails here rather than on a later click.
     */
    public MoreFragment_ViewBinding(final MoreFragment target, View source)
    {
        this.target = target;

        // One local is reused for every lookup before each view is copied into its own field.
        View view;
        target.topBar = Utils.findRequiredViewAsType(source, R.id.top_bar, "field 'topBar'", QMUITopBarLayout.class);
        view = Utils.findRequiredView(source, R.id.ll_user_info, "method 'onViewClicked'");
        view7f0a02c9 = view;
        // The debouncing listener ignores a repeat click that arrives before its reset runs, so a
        // quick double tap does not start navigation twice.
        view.setOnClickListener(new DebouncingOnClickListener()
        {
            @Override
            public void doClick(View p0)
            {
                // Passes the clicked view itself so onViewClicked can switch on its id.
                target.onViewClicked(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.ll_team_position, "method 'onViewClicked'");
        view7f0a02c8 = view;
        view.setOnClickListener(new DebouncingOnClickListener()
        {
            @Override
            public void doClick(View p0)
            {
                target.onViewClicked(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.ll_collection, "method 'onViewClicked'");
        view7f0a0281 = view;
        view.setOnClickListener(new DebouncingOnClickListener()
        {
            @Override
            public void doClick(View p0)
            {
                target.onViewClicked(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.ll_statistic, "method 'onViewClicked'");
        view7f0a02c4 = view;
        view.setOnClickListener(new DebouncingOnClickListener()
        {
            @Override
            public void doClick(View p0)
            {
                target.onViewClicked(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.ll_set, "method 'onViewClicked'");
        view7f0a02c2 = view;
        view.setOnClickListener(new DebouncingOnClickListener()
        {
            @Override
            public void doClick(View p0)
            {
                target.onViewClicked(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.ll_language, "method 'onViewClicked'");
        view7f0a028c = view;
        view.setOnClickListener(new DebouncingOnClickListener()
        {
            @Override
            public void doClick(View p0)
            {
                target.onViewClicked(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.ll_black_list, "method 'onViewClicked'");
        view7f0a0277 = view;
        view.setOnClickListener(new DebouncingOnClickListener()
        {
            @Override
            public void doClick(View p0)
            {
                target.onViewClicked(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.ll_retrieve_record, "method 'onViewClicked'");
        view7f0a02b1 = view;
        view.setOnClickListener(new DebouncingOnClickListener()
        {
            @Override
            public void doClick(View p0)
            {
                target.onViewClicked(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.ll_feed_back, "method 'onViewClicked'");
        view7f0a0285 = view;
        view.setOnClickListener(new DebouncingOnClickListener()
        {
            @Override
            public void doClick(View p0)
            {
                target.onViewClicked(p0);
            }
        });
        // This is a button rather than a row layout, but it uses the same handler and the same
        // debouncing.
        view = Utils.findRequiredView(source, R.id.btn_logout, "method 'onViewClicked'");
        view7f0a00ae = view;
        view.setOnClickListener(new DebouncingOnClickListener()
        {
            @Override
            public void doClick(View p0)
            {
                target.onViewClicked(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.ll_about, "method 'onViewClicked'");
        view7f0a0275 = view;
        view.setOnClickListener(new DebouncingOnClickListener()
        {
            @Override
            public void doClick(View p0)
            {
                target.onViewClicked(p0);
            }
        });
    }

    @Override
    public void unbind()
    {
        MoreFragment target = this.target;
        // A second call finds target already null and throws instead of touching views that were
        // already released.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // Dropping the fragment reference first means the binding no longer keeps the fragment
        // reachable.
        this.target = null;

        // After this point the fragment must not use topBar until it is bound again.
        target.topBar = null;

        // Each listener is removed before its reference is dropped, so the view no longer holds a
        // listener that captures the fragment.
        view7f0a02c9.setOnClickListener(null);
        view7f0a02c9 = null;
        view7f0a02c8.setOnClickListener(null);
        view7f0a02c8 = null;
        view7f0a0281.setOnClickListener(null);
        view7f0a0281 = null;
        view7f0a02c4.setOnClickListener(null);
        view7f0a02c4 = null;
        view7f0a02c2.setOnClickListener(null);
        view7f0a02c2 = null;
        view7f0a028c.setOnClickListener(null);
        view7f0a028c = null;
        view7f0a0277.setOnClickListener(null);
        view7f0a0277 = null;
        view7f0a02b1.setOnClickListener(null);
        view7f0a02b1 = null;
        view7f0a0285.setOnClickListener(null);
        view7f0a0285 = null;
        view7f0a00ae.setOnClickListener(null);
        view7f0a00ae = null;
        view7f0a0275.setOnClickListener(null);
        view7f0a0275 = null;
    }
}
