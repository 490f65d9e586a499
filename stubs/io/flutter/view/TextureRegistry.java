// Stand-in for Flutter's embedding: TextureRegistry, held by plugins as a type only (no textures without the engine).
package io.flutter.view;

public interface TextureRegistry {
}
