/*
 * Binds each LevelInfo to a list row: it widens the level image, loads its drawable through Glide
 * and sets the level title. The title is colored to mark the row that matches the user's current
 * level.
 */
package cn.cydavex.blackbirdinternational.module.honor.level.adapter;

import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import cn.cydavex.blackbirdinternational.R;
import cn.cydavex.blackbirdinternational.app.AppApplication;
import cn.cydavex.blackbirdinternational.module.honor.bean.LevelInfo;
import cn.cydavex.sdk.component.image.GlideUtil;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.qmuiteam.qmui.util.QMUIDisplayHelper;

import java.util.List;

public class HonorLevelAdapter extends BaseQuickAdapter<LevelInfo, BaseViewHolder> {
    public HonorLevelAdapter(int layoutResId, @Nullable List<LevelInfo> data) {
        super(layoutResId, data);
    }

    @Override
    protected void convert(@NonNull BaseViewHolder holder, LevelInfo levelInfo) {
        // 处理图片宽度
        ImageView imgLevel = holder.getView(R.id.img_level);
        LinearLayout.LayoutParams linearLayout = (LinearLayout.LayoutParams) imgLevel.getLayoutParams();
        // The width is two thirds of the screen, e.g. 1080 px gives 720 px, and it is applied
        // again on every bind.
        int imgWidth = QMUIDisplayHelper.getScreenWidth(AppApplication.getContext()) * 2 / 3;
        linearLayout.width = imgWidth;
        imgLevel.setLayoutParams(linearLayout);
        GlideUtil.loadImageViewOfResource(levelInfo.getDrawable(), imgLevel);
        holder.setText(R.id.tv_level, levelInfo.getTitle());
        // Both branches set a color, so a recycled row that once showed the current level does not
        // keep the highlight. Only the row whose level equals currentLevel gets level_text; all
        // others are white.
        if (levelInfo.getCurrentLevel()==levelInfo.getLevel()){
            holder.setTextColor(R.id.tv_level, AppApplication.getContext().getResources().getColor(R.color.level_text));
        }else {
            holder.setTextColor(R.id.tv_level, AppApplication.getContext().getResources().getColor(R.color.white));
        }
    }
}
