/*
 * Enumerates three template kinds named txt, html and css.
 */
package com.quametix.components.template;

public enum TemplateType {
    txt,
    html,
    css;
}
