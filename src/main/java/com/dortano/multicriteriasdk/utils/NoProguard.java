package com.dortano.multicriteriasdk.utils;

/** Marks the classes kept as they are by a shrinker. */
public interface NoProguard {
}
