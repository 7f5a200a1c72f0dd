/*
 * Parses an ID3 text frame's value as JSON into an AdBreak with a shared Gson instance; malformed
 * JSON gives a default-constructed AdBreak instead of an exception.
 */
package com.dratemex.mobile.client.android.player.util;

import com.google.android.exoplayer2.metadata.id3.TextInformationFrame;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.dratemex.mobile.client.android.player.AdBreak;

public class LiveAdBreakParser {
  public static final Gson GSON = new Gson();
  public static final AdBreak parse(TextInformationFrame textInformationFrame) {
    try {
      return GSON.fromJson(textInformationFrame.value, AdBreak.class);
    }catch (JsonSyntaxException exception){
      return new AdBreak();
    }
  }


}
