package com.yahoo.uda.yi13n.internal;

/**
 * The data that a provider hands to its observers.
 */
public abstract class DataCapsuleBase {
}
