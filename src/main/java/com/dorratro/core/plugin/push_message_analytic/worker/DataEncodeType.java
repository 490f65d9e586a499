/*
 * Encoding kinds, serialised by Gson under their own upper-case names.
 */
package com.dorratro.core.plugin.push_message_analytic.worker;

import com.google.gson.annotations.SerializedName;

public enum DataEncodeType {
  @SerializedName("NONE")
  NONE,
  @SerializedName("BASE64")
  BASE64
}
