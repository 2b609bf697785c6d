/*
 * Lets the user pinch-zoom and drag a displayed image by editing an image Matrix and applying it
 * with setImageMatrix. Each measure pass resets the matrix to identity, and each layout pass calls
 * center, which stretches the drawable to fill the view on both axes and keeps that transform as
 * beginMatrix. Touch handling works from snapshots: savedMatrix is captured when a finger goes
 * down or lifts, pinch moves rescale that snapshot, and one-finger moves translate the live matrix
 * only while the image hangs past the view horizontally. When the last finger lifts, an image
 * shrunk below a quarter of the view on either axis snaps back to beginMatrix.
 */
package com.zalvenix.wificam.widget;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.widget.ImageView;

/**
 * Provides an ImageView with gestures
 */
public class BrowserImageView extends ImageView {

    /**
     * matrix is the live transform on screen, savedMatrix is the snapshot each pinch move starts
     * from, and beginMatrix is the fill-the-view transform from center that ACTION_UP restores.
     */
    Matrix matrix = new Matrix();
    Matrix savedMatrix = new Matrix();
    Matrix beginMatrix = new Matrix();
    float scale;
    float originDistance;
    float curDistance;
    /**
     * Holds curScale as it was when the second finger landed; each pinch move sets curScale to
     * this value times the current distance ratio.
     */
    float beginZoomScale;
    float curScale = 1; //当前缩放倍数
    float bigScale;
    float smallScale;
    boolean isToBig = true;
    /**
     * originX and originY keep the ACTION_DOWN point; the move handler measures the finger's
     * travel from here with isOutBounds.
     */
    private float originX;
    private float originY;
    private  final float BOUNDS = 30f;
    private final float MOVEOFF=10f;  //拉动位移偏移量

    public BitmapSize bitmapSize;

    private float widthScale=1f;     //图片铺满X轴长度所需比例
    private float heightScale=1f;   //图片铺满Y轴所需比例

    public class BitmapSize{
        public int width;
        public int height;
        public BitmapSize(int width, int height) {
            this.width = width;
            this.height = height;
        }
    }

    /**
     * curPoint is the latest pointer position and lastPoint the one before it; a one-finger move
     * translates by their difference.
     */
    PointF curPoint = new PointF();
    PointF lastPoint = new PointF();

    Context context;


    public BrowserImageView(Context context) {
        super(context);
        this.context = context;
    }

