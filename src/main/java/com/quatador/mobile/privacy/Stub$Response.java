package com.quatador.mobile.privacy;

/** Marks a parsed response of the consent server. */
public interface Stub$Response {
}
