/*
 * Holds one constant permission name string in a nested permission class.
 */
package com.brareno.ui;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE=  "com.neowizgames.game.browndust.srpg.gamfs.permission.C2D_MESSAGE";
    }
}