    public BrowserImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    public void setBitmapSize(BitmapSize b){
        this.bitmapSize = b;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Handle touch events here...
        try{
            Rect rectTemp;
            // Masking keeps only the action type, so pointer down and up events match whichever
            // pointer index fired them.
            switch (event.getAction() & MotionEvent.ACTION_MASK) {
                case MotionEvent.ACTION_DOWN:
                    Log.e("WifiStatusReceiver", "ACTION_DOWN: ");
                    curPoint.x = event.getX();
                    curPoint.y = event.getY();
                    savedMatrix.set(matrix);
                    originX = curPoint.x;
                    originY = curPoint.y;
                    break;
                case MotionEvent.ACTION_UP:
                    Log.e("WifiStatusReceiver", "ACTION_UP: ");
                    float[] upValues = new float[9];
                    if(null == getDrawable()){
                        return true;
                    }
                    // The displayed size is the drawable bounds times the scale entries of the 3x3
                    // matrix: values[0] is the X scale and values[4] the Y scale.
                    rectTemp = getDrawable().getBounds();
                    matrix.getValues(upValues);
                    int upWidth = (int)(rectTemp.width() * upValues[0]);
                    int upHeight = (int)(rectTemp.height() * upValues[4]);
                    // 缩得太小（小于控件的四分之一）时恢复初始矩阵
                    if(upHeight < getMeasuredHeight() / 4 || upWidth < getMeasuredWidth() / 4){
                        // All three are reset together so the next gesture starts from the fill
                        // transform rather than from the shrunk snapshot.
                        matrix.set(beginMatrix);
                        savedMatrix.set(beginMatrix);
                        setImageMatrix(beginMatrix);
                    }
                    break;
                case MotionEvent.ACTION_POINTER_DOWN:
                    Log.e("WifiStatusReceiver", "ACTION_POINTER_DOWN: ");
                    // The distance between the first two pointers is the reference for the pinch
                    // ratio, and the snapshot taken here is what every following two-finger move
                    // rescales.
                    originDistance = getDistance(event.getX(0), event.getY(0), event.getX(1), event.getY(1));
                    beginZoomScale = curScale;
                    savedMatrix.set(matrix);
                    break;
                case MotionEvent.ACTION_POINTER_UP:     /***  缩放结束了，要切回可以拖动图片的状态，所以重新给curPoint赋值 ***/
                    Log.e("WifiStatusReceiver", "ACTION_POINTER_UP: ");
                    // getActionIndex is the pointer being lifted, so the one that stays becomes
                    // curPoint; the next one-finger delta then starts from that finger and the
                    // image does not jump.
                    if(1 == event.getActionIndex()){
                        Log.e("WifiStatusReceiver", "ACTION_POINTER_UP: 1");
                        curPoint.x = event.getX(0);
                        curPoint.y = event.getY(0);
                    }else{
                        Log.e("WifiStatusReceiver", "ACTION_POINTER_UP: 2");
                        curPoint.x = event.getX(1);
                        curPoint.y = event.getY(1);
                    }
                    savedMatrix.set(matrix);
                    break;
                case MotionEvent.ACTION_MOVE:
                    Log.e("WifiStatusReceiver", "ACTION_MOVE: ");
                    // The result only produces a log entry; the movement handling below does not
                    // depend on it.
                    if(isOutBounds(originX, originY, event.getX(0), event.getY(0))){
                        Log.e("WifiStatusReceiver", "isOutBounds: ");
                    }
                    if (event.getPointerCount() == 2) {
                        Log.e("WifiStatusReceiver", "ACTION_MOVE: 2");
                        // 缩放
                        curDistance = getDistance(event.getX(0), event.getY(0), event.getX(1), event.getY(1));
                        // Example: fingers 200 px apart at ACTION_POINTER_DOWN and now 300 px
                        // apart give a ratio of 1.5. Since it is applied to savedMatrix, each move
                        // rescales the snapshot instead of compounding, and the fingers' midpoint
                        // stays fixed.
                        scale = curDistance / originDistance;//所要放大或缩小的倍数
                        curScale = beginZoomScale * scale;
                        matrix.set(savedMatrix);
                        matrix.postScale(scale, scale, (event.getX(0)+event.getX(1))/2, (event.getY(0)+event.getY(1))/2);
                        setImageMatrix(matrix);
                    } else if(event.getPointerCount() == 1){
                        Log.e("WifiStatusReceiver", "ACTION_MOVE: 1");
                        float[] values = new float[9];
                        if(null == getDrawable()){
                            return true;
                        }
                        rectTemp = getDrawable().getBounds();
                        matrix.getValues(values);
                        int w = 0;
                        w = (int)(rectTemp.width() * values[0]);
                        int h = 0;
                        h = (int)(rectTemp.height() * values[4]);
                        // values[2] and values[5] are the X and Y translations, so left and top
                        // are the image's on-screen edges, and right and bottom add the displayed
                        // size.
                        int left = (int)(values[2]);
                        int right = (int)(values[2] + w);
                        int top = (int)(values[5]);
                        int bottom = (int)(values[5] + h);

                        lastPoint.x = curPoint.x;
                        lastPoint.y = curPoint.y;
                        curPoint.x = event.getX();
                        curPoint.y = event.getY();
                        Log.e("WifiStatusReceiver", " lastPoint.x: "+lastPoint.x+ "  lastPoint.y:" +lastPoint.y+" curPoint.x："+curPoint.x+
                                " curPoint.y:"+curPoint.y);
                        Log.e("WifiStatusReceiver", " leftPos: "+left+ "  rightPos:" +right+"  topPos:"+top+
                                "  bottomPos:"+bottom);
                        // Panning happens only when the image extends past the left edge while the
                        // finger moves right, or past the right edge while it moves left; the
                        // parent is then told not to intercept so it cannot take over the drag.
                        if((left < 0 && curPoint.x > lastPoint.x) || (right > getWidth() && curPoint.x < lastPoint.x)){
                            getParent().requestDisallowInterceptTouchEvent(true);
                            float x = curPoint.x - lastPoint.x;
                            float y = curPoint.y - lastPoint.y;
                            // Rightward moves stop with the left edge at the view's left: left =
                            // -50 with a +80 move gives x = 50.
                            if (curPoint.x > lastPoint.x && 0 - left < curPoint.x - lastPoint.x) {
                                x = 0 - left;
                            }

                            // The mirror case for leftward moves: right = 1130 in a 1080-wide view
                            // with a -80 move gives 1080 - 1130 = -50, which is greater than -80,
                            // so x = -50 and the right edge lands on the view's edge.
                            if (curPoint.x < lastPoint.x && getMeasuredWidth() - right > curPoint.x - lastPoint.x) {
                                x = getMeasuredWidth() - right;
                            }

                            // Moving down, an image shorter than the view stops with its bottom at
                            // the view's bottom, and a taller one stops with its top at 0.
                            if (curPoint.y > lastPoint.y) {
                                if(h < getMeasuredHeight()){
                                    if(getMeasuredHeight() - bottom < curPoint.y - lastPoint.y){
                                        y = getMeasuredHeight() - bottom;
                                    }
                                }else{
                                    if (0 - top < curPoint.y - lastPoint.y) {
                                        y = 0 - top;
                                    }
                                }
                            }
                            // Moving up, an image shorter than the view stops with its top at 0,
                            // and a taller one stops with its bottom at the view's bottom.
                            if (curPoint.y < lastPoint.y) {
                                if(h < getMeasuredHeight()){
                                    if(0 - top > curPoint.y - lastPoint.y){
                                        y = 0 - top;
                                    }
                                }else{
                                    if (getMeasuredHeight() - bottom > curPoint.y - lastPoint.y) {
                                        y = getMeasuredHeight() - bottom;
                                    }
                                }
                            }
                            matrix.postTranslate(x, y);
                            setImageMatrix(matrix);

                        }else{
                            // With no horizontal overhang in the drag direction, the parent may
                            // intercept again, and returning false reports this move as unhandled.
                            getParent().requestDisallowInterceptTouchEvent(false);
                            return false;
                        }

                    }
                    break;
            }
            // ImageView's own handling still sees every event; returning true afterwards keeps the
            // rest of the gesture coming to this view.
            super.onTouchEvent(event);
        }catch (Exception e){
            e.printStackTrace();
            try {
                return false;
            }catch (Exception e2){
                e.printStackTrace();
            }
        }

        return true;
    }


