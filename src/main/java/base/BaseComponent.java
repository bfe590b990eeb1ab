package base;

/**
 * The base of the SDK core's components (app.core.base.CoreBase); nothing in the app calls a
 * member of it, so it declares none.
 */
public abstract class BaseComponent {
}
