package tr.ixvoza.app.customviews;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import tr.ixvoza.app.R;
import tr.ixvoza.app.c.TypefaceCache;
import tr.ixvoza.app.c.Translator;

/**
 * TextView which loads Vodafone font based on text style.
 */
public class VodafoneTVTextView extends AppCompatTextView {

    public VodafoneTVTextView(Context context, AttributeSet attrs) {
        super(context, attrs);

        setupFont(context, attrs);

        // Runs after super has applied android:text, so the translated string replaces the layout
        // text.
        applyTextAttributes(context, attrs, 0);
    }

    private void setupFont(Context context, AttributeSet attrs) {
        // Read from the XML tag only; styles and themes are ignored and an absent value means
        // NORMAL.
        int attributeSetTextStyle = attrs.getAttributeIntValue("http://schemas.android.com/apk/res/android", "textStyle", Typeface.NORMAL);
        Typeface typeface = loadTypeface(context, attributeSetTextStyle);

        setTypeface(typeface);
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
        // First styleable entry; false by default, so text is left as written.
        boolean doesAllowTranslate = textViewTypedArray.getBoolean(0, false);
        if (doesAllowTranslate) {
            this.setText(Translator.translate(this.getText().toString()));
        }

        // The array is pooled and must not be used after recycling.
        textViewTypedArray.recycle();
    }

    private Typeface loadTypeface(Context context, int textStyle) {
        String assetFont;
        switch (textStyle) {
            case Typeface.NORMAL:
            default:
                assetFont = "VodafoneRg.ttf";
                break;
            // Any style other than exactly BOLD, such as bold|italic (3), loads the regular file.
            case Typeface.BOLD:
                assetFont = "VodafoneRgBd.ttf";
                break;
        }

        return TypefaceCache.loadTypeface(assetFont, context);
    }
}
