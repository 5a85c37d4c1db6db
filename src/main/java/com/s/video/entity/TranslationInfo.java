/*
 * Nested to match the reply: the text is reached through getData, then getTranslations, then each
 * entry's getTranslatedText, and any level is null when the reply lacks it.
 */
package com.s.video.entity;

import java.util.List;

/**
 * Reply of the translation API: {"data":{"translations":[{"translatedText":...}]}}.
 */
public class TranslationInfo {

    private TranslationResult data;

    public TranslationResult getData() {
        return data;
    }

    public static class TranslationResult {
        private List<TranslationData> translations;

        public List<TranslationData> getTranslations() {
            return translations;
        }
    }

    public static class TranslationData {
        private String translatedText;

        public String getTranslatedText() {
            return translatedText;
        }
    }
}
