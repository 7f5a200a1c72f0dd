/*
 * Logs each field declared on the object's own class, by name and value, through the app's error
 * log, making private fields accessible first; a null object logs nothing.
 */
package com.yahoo.mobile.common.util;

import java.lang.reflect.Field;

public class DumpUtils {

  public static final String TAG = "Dump";

  public static void dump(Object obj) throws IllegalAccessException {
    if (obj == null) {
      return;
    }

    Field[] declaredFields = obj.getClass().getDeclaredFields();
    for (Field field : declaredFields) {
      field.setAccessible(true);
      NewsLog.e(TAG, "Field name: " + field.getName() + ", Field value: " + field.get(obj));
    }
  }

}
