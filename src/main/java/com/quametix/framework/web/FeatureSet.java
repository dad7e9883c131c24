package com.quametix.framework.web;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/**
 * The features an account has; an action or a link that names a feature outside the set is
 * disabled.
 */
public class FeatureSet {

    /** A feature of the application, usually a constant of the application's enum. */
    public interface Feature {
        String name();
    }

    private final Set<Feature> features;

    public FeatureSet(Feature... features) {
        this.features = new HashSet<Feature>(Arrays.asList(features));
    }

    public boolean has(String featureName) {
        // Features match by name only, so constants of different enums with the same name count as
        // one.
        return features.stream().anyMatch(f -> f.name().equals(featureName));
    }
}
