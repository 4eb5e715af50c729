package cn.cydavex.blackbirdinternational.module.honor.medal.adapter;

import android.content.Context;
import android.widget.ImageView;

import androidx.annotation.Nullable;

import cn.cydavex.blackbirdinternational.R;
import cn.cydavex.blackbirdinternational.module.honor.bean.Honor;
import cn.cydavex.blackbirdinternational.util.StringUtil;
import cn.cydavex.sdk.component.image.GlideUtil;
import cn.cydavex.sdk.helper.MultiLanguageUtil;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.List;

/**
 * Grid cell of a medal: its icon and name. A medal the user has earned shows the icon of the
 * level reached (chosen by the presenter); one not earned yet shows the grey icon, in the app's
 * language (2 is Chinese, anything else English). Filler cells (flag "fill") that only complete
 * the last row stay blank.
 */
public class MedalListAdapter extends BaseQuickAdapter<Honor, BaseViewHolder> {

    protected final Context context;

    public MedalListAdapter(int layoutResId, @Nullable List<Honor> data, Context context) {
        super(layoutResId, data);
        this.context = context;
    }

    @Override
    protected void convert(BaseViewHolder helper, Honor item) {
        ImageView icon = helper.getView(R.id.img_medal_icon);
        // Cells are recycled, so a filler cell must clear the icon and name a previous medal left
        // in it, or that medal would still show.
        if ("fill".equals(item.getFlag())) {
            GlideUtil.clearView(icon);
            icon.setImageDrawable(null);
            helper.setText(R.id.tv_medal_name, "");
            return;
        }
        helper.setText(R.id.tv_medal_name, item.getMedalName());
        GlideUtil.loadImageView(context, iconOf(item), icon);
    }

    /** The address of the icon a cell shows for this medal. */
    protected String iconOf(Honor medal) {
        // The language is read on every bind, so after a language switch the next refresh shows
        // the other icons.
        boolean chinese = MultiLanguageUtil.getInstance().getLanguageType() == 2;
        if (medal.isHasGet()) {
            // An earned medal shows the reached level's icon when that address is not empty;
            // otherwise it shows the coloured icon in the app's language.
            if (!StringUtil.isEmpty(medal.getIconNeedShowUrl())) {
                return medal.getIconNeedShowUrl();
            }
            return chinese ? medal.getMedalIcon() : medal.getMedalIconEn();
        }
        // A medal not earned yet always shows the grey icon, whatever level address it carries.
        return chinese ? medal.getMedalIconDark() : medal.getMedalIconDarkEn();
    }
}
