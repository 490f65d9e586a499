/*
 * Builds type/path records with value equality, either directly or from untyped maps. typeOf and
 * pathOf each read and check one key, falling back to 0 and "" so that a missing or wrong-typed
 * entry still produces a record. Companion.fromMaps converts a whole list this way.
 */
package app.loghelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class CollectFile {
  public static final Companion Companion = new Companion();
  @NotNull public final String path;
  public final int type;

  @NotNull
  public final String getPath() {
    return this.path;
  }

  public final int getType() {
    return this.type;
  }

  public CollectFile(int type, @NotNull String path) {
    super();
    this.type = type;
    this.path = path;
  }

  /**
   * Both fields go through the same fallback rules. For example, {type=2, path="/a"} gives
   * CollectFile(type=2, path=/a). {type="2"} gives type 0 and path "", because a String type and a
   * missing path are both rejected.
   */
  public CollectFile(Map<String, ? extends Object> params) {
    this(typeOf(params), pathOf(params));
  }

  /** Reads "type" from the map, falling back to 0 when it is missing or not an Integer. */
  private static int typeOf(Map<String, ? extends Object> params) {
    Object typeObj = params.get("type");
    int type = 0;
    // Only a boxed Integer is accepted; a Long such as 2L or a Double falls back to 0.
    if (typeObj instanceof Integer) {
      type = ((Integer) typeObj).intValue();
    } else {
        type = 0;
    }
    return type;
  }

  /** Reads "path" from the map, falling back to "" when it is missing or not a String. */
  private static String pathOf(Map<String, ? extends Object> params) {
    Object pathObj = params.get("path");
    String path = "";
    if (pathObj instanceof String) {
        path = (String) pathObj;
    } else {
        path = "";
    }
    return path;
  }

  @Override
  @NotNull
  public String toString() {
    return "CollectFile(type=" + this.type + ", path=" + this.path + ")";
  }

  @Override
  public int hashCode() {
    // Hashes the same two fields that equals compares, so equal records always produce equal
    // hashes.
    int result = Integer.hashCode(this.type);
    result = 31 * result + this.path.hashCode();
    return result;
  }

  @Override
  public boolean equals(@Nullable Object other) {
    if (this == other) {
      return true;
    } else if (!(other instanceof CollectFile)) {
      return false;
    } else {
      CollectFile that = (CollectFile) other;

      if (this.type != that.type) {
        return false;
      } else if (!Intrinsics.areEqual(this.path, that.path)) {
        return false;
      } else {
        return true;
      }
    }
  }

  /** Companion.fromMaps in the static form Kotlin callers use. */
  @NotNull
  public static List<CollectFile> fromMaps(@NotNull List<? extends Map<String, ? extends Object>> list) {
    return Companion.fromMaps(list);
  }

  public static final class Companion {

    @NotNull
    public final List<CollectFile> fromMaps(
        @NotNull List<? extends Map<String, ? extends Object>> list) {
      // Because the input is a List, collectionSizeOrDefault presizes the array to its exact size
      // and the default of 10 is not used.
      ArrayList<CollectFile> destination =
          new ArrayList<>(CollectionsKt.collectionSizeOrDefault(list, 10));

      // Keeps input order and maps each entry to exactly one record, so a malformed map appears as
      // type 0 with an empty path rather than being dropped.
      for (Map<String, ? extends Object> item : list) {
        destination.add(new CollectFile(item));
      }

      return destination;
    }

    public Companion() {}
  }
}
