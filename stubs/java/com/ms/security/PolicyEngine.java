package com.ms.security;

/**
 * Stand-in for the Microsoft VM's policy engine. This VM runs without a security manager, so every
 * permission is already held and an assertion returns.
 */
public class PolicyEngine {

    public static void assertPermission(PermissionID permission) {
    }
}
