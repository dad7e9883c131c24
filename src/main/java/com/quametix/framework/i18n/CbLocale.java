package com.quametix.framework.i18n;

/**
 * The languages a language pack can hold, by the name of their folder in the pack.
 */
public enum CbLocale {
    /**
     * The constant names must equal the folder names, because LanguagePack matches folders by
     * name().
     */
    en, fr, de, es
}
