package cn.cydavex.blackbirdinternational.module.honor.medal.adapter;

import android.content.Context;

import androidx.annotation.Nullable;

import cn.cydavex.blackbirdinternational.module.honor.bean.Honor;

import java.util.List;

/**
 * Grid cell of a medal a person has earned: the medal's own icon (the one its detail page shows)
 * and its name; filler cells stay blank.
 */
public class PersonMedalListAdapter extends MedalListAdapter {

    public PersonMedalListAdapter(int layoutResId, @Nullable List<Honor> data, Context context) {
        super(layoutResId, data, context);
    }

    /**
     * Earned state, level and language are ignored here: the list holds earned medals only, so
     * each shows its own icon.
     */
    @Override
    protected String iconOf(Honor medal) {
        return medal.getMedalIcon();
    }
}
