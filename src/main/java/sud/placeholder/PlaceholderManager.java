/*
 * Declares no members of its own; all behaviour comes from EngineController.
 */
package sud.placeholder;

import app.control.EngineController;

public final class PlaceholderManager extends EngineController {
}
