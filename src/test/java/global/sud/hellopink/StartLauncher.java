/*
 * Starts a LoginServer, points hellopink.login.url at it and resets GameEnv.instance before
 * opening the launcher through MainActivityTest.open(). It then prints the view tree and renders
 * the decor view into a PNG. The finally block clears the property and stops the server even if
 * opening or drawing fails.
 */
package global.sud.hellopink;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import app.ui.GameEnv;
import server.LoginServer;

/**
 * The start command (`mvn -q -B test -Dtest=StartLauncher`): the manifest's launcher activity,
 * MainActivity, started under Robolectric as Android starts it, logging in against the login
 * stand-in on 127.0.0.1; prints the ids and texts of the views on screen and saves the screen as
 * target/main-screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartLauncher {

    @Test
    public void start() throws Exception {
        LoginServer login = new LoginServer().start();
        System.setProperty("hellopink.login.url", login.loginUrl());
        GameEnv.instance = null;
        try {
            MainActivity activity = MainActivityTest.open();
            View root = activity.getWindow().getDecorView();
            System.out.println("MainActivity, logged in: " + (GameEnv.getInstance().runtime != null));
            print(root, "");
            // NATIVE graphics mode lets draw() paint real pixels; the bitmap takes the decor
            // view's laid-out size.
            Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            File png = new File("target/main-screen.png");
            try (FileOutputStream out = new FileOutputStream(png)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("screen saved: " + png.getAbsolutePath());
        } finally {
            System.clearProperty("hellopink.login.url");
            login.stop();
        }
    }

    /** One line per shown view that has an id or a text, indented by depth. */
    private static void print(View view, String indent) {
        // A view that is not shown is skipped along with its whole subtree.
        if (!view.isShown()) {
            return;
        }
        // Only ids above 0x7f000000 are resolved to entry names; lower ids and NO_ID print without
        // one.
        String id = view.getId() != View.NO_ID && view.getId() > 0x7f000000 ? view.getResources().getResourceEntryName(view.getId()) : null;
        String text = view instanceof TextView ? ((TextView) view).getText().toString() : null;
        if (id != null || (text != null && !text.isEmpty())) {
            System.out.println(indent + view.getClass().getSimpleName() + (id != null ? " #" + id : "") + (text != null && !text.isEmpty() ? " \"" + text + "\"" : ""));
        }
        if (view instanceof ViewGroup) {
            // Each level of depth adds two spaces to the indent.
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), indent + "  ");
            }
        }
    }
}
