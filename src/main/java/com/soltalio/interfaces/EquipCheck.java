package com.soltalio.interfaces;

/**
 * Implementers receive the id of the item equipped in that slot before, empty when none, and
 * return a string result for it.
 */
public interface EquipCheck {
    String equipCallback(String equippedItemId);
}
