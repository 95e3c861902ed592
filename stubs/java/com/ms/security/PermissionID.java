package com.ms.security;

/**
 * Stand-in for the Microsoft VM's permission names.
 */
public class PermissionID {
    public static final PermissionID SYSTEM = new PermissionID();
}
