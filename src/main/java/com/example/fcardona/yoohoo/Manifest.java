/*
 * Declares one custom permission name as a constant in a nested class.
 */
package com.example.fcardona.yoohoo;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="com.cars.spots.permission.C2D_MESSAGE";
    }
}
