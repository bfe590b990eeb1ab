package cache;

/**
 * Options an encoder is given.
 */
public final class ImageParserRegistry {
}
