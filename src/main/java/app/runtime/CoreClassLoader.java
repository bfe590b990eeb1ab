/*
 * Extends DexClassLoader to load classes from the given dex path ahead of its parent loader.
 * Lookups are synchronized on the loader, so concurrent requests for one name do not both reach
 * findClass.
 */
package app.runtime;

import dalvik.system.DexClassLoader;

public final class CoreClassLoader extends DexClassLoader {
    public CoreClassLoader(String dexPath, String optimizedDirectory, String librarySearchPath, ClassLoader parent) {
        super(dexPath, optimizedDirectory, librarySearchPath, parent);
    }

    // Child-first lookup: classes from this loader's dex win over the parent's.
    @Override
    public final synchronized Class<?> loadClass(String className, boolean resolveIt)
            throws ClassNotFoundException
    {
        // A class this loader has already defined is returned as it is instead of being looked up
        // again.
        Class<?> cl = findLoadedClass(className);

        if (cl == null) {
            try {
                // The parent chain is consulted through the super call only when this loader's own
                // dex lacks the class.
                cl = findClass(className);
            } catch (ClassNotFoundException e) {
                //delegate parent
                return super.loadClass(className, resolveIt);
            }
        }

        if (resolveIt) {
            resolveClass(cl);
        }

        return cl;
    }
}
