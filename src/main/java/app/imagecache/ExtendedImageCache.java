/*
 * Adds nothing to ImageCache; it is the same contract under another name.
 */
package app.imagecache;

public interface ExtendedImageCache extends ImageCache
{
}
