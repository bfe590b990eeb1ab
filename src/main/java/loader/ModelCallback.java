/*
 * Takes Glide's multi-model loader factory, so the loader it builds can delegate to loaders
 * already registered for other model types.
 */
package loader;

import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.load.model.MultiModelLoaderFactory;

/**
 * Builds the model loader of a registry entry.
 */
public interface ModelCallback {
    ModelLoader buildModelLoader(MultiModelLoaderFactory request);
}
