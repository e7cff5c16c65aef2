/*
 * Holds one language's text table from JSON: a language code and a list of entries. Each entry
 * pairs source text with translated text and an IsTranslated flag. Nothing here looks text up;
 * callers walk the list themselves. The list is null if the JSON had no Translations key.
 */
package tr.ixvoza.app.infos;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class LocalizationInfo extends BaseInfo {

    @SerializedName("LanguageCode")
    private String languageCode;

    @SerializedName("Translations")
    private List<TranslationInfo> translationInfoList;

    public LocalizationInfo() {
    }

    public String getLanguageCode() {
        return languageCode;
    }

    public List<TranslationInfo> getTranslationInfoList() {
        return translationInfoList;
    }

    public void setLanguageCode(String languageCode) {
        this.languageCode = languageCode;
    }

    public void setTranslationInfoList(List<TranslationInfo> translationInfoList) {
        this.translationInfoList = translationInfoList;
    }

    /**
     * An inner, non-static class, so in Java each entry is tied to an enclosing LocalizationInfo
     * instance.
     */
    public class TranslationInfo extends BaseInfo
    {

        /**
         * A primitive, so an absent IsTranslated key leaves it false.
         */
        @SerializedName("IsTranslated")
        private boolean isTranslated;

        @SerializedName("Text")
        private String text;

        @SerializedName("TranslatedText")
        private String translatedText;

        public TranslationInfo()
        {
        }

        public String getText()
        {
            return text;
        }

        public String getTranslatedText()
        {
            return translatedText;
        }

        /**
         * The getter keeps the is-prefixed form, while the matching setter is named setTranslated.
         */
        public boolean isTranslated()
        {
            return isTranslated;
        }

        public void setText(String text)
        {
            this.text = text;
        }

        public void setTranslated(boolean translated)
        {
            isTranslated = translated;
        }

        public void setTranslatedText(String translatedText)
        {
            this.translatedText = translatedText;
        }
    }

}
