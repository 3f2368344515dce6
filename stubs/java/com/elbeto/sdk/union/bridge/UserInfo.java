// Stand-in for the union SDK (the host that loads the plug-in; not to be had): the signed-in user.
package com.elbeto.sdk.union.bridge;

public class UserInfo {
    private final String userId;

    public UserInfo(String userId) {
        this.userId = userId;
    }

    public String getUserId() { return userId; }
}
