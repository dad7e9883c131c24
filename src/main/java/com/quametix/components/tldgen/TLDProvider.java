/*
 * Lets a tag fill in and return its own TLDTag description.
 */
package com.quametix.components.tldgen;

public interface TLDProvider {
    TLDTag tldTag(TLDTag T);
}
