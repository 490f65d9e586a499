/*
 * Compression kinds, serialised by Gson under their own upper-case names.
 */
package com.dorratro.core.plugin.push_message_analytic.worker;

import com.google.gson.annotations.SerializedName;

public enum DataCompressType {
  @SerializedName("NONE")
  NONE,
  @SerializedName("ZLIB")
  ZLIB,
  @SerializedName("GZIP")
  GZIP
}
