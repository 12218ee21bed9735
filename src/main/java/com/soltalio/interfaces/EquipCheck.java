package com.soltalio.interfaces;

/**
 * Implementers receive an op code string and return a string result for it.
 */
public interface EquipCheck {
    String equipCallback(String opCode);
}
