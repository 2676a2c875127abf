package com.miraro.chatbot.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An image with an upload progress veil: the part not yet sent is darkened and the percentage is
 * written over it. 101 means done and removes the veil. setProgress may be called from any thread.
 */
public class ProcessImageView extends ImageView {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Starts above 100, so a new view shows no veil.
     */
    private int progress = 101;

    public ProcessImageView(Context context) {
        super(context);
    }

    public ProcessImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setProgress(final int progress) {
        // Posted to the UI thread, so the field is only written on the thread where onDraw reads
        // it.
        post(new Runnable() {
            @Override
            public void run() {
                ProcessImageView.this.progress = progress;
                invalidate();
            }
        });
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Any value above 100 hides the veil.
        if (progress > 100) {
            return;
        }
        paint.setColor(0x99000000);
        // The veil covers the top (100 - progress) percent; 30 on a 200 px tall view darkens the
        // top 140 px.
        canvas.drawRect(0, 0, getWidth(), getHeight() * (100 - progress) / 100f, paint);
        paint.setColor(Color.WHITE);
        // The text is about a fifth of the height; the +1 keeps the size above zero before the
        // view has a height.
        paint.setTextSize(getHeight() / 5f + 1);
        paint.setTextAlign(Paint.Align.CENTER);
        canvas.drawText(progress + "%", getWidth() / 2f, getHeight() / 2f, paint);
    }
}
