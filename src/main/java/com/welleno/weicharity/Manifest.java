/*
 * Exposes a single permission-name string as a constant, nested under a class named permission.
 */
package com.welleno.weicharity;

public final class Manifest {
    public static final class permission {
        public static final String weicharity = "getui.permission.GetuiService.com.welleno.weicharity";
    }
}
