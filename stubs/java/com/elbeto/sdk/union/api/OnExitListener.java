// Stand-in for the union SDK (the host that loads the plug-in; not to be had): told when the game exits.
package com.elbeto.sdk.union.api;

public interface OnExitListener {
    void onExit();
}
