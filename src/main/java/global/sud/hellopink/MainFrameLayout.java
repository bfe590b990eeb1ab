/*
 * A FrameLayout with the inflation constructor and a setBackgroundResource override that only
 * calls super; MainActivity binds it as mainContainer.
 */
package global.sud.hellopink;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * 自定义FrameLayout，用于主容器
 */
public class MainFrameLayout extends FrameLayout {
    public MainFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setBackgroundResource(int resid) {
        super.setBackgroundResource(resid);
    }
}
