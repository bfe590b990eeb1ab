/*
 * Click listener that fades a LinearLayout over 300 ms, with mode choosing the variant. Modes 0, 2
 * and 3, and any mode above 3, fade the layout out and then run a PackageListFailTask built with a
 * mode-specific code and this listener. Mode 1 toggles instead: it fades in a GONE layout and
 * otherwise fades it out with its own follow-up task.
 */
package app.ui;

import android.view.View;
import android.widget.LinearLayout;

import app.core.PackageListFailTask;

public final class LayoutFadeClickListener implements View.OnClickListener {
    public final int mode;
    public final LinearLayout layout;

    public LayoutFadeClickListener(
            LinearLayout layout,
            int mode
    ) {
        this.mode = mode;
        this.layout = layout;
    }

    @Override
    public void onClick(View view) {
        switch (mode) {
            case 0: {
                // The end action runs after the fade has finished, so the follow-up task sees the
                // layout at alpha 0.
                layout.animate()
                        .alpha(0.0f)
                        .setDuration(300)
                        .withEndAction(new PackageListFailTask(15, this))
                        .start();
                break;
            }
            case 1: {
                View target = layout;
                // Only GONE counts as hidden, so an INVISIBLE layout takes the fade-out path. A
                // hidden layout is set to alpha 0 before it is shown, so the fade-in starts from
                // transparent and not from its previous alpha.
                if (target.getVisibility() == View.GONE) {
                    target.setVisibility(View.VISIBLE);
                    target.setAlpha(0.0f);
                    target.animate()
                            .alpha(1.0f)
                            .setDuration(300)
                            .start();
                } else {
                    target.animate()
                            .alpha(0.0f)
                            .setDuration(300)
                            .withEndAction(new PackageListFailTask(17, this))
                            .start();
                }
                break;
            }
            case 2: {
                layout.animate()
                        .alpha(0.0f)
                        .setDuration(300)
                        .withEndAction(new PackageListFailTask(18, this))
                        .start();
                break;
            }
            case 3: {
                layout.animate()
                        .alpha(0.0f)
                        .setDuration(300)
                        .withEndAction(new PackageListFailTask(20, this))
                        .start();
                break;
            }
            default: {
                layout.animate()
                        .alpha(0.0f)
                        .setDuration(300)
                        .withEndAction(new PackageListFailTask(22, this))
                        .start();
                break;
            }
        }

    }
}
