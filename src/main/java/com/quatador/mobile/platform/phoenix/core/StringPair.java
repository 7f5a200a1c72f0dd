/*
 * A mutable pair of string fields, key and value, with no behavior.
 */
package com.quatador.mobile.platform.phoenix.core;

public class StringPair
{
  public String key;
  public String value;
}
