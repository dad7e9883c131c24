/*
 * Checks message lookup by Localizer: framework keys with named placeholders, French text with
 * fallback to English, defaults for missing keys, and localized CBException messages. Logging is
 * started once for the class, before any lookup.
 */
package com.quametix.framework.i18n;

import static org.junit.Assert.assertEquals;

import com.quametix.framework.error.CBException;
import com.quametix.framework.validation.ValidateErrorCodes;

import com.quametix.logging.KVL;

import org.junit.BeforeClass;
import org.junit.Test;

public class LocalizerTest {

    @BeforeClass
    public static void log() {
        KVL.start("test", false);
    }

    @Test
    public void frameworkKeyIsResolvedForTheLocaleWithItsPlaceholders() {
        Localizer en = new Localizer().forText(CbLocale.en);
        // The min and max arguments fill the message's placeholders by name.
        assertEquals("should be between 1 and 5",
                en.l(I18nKey.k("error.column.number.range.min_max").a("min", 1).a("max", 5)));
        assertEquals("There were errors while submitting", en.l("action_error.post"));

        // With English first and French second, French text is returned wherever the pack has the
        // key.
        Localizer fr = new Localizer().forText(CbLocale.en, CbLocale.fr, null);
        assertEquals("Des erreurs sont survenues lors de l’envoi", fr.l("action_error.post"));
        // a key the French pack lacks falls back to the site's language
        assertEquals("There were errors while processing your request", fr.l("action_error.get"));
    }

    @Test
    public void keyThePackLacksGivesItsDefault() {
        Localizer en = new Localizer().forText(CbLocale.en);
        assertEquals("Welcome", en.l("no.such.key", "Welcome"));
        // Without a default, a missing key gives null rather than the key itself.
        assertEquals(null, en.l("no.such.key"));
    }

    @Test
    public void errorMessageIsLocalizedWithItsArguments() {
        CBException ex = ValidateErrorCodes.PARAM_REQUIRED.err("email");
        // The same exception yields French or English text depending only on the Localizer passed
        // in.
        assertEquals("ne peut pas être vide", ex.getLocalizedErrorMessage(new Localizer().forText(CbLocale.en, CbLocale.fr, null)));
        assertEquals("cannot be blank", ex.getLocalizedErrorMessage(new Localizer().forText(CbLocale.en)));
    }
}
