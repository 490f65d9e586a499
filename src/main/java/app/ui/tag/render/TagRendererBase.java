/*
 * Empty abstract base type that TagRenderer extends.
 */
package app.ui.tag.render;

public abstract class TagRendererBase {
}
