/*
 * Fills each language row with the item's name, and shows the check icon only for items whose
 * selected flag is set.
 */
package cn.cydavex.blackbirdinternational.module.user.adapter;

import androidx.annotation.Nullable;

import cn.cydavex.blackbirdinternational.R;
import cn.cydavex.blackbirdinternational.module.user.bean.Language;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.List;

public class LanguageAdapter extends BaseQuickAdapter<Language, BaseViewHolder> {

    public LanguageAdapter(int layoutResId, @Nullable List<Language> data) {
        super(layoutResId, data);
    }

    @Override
    protected void convert(BaseViewHolder holder, Language item) {
        // Both branches set visibility because rows are reused, and a reused row would otherwise
        // keep the previous item's check.
        if (item.isSelected()) {
            holder.setVisible(R.id.img_language_select, true);
        } else {
            holder.setVisible(R.id.img_language_select, false);
        }
        holder.setText(R.id.tv_language, item.getLanguage());
    }
}
