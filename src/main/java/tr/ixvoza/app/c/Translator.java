/*
 * Looks up the translation of a UI text in LocalizationHolder for the current language and falls
 * back to the text itself. The language comes from the application class, or from the device
 * locale when there is no app context.
 */
package tr.ixvoza.app.c;

import java.util.List;
import java.util.Locale;

import tr.ixvoza.app.VodafoneTVApplication;
import tr.ixvoza.app.infos.LocalizationInfo;

public class Translator {

    public static String translate(String text) {
        List<LocalizationInfo> localizationInfoList = LocalizationHolder.getInstance().getLocalizations();

        String languageCode;
        if (VodafoneTVApplication.getAppContext() != null) {
            languageCode = VodafoneTVApplication.getLanguage();
            if (languageCode.equals("null")) {
                languageCode = "tr";
            }
        } else {
            languageCode = Locale.getDefault().getLanguage();
        }

        List<LocalizationInfo.TranslationInfo> translationInfoList = null;
        if (localizationInfoList != null) {
            for (LocalizationInfo localizationInfo : localizationInfoList) {
                // Entries use upper-case codes, so "tr" matches an entry coded "TR"; the first
                // match wins.
                if (localizationInfo.getLanguageCode().equals(languageCode.toUpperCase())) {
                    translationInfoList = localizationInfo.getTranslationInfoList();
                    break;
                }
            }
        }

        LocalizationInfo.TranslationInfo translationInfo = null;
        if (translationInfoList != null) {
            for (LocalizationInfo.TranslationInfo t : translationInfoList) {
                if (t.getText().equals(text)) {
                    translationInfo = t;
                    break;
                }
            }

            // A text found but not marked as translated falls through and returns the original.
            if (translationInfo != null) {
                if (translationInfo.isTranslated()) {
                    return translationInfo.getTranslatedText();
                }
            }
        }

        // Only untranslated text gets this brand phrase shortened; a translation is returned as
        // stored.
        if (text != null && text.contains("Vodafone TV")) {
            text = text.replace("Vodafone TV", "Vodafone");
        }

        return text;
    }
}
