/*
 * Holds the outcome of one compression and flattens it into a string-keyed map for the caller.
 */
package com.calbetor.result;

import java.util.HashMap;

public final class CompressResult {
   public boolean isSuccess;
   public String filePath;
   public String errorMessage;

   public CompressResult( boolean success,  String filePath,  String errorMessage) {
      this.isSuccess = success;
      this.filePath = filePath;
      this.errorMessage = errorMessage;
   }

   /**
    * A null filePath or errorMessage is kept as a null entry, so the map always holds all three
    * keys.
    */
   public final HashMap<String, Object> toMap() {
      HashMap<String, Object> result = new HashMap<>();
      result.put("isSuccess", this.isSuccess);
      result.put("filePath", this.filePath);
      result.put("errorMessage", this.errorMessage);
      return result;
   }
}
