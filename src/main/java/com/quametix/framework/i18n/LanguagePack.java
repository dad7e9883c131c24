package com.quametix.framework.i18n;

import com.quametix.framework.i18n.fillers.CSVFiller;
import com.quametix.framework.i18n.fillers.EmailFiller;
import com.quametix.framework.i18n.fillers.TextFiller;

import java.io.File;
import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * A named set of localized texts, filled from a folder with one sub-folder per locale (for
 * example "en/"): its *.csv files hold key,value rows (and optional description and customizable
 * columns), its *.txt files are texts keyed by their name, and its "email" folder holds email
 * templates keyed "email." + file name.
 */
public class LanguagePack {

    private final String name;
    private final KeyData keyData = new KeyData();

    public LanguagePack(String name) {
        this.name = name;
    }

    public LanguagePack fill(File dir) {
        // Null when dir does not exist or cannot be read; the pack then stays empty.
        File[] locales = dir.listFiles(File::isDirectory);
        if (locales == null) {
            return this;
        }
        for (File localeDir : locales) {
            // Folders not named exactly after a CbLocale, such as "EN" or "en_US", are skipped.
            if (Arrays.stream(CbLocale.values()).noneMatch(l -> l.name().equals(localeDir.getName()))) {
                continue;
            }
            Filler filler = new Filler(keyData, CbLocale.valueOf(localeDir.getName()));
            File[] files = localeDir.listFiles();
            // Sorted so files are read in name order. When two files set the same key, the later
            // name wins.
            Arrays.sort(files);
            for (File f : files) {
                // The "email" folder is checked before isInvalidFile, because isInvalidFile
                // rejects every folder.
                if (f.isDirectory() && f.getName().equals("email")) {
                    new EmailFiller(filler, f).fillData();
                } else if (Filler.isInvalidFile(f)) {
                    continue;
                } else if (f.getName().endsWith(".csv")) {
                    new CSVFiller(filler, f).fillData();
                } else if (f.getName().endsWith(".txt")) {
                    // Files with any other extension are ignored.
                    new TextFiller(filler, f).fillData();
                }
            }
        }
        return this;
    }

    public KeyData localeKeyData() {
        return keyData;
    }

    public static class KeyData {
        private final Map<String, LocalizedData> data = new ConcurrentHashMap<String, LocalizedData>();

        public LocalizedData getLocalizedData(String key) {
            return data.get(key);
        }

        LocalizedData getOrCreate(String key) {
            // computeIfAbsent gives exactly one LocalizedData per key, even when fills run at the
            // same time.
            return data.computeIfAbsent(key, k -> new LocalizedData());
        }
    }
}
