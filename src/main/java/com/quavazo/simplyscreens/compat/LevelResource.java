/*
 * Declares exactly one constant, ROOT, so a switch over this type has a single case.
 */
package com.quavazo.simplyscreens.compat;

public enum LevelResource { ROOT }
