// Stand-in for the union SDK (the host that loads the plug-in; not to be had): what the game pays for.
package com.elbeto.sdk.union.api;

public class PayInfo {
    private final String serverPayData, productName, productId, serverId, roleId, roleName;

    public PayInfo(String serverPayData, String productName, String productId, String serverId, String roleId, String roleName) {
        this.serverPayData = serverPayData;
        this.productName = productName;
        this.productId = productId;
        this.serverId = serverId;
        this.roleId = roleId;
        this.roleName = roleName;
    }

    public String getServerPayData() { return serverPayData; }
    public String getProductName() { return productName; }
    public String getProductId() { return productId; }
    public String getServerId() { return serverId; }
    public String getRoleId() { return roleId; }
    public String getRoleName() { return roleName; }
}
