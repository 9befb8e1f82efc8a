/*
 * Draws its text as an EditText does, then, in edit mode, strokes a white frame 2 dp wide over its
 * visible bounds. setInEdit flips the flag and the cursor and asks for a redraw, so a caller can
 * hide both before capturing the view.
 */
package cocktail.background.changer.video.editor.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.widget.EditText;

/**
 * The text the user types, on a transparent ground. In edit mode it shows its frame and cursor;
 * out of edit mode only the text is drawn.
 */
public class BubbleTextView extends EditText {
    private final Paint framePaint = new Paint();
    private boolean inEdit = true;

    public BubbleTextView(Context context) {
        super(context);
        // A transparent background drawable keeps the ground transparent when the view is drawn
        // into a bitmap.
        setBackgroundColor(Color.TRANSPARENT);
        framePaint.setStyle(Paint.Style.STROKE);
        framePaint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
        framePaint.setColor(Color.WHITE);
    }

    public void setInEdit(boolean inEdit) {
        this.inEdit = inEdit;
        setCursorVisible(inEdit);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (inEdit) {
            // The canvas given to onDraw is shifted by the view's scroll, so adding getScrollX and
            // getScrollY keeps the frame on the visible area when long text scrolls.
            canvas.drawRect(getScrollX(), getScrollY(), getScrollX() + getWidth(), getScrollY() + getHeight(), framePaint);
        }
    }
}
