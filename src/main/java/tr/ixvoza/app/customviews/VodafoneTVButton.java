/*
 * Button that, when inflated from XML, keeps its label as written, picks a regular or bold asset
 * font from the layout's textStyle attribute, and passes its XML label through
 * Translator.translate when the first attribute of the text-view styleable is true. Both steps run
 * once in the constructor, so text set later is not translated.
 */
package tr.ixvoza.app.customviews;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatButton;

import tr.ixvoza.app.R;
import tr.ixvoza.app.c.TypefaceCache;
import tr.ixvoza.app.c.Translator;

public class VodafoneTVButton extends AppCompatButton {

    public VodafoneTVButton(Context context, AttributeSet attrs) {
        super(context, attrs);

        setupFont(context, attrs); // Setup font to match Vodafone font

        applyTextAttributes(context, attrs, 0);
    }

    private void setupFont(Context context, AttributeSet attrs) {
        // Shows the label in the case written in the layout, whatever textAllCaps the theme gives
        // buttons.
        setAllCaps(false);

        // Reads only the raw value written on this element, so a textStyle inherited from a style
        // is not seen; an absent attribute yields NORMAL.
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
        // Index 0 is the first attribute of the styleable array; it defaults to false, so without
        // it the text stays untranslated.
        boolean doesAllowTranslate = textViewTypedArray.getBoolean(0, false);
        if (doesAllowTranslate) {
            this.setText(Translator.translate(this.getText().toString()));
        }

        // The TypedArray must be recycled once read and not touched afterwards.
        textViewTypedArray.recycle();
    }

    private Typeface loadTypeface(Context context, int textStyle) {
        String assetFont;
        // Only an exact BOLD (1) picks the bold font; italic (2) and bold|italic (3) fall to the
        // regular one.
        switch (textStyle) {
            case Typeface.BOLD:
                assetFont = "VodafoneRgBd.ttf";
                break;
            default:
                assetFont = "VodafoneRg.ttf";
                break;
        }

        return TypefaceCache.loadTypeface(assetFont, context);
    }
}
