// Stand-in for the accounting system's permission service: every user may act.
package com.vlee.bean.user;

public class PermissionManager
{
    public PermissionManager(Integer userId)
    {
    }
}
