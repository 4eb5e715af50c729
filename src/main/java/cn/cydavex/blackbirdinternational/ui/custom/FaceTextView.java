package cn.cydavex.blackbirdinternational.ui.custom;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.ContextCompat;

import cn.cydavex.blackbirdinternational.module.message.bean.Emotion;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * TextView that shows expressions as pictures: each "[name]" in its text whose name is one of
 * {@link Emotion#getEmotions}, in the current language, in Chinese or in English, is drawn as that
 * expression's image at the size of the text. Other bracketed text stays as it is.
 */
public class FaceTextView extends AppCompatTextView {

    /**
     * Matches "[", then one or more characters that are not brackets, then "]"; group 1 is the
     * name. In "[[smile]]" only the inner "[smile]" matches.
     */
    private static final Pattern FACE = Pattern.compile("\\[([^\\[\\]]+)]");

    /** Expression name (any of its three names) to its drawable; built on first use. */
    private Map<String, Integer> faces;

    public FaceTextView(Context context) {
        super(context);
    }

    public FaceTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FaceTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void setText(CharSequence text, BufferType type) {
        // Text without any "[" is passed on unchanged, so no spans are built and the name map is
        // not loaded.
        if (text == null || text.length() == 0 || text.toString().indexOf('[') < 0) {
            super.setText(text, type);
            return;
        }
        SpannableStringBuilder builder = new SpannableStringBuilder(text);
        Matcher matcher = FACE.matcher(text);
        // Images are 1.3 times the text size, truncated; 16 px text gives 20 px images.
        int size = (int) (getTextSize() * 1.3f);
        while (matcher.find()) {
            // Bracketed text whose name is not known stays as plain text.
            Integer resId = faces().get(matcher.group(1));
            if (resId == null) {
                continue;
            }
            Drawable drawable = ContextCompat.getDrawable(getContext(), resId);
            if (drawable == null) {
                continue;
            }
            drawable.setBounds(0, 0, size, size);
            // The span covers the brackets too, so the whole "[name]" is replaced by the image.
            builder.setSpan(new ImageSpan(drawable, ImageSpan.ALIGN_BOTTOM),
                    matcher.start(), matcher.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        // Whatever buffer type was asked for, the text is set as spannable so the image spans are
        // kept.
        super.setText(builder, BufferType.SPANNABLE);
    }

    private Map<String, Integer> faces() {
        if (faces == null) {
            faces = new HashMap<>();
            for (Emotion emotion : Emotion.getEmotions(getContext())) {
                put(emotion.getNameZh(), emotion.getSourceid());
                put(emotion.getNameEn(), emotion.getSourceid());
                // A later put overwrites an earlier one for the same name, so getName wins over
                // the English and Chinese names when two expressions share a name.
                put(emotion.getName(), emotion.getSourceid());
            }
        }
        return faces;
    }

    private void put(String name, int resId) {
        // Names missing in a language are skipped rather than mapped.
        if (name != null && !name.isEmpty()) {
            faces.put(name, resId);
        }
    }
}