    public float getDistance(float x0, float y0, float x1, float y1) {
        float x = x0 - x1;
        float y = y0 - y1;
        // Plain Euclidean distance between the two points.
        return (float) Math.sqrt(x * x + y * y);
    }

    public void center() {    /******** 居中放大缩小     ********/

        float[] values = new float[9];
        if(null == getDrawable()){
            return;
        }
        Rect rectTemp = getDrawable().getBounds();
        // Right after onMeasure has reset the matrix, both scale entries are 1, so w and h are the
        // drawable's own bounds.
        matrix.getValues(values);
        int w = 0;
        w = (int)(rectTemp.width() * values[0]);
        int h = 0;
        h = (int)(rectTemp.height() * values[4]);

        int viewWidth = getMeasuredWidth();
        int viewHeight = getMeasuredHeight();
        int bitmapWidth = w;
        int bitmapHeight = h;

        Log.e("WifiStatusReceiver", "viewWidth: " + viewWidth + " viewHeight:" + viewHeight+" bitmapWidth:"+bitmapWidth +" bitmapHeight:"+bitmapHeight);

        // Example: a 640x480 drawable in a 1080x720 view is moved by (220, 120), which puts its
        // center at (540, 360). Scaling around that point by 1.6875 and 1.5 then covers the view
        // exactly, so the aspect ratio changes whenever the two differ.
        matrix.setTranslate((viewWidth - bitmapWidth) / 2f, (viewHeight - bitmapHeight) / 2f);                 //平移到控件中心
        widthScale = (float)viewWidth/(float)bitmapWidth;
        heightScale = (float)viewHeight/(float)bitmapHeight;

            matrix.postScale(widthScale, heightScale, viewWidth / 2f, viewHeight / 2f);//以控件中心为基点铺满控件
            // This fill transform is the reset target for ACTION_UP; smallScale and bigScale are
            // fixed here at 1 and 2.
            beginMatrix.set(matrix);
            smallScale = 1f;
            Log.e("WifiStatusReceiver", "smallScale: " + smallScale);
            bigScale = smallScale * 2f;
            setImageMatrix(matrix);


    }


    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        boolean ret = false;
        try {
            // If dispatch throws an IllegalArgumentException, the stack trace is printed and the
            // event is reported as unhandled.
            ret = super.dispatchTouchEvent(ev);
        } catch (IllegalArgumentException e){
            e.printStackTrace();
        }
        return ret;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Resetting on every measure discards any zoom or pan, so each measure and layout pass
        // returns the image to the state center builds.
        refresh();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // Rebuilds the fill transform on every layout pass, from the matrix that onMeasure has
        // just reset.
        center();
    }

    public void refresh(){

        matrix.reset();
        setImageMatrix(matrix);
    }

    public boolean isOutBounds(float oriX, float oriY, float curX, float curY) {
        // True once the finger is more than BOUNDS (30 px) from the origin; comparing squared
        // lengths avoids a square root, e.g. an offset of (20, 25) gives 1025 > 900.
        return (Math.abs(curX - oriX) * Math.abs(curX - oriX) + Math.abs(curY - oriY) * Math.abs(curY - oriY))
                > BOUNDS*BOUNDS;
    }

}
