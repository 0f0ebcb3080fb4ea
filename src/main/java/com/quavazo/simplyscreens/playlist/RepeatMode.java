package com.quavazo.simplyscreens.playlist;

/** Repeat behaviour of playlist playback. */
public enum RepeatMode { NONE, CURRENT, LIST }
