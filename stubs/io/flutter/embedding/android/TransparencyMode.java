// Stand-in for Flutter's embedding: TransparencyMode of the Flutter surface.
package io.flutter.embedding.android;

public enum TransparencyMode {
    opaque,
    transparent
}
