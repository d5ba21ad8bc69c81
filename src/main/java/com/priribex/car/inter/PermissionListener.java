package com.priribex.car.inter;

import java.util.List;

public interface PermissionListener {

    /**
     * 申请成功
     */
    void onGranted();

    /**
     * 权限申请被拒绝
     * @param deniedPermissions 未授予的权限列表
     */
    void onDenied(List<String> deniedPermissions);

}
