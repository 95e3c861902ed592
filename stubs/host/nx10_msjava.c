/*
 * Stand-in for the player's library nx10_msjava (the renderer and host program, which is not rebuilt
 * here): a plain JNI library that serves the native methods of the Java classes, keeping one small
 * world in memory so that what the Java code sends can be read back. See shared/standin.md.
 */
#include <jni.h>
