/*
 * EditText that, at inflation, sets a red hint color, chooses a regular or bold asset font from
 * the raw textStyle attribute, and passes its XML text through Translator.translate when the first
 * styleable flag is set. Only the text is translated; the hint keeps the value written in the
 * layout.
 */
package tr.ixvoza.app.customviews;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.core.content.ContextCompat;

import tr.ixvoza.app.R;
import tr.ixvoza.app.c.TypefaceCache;
import tr.ixvoza.app.c.Translator;

/**
 * EditText view that loads Vodafone font as font family.
 */
public class VodafoneTVEditText extends AppCompatEditText {

    public VodafoneTVEditText(Context context, AttributeSet attrs) {
        super(context, attrs);

        setupAttributes(context, attrs);

        applyTextAttributes(context, attrs, 0);
    }

    private void setupAttributes(Context context, AttributeSet attrs) {
        // The default 0 equals Typeface.NORMAL; only a literal textStyle on this element is read,
        // not one from a style.
        int textStyle = attrs.getAttributeIntValue("http://schemas.android.com/apk/res/android", "textStyle", 0);

        // Runs after the super constructor, so it overrides any textColorHint given in the layout.
        setHintTextColor(ContextCompat.getColor(context, R.color.red));

        setTypeface(loadTypeface(context, textStyle));
    }

    /**
     * Traverse the text attributes of TextView widget to understand if translation is needed.
     *
     * @param context      Context received from constructor
     * @param attrs        Attributes received from constructor
     * @param defStyleAttr defStyleAttr received from constructor
     */
    private void applyTextAttributes(Context context, AttributeSet attrs, int defStyleAttr) {
        int[] local_attrs = R.styleable.VodafoneTVTextView;
        TypedArray textViewTypedArray = context.obtainStyledAttributes(attrs, local_attrs, defStyleAttr, 0);
        // Defaults to false when the flag is absent, leaving the text as inflated.
        boolean doesAllowTranslate = textViewTypedArray.getBoolean(0, false);
        if (doesAllowTranslate) {
            this.setText(Translator.translate(this.getText().toString()));
        }

        // Recycled once read; the array must not be used after this.
        textViewTypedArray.recycle();
    }

    private Typeface loadTypeface(Context context, int textStyle) {
        String assetFont;
        // NORMAL shares the default branch, so any value other than an exact BOLD, such as italic
        // (2) or bold|italic (3), gets the regular font.
        switch (textStyle) {
            case Typeface.NORMAL:
            default:
                assetFont = "VodafoneRg.ttf";
                break;
            case Typeface.BOLD:
                assetFont = "VodafoneRgBd.ttf";
                break;
        }

        return TypefaceCache.loadTypeface(assetFont, context);
    }
}
