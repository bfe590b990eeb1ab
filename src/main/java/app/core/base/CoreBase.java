/*
 * Final, empty subclass that takes all its behaviour from BaseComponent unchanged.
 */
package app.core.base;

import base.BaseComponent;

public final class CoreBase extends BaseComponent {}
