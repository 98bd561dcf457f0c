/*
 * Contract for a screen that supplies a request code and a permission list, and receives the grant
 * outcome.
 */
package com.normevex.shalijin;

public interface PermissionInterface {

    // 获取请求权限的请求码
    int getPermissionsRequestCode();

    // 设置需要请求的权限
    String[] getPermissions();

    // 设置权限请求失败
    void requestPermissionsFail();

    // 设置权限请求成功
    void requestPermissionsSuccess();
    
}
