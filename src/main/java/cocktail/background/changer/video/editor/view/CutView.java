/*
 * Keeps one Matrix that maps the bitmap onto the view. place() fills it once per bitmap, after the
 * view has a size; drawing and touch both read it, and drags change it in place. corners() maps
 * the bitmap's corners through the matrix, so the frame and controls follow any move, scale or
 * turn. The mode chosen on each down event decides what the later moves do. The OperationListener
 * is called on control and picture touches, so it has to be set before touches arrive.
 */
package cocktail.background.changer.video.editor.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.view.MotionEvent;
import android.view.View;

/**
 * A picture on the sticker layer. It fills the layer and draws its picture there, first centred
 * and fitted inside it. In edit mode it also draws a frame round the picture and three controls
 * at its corners: delete (top left), copy (top right) and a handle (bottom right) that resizes
 * and turns the picture when dragged. Dragging the picture moves it. A touch outside the picture
 * and the controls is not taken, so the views beneath get it.
 */
public class CutView extends View {
    public interface OperationListener {
        void onDeleteClick();

        void onEdit(CutView cutView);

        void onTop(CutView cutView);
    }

    private static final int NONE = 0, DRAG = 1, TURN = 2;
    private final Matrix matrix = new Matrix();
    private final Paint bitmapPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private final Paint framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint deletePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint copyPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint handlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Radius of each control circle, 14 dp. place() also keeps this much margin on every side, so
     * the corner controls fit inside the view.
     */
    private final float controlRadius;
    private Bitmap bitmap;
    /**
     * False until place() has fitted the current bitmap. setImageBitmap clears it, so a new bitmap
     * is fitted afresh and earlier moves are dropped, because setScale resets the matrix.
     */
    private boolean placed;
    private boolean inEdit;
    private OperationListener operationListener;
    private int mode = NONE;
    private float lastX, lastY;

    public CutView(Context context) {
        super(context);
        float density = getResources().getDisplayMetrics().density;
        controlRadius = 14 * density;
        framePaint.setStyle(Paint.Style.STROKE);
        framePaint.setStrokeWidth(2 * density);
        framePaint.setColor(Color.WHITE);
        deletePaint.setColor(Color.RED);
        copyPaint.setColor(Color.GREEN);
        handlePaint.setColor(Color.BLUE);
    }

    public void setImageBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        placed = false;
        invalidate();
    }

    public void setOperationListener(OperationListener operationListener) {
        this.operationListener = operationListener;
    }

    public void setInEdit(boolean inEdit) {
        this.inEdit = inEdit;
        invalidate();
    }

    /**
     * Centres the picture and fits it inside the view, leaving room for the controls, once the
     * view has its size.
     */
    private boolean place() {
        if (bitmap == null || getWidth() == 0) {
            return false;
        }
        if (!placed) {
            // Example: a 1000x800 view with radius 28 and a 400x600 bitmap gives scales 944/400 =
            // 2.36 and 744/600 = 1.24. The smaller, 1.24, wins, so the picture is 496x744. It is
            // then shifted by (252, 28), which leaves exactly one radius above and below it.
            float scale = Math.min((getWidth() - 2 * controlRadius) / bitmap.getWidth(),
                    (getHeight() - 2 * controlRadius) / bitmap.getHeight());
            matrix.setScale(scale, scale);
            matrix.postTranslate((getWidth() - bitmap.getWidth() * scale) / 2,
                    (getHeight() - bitmap.getHeight() * scale) / 2);
            placed = true;
        }
        return true;
    }

    /**
     * The picture's corners on the view: top left, top right, bottom right, bottom left.
     */
    private float[] corners() {
        float[] points = {0, 0, bitmap.getWidth(), 0, bitmap.getWidth(), bitmap.getHeight(), 0, bitmap.getHeight()};
        matrix.mapPoints(points);
        return points;
    }

    private boolean onPicture(float x, float y) {
        // Mapping the touch back into bitmap pixels keeps the hit test exact for a turned picture,
        // whose outline on the view is not an upright box.
        Matrix inverse = new Matrix();
        matrix.invert(inverse);
        float[] point = {x, y};
        inverse.mapPoints(point);
        return point[0] >= 0 && point[1] >= 0 && point[0] < bitmap.getWidth() && point[1] < bitmap.getHeight();
    }

    private boolean onControl(float[] corners, int corner, float x, float y) {
        return Math.hypot(x - corners[2 * corner], y - corners[2 * corner + 1]) <= controlRadius;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (!place()) {
            return;
        }
        canvas.drawBitmap(bitmap, matrix, bitmapPaint);
        if (inEdit) {
            float[] c = corners();
            // The frame joins the mapped corners, so it turns with the picture instead of staying
            // upright.
            Path frame = new Path();
            frame.moveTo(c[0], c[1]);
            frame.lineTo(c[2], c[3]);
            frame.lineTo(c[4], c[5]);
            frame.lineTo(c[6], c[7]);
            frame.close();
            canvas.drawPath(frame, framePaint);
            canvas.drawCircle(c[0], c[1], controlRadius, deletePaint);
            canvas.drawCircle(c[2], c[3], controlRadius, copyPaint);
            canvas.drawCircle(c[4], c[5], controlRadius, handlePaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!place()) {
            return false;
        }
        float x = event.getX(), y = event.getY();
        float[] c = corners();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mode = NONE;
                // Controls are tested before the picture because they overlap its corners. A
                // control counts only in edit mode, so outside edit mode a corner touch falls
                // through to the picture test.
                if (inEdit && onControl(c, 0, x, y)) {
                    operationListener.onDeleteClick();
                } else if (inEdit && onControl(c, 1, x, y)) {
                    operationListener.onTop(this);
                } else if (inEdit && onControl(c, 2, x, y)) {
                    mode = TURN;
                } else if (onPicture(x, y)) {
                    // A first touch on a picture that is not in edit mode asks the listener to
                    // take it, and still starts dragging in the same gesture.
                    if (!inEdit) {
                        operationListener.onEdit(this);
                    }
                    mode = DRAG;
                } else {
                    // Returning false on the down event means this view gets no more of the
                    // gesture, so the views beneath receive it.
                    return false;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (mode == DRAG) {
                    matrix.postTranslate(x - lastX, y - lastY);
                } else if (mode == TURN) {
                    // Turned and scaled round the picture's centre, so the handle follows the finger.
                    float cx = (c[0] + c[4]) / 2, cy = (c[1] + c[5]) / 2;
                    // Example: with the centre at (0, 0), a finger moving from (100, 0) to (0,
                    // 200) doubles its distance from the centre, giving scale 2. The atan2 angles
                    // differ by 90 degrees, which turns the picture clockwise on screen, since y
                    // points down.
                    float scale = (float) (Math.hypot(x - cx, y - cy) / Math.hypot(lastX - cx, lastY - cy));
                    float angle = (float) Math.toDegrees(Math.atan2(y - cy, x - cx) - Math.atan2(lastY - cy, lastX - cx));
                    matrix.postScale(scale, scale, cx, cy);
                    matrix.postRotate(angle, cx, cy);
                }
                invalidate();
                break;
        }
        // Saved for every event taken, the down event included, so the first move measures from
        // where the finger went down. Up and cancel need no case, because the next down resets
        // mode.
        lastX = x;
        lastY = y;
        return true;
    }
}
