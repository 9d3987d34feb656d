/*
 * Callback for the end of a permission request, granted or not.
 */
package com.galvafen.sdk.common.permission;

/**
 * 权限申请结束回调（不代表权限均已允许）
 */
public interface RequestPermissionCallback {

    void onRequestFinish();
}
