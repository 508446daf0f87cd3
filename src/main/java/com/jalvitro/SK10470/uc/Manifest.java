/*
 * Exposes one permission name as a string constant, nested under a class named permission.
 */
package com.jalvitro.SK10470.uc;

public final class Manifest {

    public static final class permission {

        public static final String NNI_MESSAGE = "com.nhnent.SK10360.permission.NNI_MESSAGE";
    }
}
