package com.bramelio.plugin.utils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class PluginTools
{
  /**
   * Joins the parameters as key=value&key=value. For a signature (forSign) the keys are sorted and
   * empty values are left out; with encode the values are URL-encoded in UTF-8.
   */
  public static String joinParams(Map params, boolean forSign, boolean encode)
  {
    // Raw map: with forSign the keys are sorted by natural order, so they must be mutually
    // comparable, for example all Strings.
    List keys = new ArrayList(params.keySet());
    if (forSign)
    {
      // For example {b=2, a=1} gives "a=1&b=2"; without forSign the map's own order is kept.
      Collections.sort(keys);
    }
    StringBuilder sb = new StringBuilder();
    for (Object k : keys)
    {
      Object v = params.get(k);
      String value = v == null ? "" : v.toString();
      // With forSign a null or empty value drops the whole pair; otherwise it is written as
      // "key=".
      if (forSign && value.length() == 0)
      {
        continue;
      }
      // Only values are encoded; keys are written as they are.
      if (encode)
      {
        try
        {
          value = URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
          throw new IllegalStateException(e);
        }
      }
      if (sb.length() > 0)
      {
        sb.append('&');
      }
      sb.append(k).append('=').append(value);
    }
    return sb.toString();
  }

  // Splits key=value&key=value into a map, URL-decoding the values
  public static HashMap<String, String> parseParams(String text)
  {
    HashMap<String, String> map = new HashMap<String, String>();
    if (text == null)
    {
      return map;
    }
    for (String pair : text.split("&"))
    {
      int eq = pair.indexOf('=');
      // Pairs without '=' or with an empty key are skipped; "a=b=c" splits at the first '=',
      // giving value "b=c".
      if (eq <= 0)
      {
        continue;
      }
      String value = pair.substring(eq + 1);
      try
      {
        value = java.net.URLDecoder.decode(value, "UTF-8");
      } catch (UnsupportedEncodingException e) {
        throw new IllegalStateException(e);
      } catch (IllegalArgumentException e) {
        // keep the raw text of a malformed value
      }
      // A repeated key keeps its last value; keys are trimmed and values are not.
      map.put(pair.substring(0, eq).trim(), value);
    }
    return map;
  }
}
