package com.dortano.multicriteriasdk.utils;

/** Marks the beans that go to and from JSON. */
public interface JsonInterface {
}
