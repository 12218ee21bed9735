package com.soltalio.interfaces;

/**
 * Returns display text; BaseModel ignores inForLevel and returns its description.
 */
public interface Viewable {
    String viewInfo(int inForLevel);
}
