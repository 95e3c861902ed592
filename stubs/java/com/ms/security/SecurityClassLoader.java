package com.ms.security;

/**
 * Stand-in for the Microsoft VM's class loader base: a plain ClassLoader.
 */
public class SecurityClassLoader extends ClassLoader {
}
