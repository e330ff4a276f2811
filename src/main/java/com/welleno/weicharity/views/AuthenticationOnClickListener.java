/*
 * Callback for the two buttons of AuthenticationDialog, one to skip binding and one to bind.
 */
package com.welleno.weicharity.views;

public interface AuthenticationOnClickListener {
    void onNoBind();
    void onToBind();
}
