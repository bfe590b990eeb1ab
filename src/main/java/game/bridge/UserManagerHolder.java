/*
 * Wraps the engine user manager; PermissionListener casts getManager's result to this class to
 * read stored per-game info.
 */
package game.bridge;

import com.cocos.game.CocosGameUserManager;

public class UserManagerHolder {
    public final CocosGameUserManager userManager;

    public UserManagerHolder(CocosGameUserManager userManager) {
        this.userManager = userManager;
    }
}
