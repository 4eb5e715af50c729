/*
 * Shows the supported languages in a list with the current locale's entry marked, and switches the
 * app language when another entry is tapped. initView reads the current locale from
 * MultiLanguageUtil, marks the matching items, and hands the list to LanguageAdapter. Tapping an
 * unselected item moves the mark to it and stores its language type through MultiLanguageUtil. It
 * then calls finishAll, starts MainActivity and finishes this screen.
 */
package cn.cydavex.blackbirdinternational.module.more.activity;

import android.content.Intent;
import android.os.Bundle;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;

import cn.cydavex.blackbirdinternational.R;
import cn.cydavex.blackbirdinternational.module.main.MainActivity;
import cn.cydavex.blackbirdinternational.module.user.adapter.LanguageAdapter;
import cn.cydavex.blackbirdinternational.module.user.bean.Language;
import cn.cydavex.blackbirdinternational.util.LanguageManager;
import cn.cydavex.sdk.base.actvity.BaseCompatActivity;
import cn.cydavex.sdk.helper.MultiLanguageUtil;

import com.qmuiteam.qmui.widget.QMUITopBar;

import java.util.List;
import java.util.Locale;

public class LanguageActivity extends BaseCompatActivity {

    @BindView(R.id.top_bar)
    QMUITopBar topBar;
    @BindView(R.id.rv_list)
    RecyclerView rvList;

    @Override
    protected void initView(Bundle savedInstanceState) {
        topBar.setTitle(getString(R.string.more_title_language));
        topBar.addLeftImageButton(R.drawable.icon_left_back, R.id.top_bar_btn_left_back)
                .setOnClickListener(v -> finish());

        Locale locale = MultiLanguageUtil.getInstance().getLanguageLocale();
        List<Language> list = LanguageManager.getInstance(this).getSupportedLanguages();

        for (Language item : list) {
            // Items normally match on the language code alone. For example, the locale "en-US" has
            // the code "en" and selects the item whose language name is "en".
            if (!locale.getLanguage().equals(item.getLanguageName())) {
                item.setSelected(false);
            } else {
                // For "zh" the code alone is not enough. The item is selected only when the
                // locale's full tag, such as "zh-CN", contains the item's tag.
                if (!"zh".equals(item.getLanguageName())) {
                    item.setSelected(true);
                } else {
                    item.setSelected(locale.toLanguageTag().contains(item.getLanguageTag()));
                }
            }
        }

        LanguageAdapter adapter = new LanguageAdapter(R.layout.more_language_item, list);
        rvList.setAdapter(adapter);
        rvList.setLayoutManager(new LinearLayoutManager(this));

        adapter.setOnItemClickListener((adapter1, view, position) -> {
            Language item = adapter.getItem(position);
            if (item == null) return;
            // Tapping the language that is already selected does nothing, so the app does not
            // restart.
            if (item.isSelected()) return;
            // Exactly one item ends up selected: the one at the tapped position.
            for (int i = 0; i < adapter.getData().size(); i++) {
                if (i == position) {
                    adapter.getData().get(i).setSelected(true);
                } else {
                    adapter.getData().get(i).setSelected(false);
                }
            }
            adapter.notifyDataSetChanged();
            // The new language is stored only after the list has been remarked, and before the
            // activities are closed and restarted.
            MultiLanguageUtil.getInstance().updateLanguage(item.getLanguageType());

            // finishAll runs before MainActivity is started. This screen then finishes itself as
            // well.
            finishAll();
            Intent intent = new Intent();
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(MainActivity.class);
            finish();
        });
    }

    @Override
    protected int getLayoutId() {
        return R.layout.language_activity;
    }
}
