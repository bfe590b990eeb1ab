/*
 * Draws outlined text by stacking two views. An inner TextView painted with a 6 px stroke is drawn
 * first, and this view's own text is filled over it. Layout, measure and layout params are
 * mirrored onto the inner view. Measure copies the text across whenever it differs, so both render
 * the same string in the same bounds.
 */
package com.cocos.game;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;

// 带描边的文本视图：底层 TextView 绘制描边，自身绘制填充文字
public final class OutlinedTextView extends AppCompatTextView {
    public final TextView shadowText;

    public OutlinedTextView(Context context){
        super(context);
        // The inner view is not added to any parent here; it appears only through onDraw below.
        shadowText = new TextView(context);
        Paint paint = shadowText.getPaint();
        paint.setStrokeWidth(6.0f);
        paint.setStyle(Paint.Style.STROKE);
        shadowText.setGravity(getGravity());
        int purple = Color.parseColor("purple");
        Typeface font = Typeface.create(Typeface.MONOSPACE, Typeface.BOLD);
        setTextColor(Color.rgb(255,70,70));
        setTextSize(9);
        setTypeface(font);
        Typeface fontShadow = Typeface.create(Typeface.MONOSPACE, Typeface.BOLD);
        shadowText.setTextColor(purple);
        shadowText.setTextSize(9);
        shadowText.setTypeface(fontShadow);
    }

    @Override
    public final void onDraw(Canvas canvas) {
        // The stroke goes down first so the fill from super.onDraw covers its inner half and
        // leaves an outline around each glyph.
        shadowText.draw(canvas);
        super.onDraw(canvas);
    }

    @Override
    public final void onLayout(boolean z, int i, int i2, int i3, int i4) {
        super.onLayout(z, i, i2, i3, i4);
        shadowText.layout(i, i2, i3, i4);
    }

    @Override
    public final void onMeasure(int widthSpec, int heightSpec) {
        super.onMeasure(widthSpec, heightSpec);
        CharSequence shadowTxt = shadowText.getText();
        // Text is synced here because setText on this view does not reach the inner one;
        // postInvalidate redraws with the new outline.
        if (shadowTxt == null || !shadowTxt.equals(getText())) {
            shadowText.setText(getText());
            postInvalidate();
        }
        shadowText.measure(widthSpec, heightSpec);
    }

    @Override
    public final void setLayoutParams(ViewGroup.LayoutParams layoutParams) {
        super.setLayoutParams(layoutParams);
        shadowText.setLayoutParams(layoutParams);
    }
}
