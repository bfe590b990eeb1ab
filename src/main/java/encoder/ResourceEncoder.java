/*
 * An implementation pairs a format code with an encoder that reports success as a boolean; both
 * read the same options registry.
 */
package encoder;

import java.io.File;

import cache.ImageParserRegistry;

/**
 * Writes a decoded resource to a file, in the format getFormat names.
 */
public interface ResourceEncoder {
    int getFormat(ImageParserRegistry options);

    boolean encode(Object data, File file, ImageParserRegistry options);
}
