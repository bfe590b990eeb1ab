/*
 * Abstract subclass of SharedPreferencesHolder that adds no members of its own.
 */
package module;

public abstract class BaseModule extends SharedPreferencesHolder {
}
