package com.brareno.core;

/**
 * Marker for the game's listeners of SDK events; PPDelegate extends it.
 */
public interface PPStatusListener {
}
