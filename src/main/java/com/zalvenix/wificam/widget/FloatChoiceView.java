/*
 * Draws a movable, resizable selection box over its own area: everything outside the box is
 * shaded, the box gets a border and corner marks, and a three-by-three grid shows while a finger
 * is down. The first layout captures the view size and centres the box, and setScaleState can
 * later re-centre it at a chosen aspect ratio; drawing and touch handling read the corner array
 * that one of these builds. A touch that starts within RECT_CORNER_HEIGHT of a corner resizes from
 * that corner, and any other touch moves the whole box. Each move event turns the pointer delta
 * into clamped steps, updates the shared corner array and box lengths, reports the box's top-left
 * and size to the registered listener and redraws.
 */
package com.zalvenix.wificam.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.zalvenix.wificam.R;

/**
 * The box stays axis-aligned because each resize step moves the dragged corner and, on the
 * matching axis, the two neighbouring corners that share its edges, leaving the opposite corner
 * fixed.
 */
public class FloatChoiceView extends View {
    private final String TAG = "FloatChoiceView";
    /**
     * Codes for setScaleState and the scaleState field. The switches in this class compare against
     * the same literal numbers, not these names, so the values must stay in step with them.
     */
    public static final int SCALE_FREE = 0, SCALE_1_1 = 1, SCALE_2_3 = 2, SCALE_3_2 = 3, SCALE_3_4 = 4, SCALE_4_3 = 5;
    /**
     * Index order is 0 top-left, 1 top-right, 2 bottom-left, 3 bottom-right, each as {x, y}.
     */
    private float[][] four_corner_coordinate_positions;
    /**
     * True means a drag moves the whole box, false means it resizes from corner point. Set back
     * to true on every ACTION_UP and ACTION_CANCEL.
     */
    private boolean MOVE_OR_ZOOM_STATE = true;
    /**
     * Set back to true by the constructor. Only the first layout builds the box; later layouts,
     * including size changes, keep the old corners and view size.
     */
    private boolean once = true;
    /**
     * Static, so one value is shared by every instance of this view. It is set only on an
     * ACTION_DOWN that lands near a corner and is never reset, so it keeps the last corner hit; it
     * is read only while a drag is in resize mode.
     */
    static int point = -1;//代表4个点（0,1,2,3）分别代表左上 右上 左下 右下
    /**
     * View height and width captured at first layout. They bound the shading, serve as the limits
     * the move and resize clamps test against, and are the base that setScaleState sizes from.
     */
    private float borderHeight, borderWith;

    /**
     * Current box width. The move path leaves it as is; the resize path recomputes it from the
     * corners after each step, and the grid spacing and listener callbacks read it.
     */
    private float borderLength_X;//边框长度
    /**
     * Current box height, kept the same way as borderLength_X.
     */
    private float borderLength_Y;//边框高度

    private int RECT_BORDER_WITH;//矩形边框的宽
    private int RECT_CORNER_WITH;//矩形各点折角的宽
    /**
     * RECT_CORNER_HEIGHT also sets the touch reach for grabbing a corner and, with
     * cornerMarkOverhang, the minimum box side.
     */
    private int RECT_CORNER_HEIGHT;//矩形各点折角的高

    /**
     * setScaleState does nothing when passed the value already held, so re-selecting the current
     * ratio does not re-centre the box.
     */
    private int scaleState;//0自由，1比例1：1，2比例2：3，3比例3：2，4比例3：4，5比例4：3
    /**
     * Display density cast to int, so fractional densities are truncated: 2.75 gives 2 and 1.5
     * gives 1, and every size derived from it follows.
     */
    private int scale;//density
    private float cornerMarkShift, cornerMarkOverhang;//用来计算占矩形边框宽度的一半
    /**
     * Drives the grid in onDraw: set on ACTION_DOWN and cleared on ACTION_UP or ACTION_CANCEL.
     */
    private boolean IF_SCANNING_SHOW;//是否显示井字
    /**
     * Refreshed after every move event, so offsetX and offsetY are per-event deltas, not totals
     * since the press.
     */
    private int lastX, lastY;//上一次触摸点的坐标
    /**
     * Signed pointer delta of the current move event in whole pixels. The move clamp may set
     * either to zero, and the free-mode corner update zeroes the axis whose step was clamped.
     */
    private int offsetX, offsetY;
    /**
     * Stays -1 in free mode, where judgementXandY does not classify the drag.
     */
    private int POINT_STATE;//0代表外扩，1代表內缩
    /**
     * Absolute step sizes for a resize. They start as the magnitudes of offsetX and offsetY, are
     * tied to the ratio, then zeroed by the clamps; a zero here means no movement on that axis.
     */
    private float changeOffsetX = 0, changeOffsetY = 0;//缩放时实际使用的偏移量

    /**
     * Called after first layout, after a ratio change and on each move event with the box's
     * top-left and size; null means nobody is notified.
     */
    public onImageDetailsSizeChangged onImageDetailsSizeChanggedl;

    public FloatChoiceView(Context context) {
        this(context,null);
    }

    /**
     * Only the first call sets up the box, leaving 25 * scale px on the left and right and 10 *
     * scale px above and below. With scale 3 on a 1080 x 600 view, borderLength_X = 1080 - 150 =
     * 930 and borderLength_Y = 600 - 60 = 540, so the corners are (75, 30), (1005, 30), (75, 570)
     * and (1005, 570).
     */
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if(once){
            borderHeight=getHeight();
            borderWith=getWidth();
            borderLength_X=borderWith-(50*scale);
            borderLength_Y=borderHeight-(20*scale);
            four_corner_coordinate_positions = new float[][]{
                    {(borderWith-borderLength_X)/2,(borderHeight-borderLength_Y)/2},//左上角
                    {(borderWith+borderLength_X)/2,(borderHeight-borderLength_Y)/2},//右上角
                    {(borderWith-borderLength_X)/2,(borderHeight+borderLength_Y)/2},//左下角
                    {(borderWith+borderLength_X)/2,(borderHeight+borderLength_Y)/2}//右下角
            };
            // Values are truncated to int for the listener; the floats stay in the corner array.
            if (onImageDetailsSizeChanggedl != null)
                onImageDetailsSizeChanggedl.onBorderSizeChangged((int)four_corner_coordinate_positions[0][0],(int)four_corner_coordinate_positions[0][1],(int)borderLength_X,(int)borderLength_Y);

            once=false;
        }
    }

    /**
     * Resizes the box to the largest size the chosen ratio allows inside the margins used by
     * onLayout and centres it, discarding any dragged position. Each branch test compares the
     * view's shape to the ratio: with the 1080 x 600 view at scale 3 and state 3, 1080 / 3 = 360
     * is greater than 600 / 2 = 300, so height limits, borderLength_Y = 540 and borderLength_X =
     * 540 * 3 / 2 = 810.
     */
    public void setScaleState(int scaleState){
        if(this.scaleState!=scaleState) {
            this.scaleState = scaleState;

            switch (scaleState) {
                // Same size as the box built by the first layout.
                case 0://自由
                    borderLength_X = borderWith - (50 * scale);
                    borderLength_Y = borderHeight - (20 * scale);
                    break;
                // The side is taken from whichever of height and width limits it.
                case 1://1:1
                    borderLength_Y = Math.min(borderHeight - (20 * scale), borderWith - (50 * scale));
                    borderLength_X = borderLength_Y;
                    break;
                // Width to height is 2 : 3 here, so X is two thirds of Y. The test width / 2 >
                // height / 3 asks whether the view is wider than that shape; if so the height,
                // less its margin, sets the size.
                case 2://2:3
                    if(borderWith/2>borderHeight/3) {
                        borderLength_Y = borderHeight - (20 * scale);
                        borderLength_X = borderLength_Y * 2 / 3;
                    }else {
                        borderLength_X = borderWith - (50 * scale);
                        borderLength_Y = borderLength_X * 3 / 2;
                    }
                    break;
                case 3://3:2
                    if(borderWith/3>borderHeight/2) {
                        borderLength_Y = borderHeight - (20 * scale);
                        borderLength_X = borderLength_Y * 3 / 2;
                    }else {
                        borderLength_X = borderWith - (50 * scale);
                        borderLength_Y = borderLength_X * 2 / 3;
                    }
                    break;
                // As in the other ratio cases, the side named first is the width, and the view's
                // shape picks which dimension, less its margin, sets the size.
                case 4://3:4
                    if(borderWith/3>borderHeight/4) {
                        borderLength_Y = borderHeight - (20 * scale);
                        borderLength_X = borderLength_Y * 3 / 4;
                    }else {
                        borderLength_X = borderWith - (50 * scale);
                        borderLength_Y = borderLength_X * 4 / 3;
                    }
                    break;
                case 5://4:3
                    if(borderWith/4>borderHeight/3) {
                        borderLength_Y = borderHeight - (20 * scale);
                        borderLength_X = borderLength_Y * 4 / 3;
                    }else {
                        borderLength_X = borderWith - (50 * scale);
                        borderLength_Y = borderLength_X * 3 / 4;
                    }
                    break;
            }
            // All four corners are rebuilt around the view centre from the new lengths.
            four_corner_coordinate_positions = new float[][]{
                    {(borderWith - borderLength_X) / 2, (borderHeight - borderLength_Y) / 2},//左上角
                    {(borderWith + borderLength_X) / 2, (borderHeight - borderLength_Y) / 2},//右上角
                    {(borderWith - borderLength_X) / 2, (borderHeight + borderLength_Y) / 2},//左下角
                    {(borderWith + borderLength_X) / 2, (borderHeight + borderLength_Y) / 2}//右下角
            };
            if (onImageDetailsSizeChanggedl != null)
                onImageDetailsSizeChanggedl.onBorderSizeChangged((int) four_corner_coordinate_positions[0][0], (int) four_corner_coordinate_positions[0][1], (int) borderLength_X, (int) borderLength_Y);
            invalidate();
        }
    }

    /**
     * Sets density-based sizes; the box itself is not placed until the first layout.
     */
    public FloatChoiceView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        scale = (int) getResources().getDisplayMetrics().density;
        //默认边框长度
        borderLength_X = 200 * scale;
        // The first onLayout replaces these defaults.
        borderLength_Y = 200 * scale;
        //矩形边框的宽
        RECT_BORDER_WITH = 2 * scale;
        //矩形各点折角的宽
        RECT_CORNER_WITH = 4 * scale;
        //矩形各点折角的高
        RECT_CORNER_HEIGHT = 20 * scale;

        // Starts in free mode, so setScaleState(0) changes nothing until another state has been
        // set.
        scaleState=0;

        // Both are int expressions, widened to float afterwards. With scale 3, cornerMarkShift =
        // (12 - 6) / 2 = 3, half the extra width of the corner stroke. cornerMarkOverhang =
        // 12 - 3 = 9, which starts each horizontal mark at the outer edge of the 12 px vertical
        // mark so the corner square is filled.
        cornerMarkShift = (RECT_CORNER_WITH - RECT_BORDER_WITH) / 2;
        cornerMarkOverhang = RECT_CORNER_WITH - (RECT_BORDER_WITH) / 2;
        IF_SCANNING_SHOW = false;
        lastX = 0;
        lastY = 0;
        offsetX = 0;
        offsetY = 0;
        // Stays -1 until a ratio-mode resize classifies a drag.
        POINT_STATE = -1;
        //组件在不在能获得焦点
        setFocusable(true);
        //获得想要焦点的时候是否用触摸方式
        setFocusableInTouchMode(true);

        init();
    }

    private void init() {
        // Reset here so the first layout of this instance builds its box.
        once = true;
    }

    /**
     * Shades outside the box with four rectangles: left and right strips span the full height, top
     * and bottom strips span only between the box's left and right edges, so no area is shaded
     * twice. Then it draws the border, two marks per corner and, while a touch is active, the
     * grid. One Paint is made per frame and reconfigured between passes, so each pass sets its own
     * colour and width.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        Log.i(TAG, "onDraw: ");
        Paint paintRect = new Paint();
        paintRect.setColor(Color.parseColor("#aa000000"));
        paintRect.setStyle(Paint.Style.FILL);
        //左侧
        canvas.drawRect(0, 0, four_corner_coordinate_positions[0][0], borderHeight, paintRect);
        //右侧
        canvas.drawRect(four_corner_coordinate_positions[1][0], 0, borderWith, borderHeight, paintRect);
        //上侧
        canvas.drawRect(four_corner_coordinate_positions[0][0], 0, four_corner_coordinate_positions[1][0], four_corner_coordinate_positions[0][1], paintRect);
        //下侧
        canvas.drawRect(four_corner_coordinate_positions[2][0], four_corner_coordinate_positions[2][1], four_corner_coordinate_positions[3][0], borderHeight, paintRect);


        //画矩形
        paintRect.setColor(getResources().getColor(R.color.useless_dvr_text));
        // The stroke is centred on the box edge, so half of RECT_BORDER_WITH falls inside the box
        // and half outside.
        paintRect.setStrokeWidth(RECT_BORDER_WITH);
        paintRect.setAntiAlias(true);
        paintRect.setStyle(Paint.Style.STROKE);
        // Corners 0 and 3 are enough because the box is axis-aligned.
        canvas.drawRect(four_corner_coordinate_positions[0][0], four_corner_coordinate_positions[0][1], four_corner_coordinate_positions[3][0], four_corner_coordinate_positions[3][1], paintRect);

        //每个点画两条折角线
        paintRect.setColor(Color.WHITE);
        // Corner marks are twice the border width and shifted outward by cornerMarkShift, so their
        // inner edge lines up with the border's inner edge.
        paintRect.setStrokeWidth(RECT_CORNER_WITH);
        // STROKE style carries over from the border pass. With scale 3 the top-left horizontal
        // mark runs from x0 - 9 to x0 - 3 + 60 = x0 + 57 at height y0 - 3, so each mark covers
        // about RECT_CORNER_HEIGHT along its edge.
        paintRect.setAntiAlias(true);
        //画左上角折角水平
        canvas.drawLine(four_corner_coordinate_positions[0][0] - cornerMarkOverhang, four_corner_coordinate_positions[0][1] - cornerMarkShift, four_corner_coordinate_positions[0][0] - cornerMarkShift + RECT_CORNER_HEIGHT, four_corner_coordinate_positions[0][1] - cornerMarkShift, paintRect);
        //画左上角折角竖直
        canvas.drawLine(four_corner_coordinate_positions[0][0] - cornerMarkShift, four_corner_coordinate_positions[0][1] - cornerMarkOverhang, four_corner_coordinate_positions[0][0] - cornerMarkShift, four_corner_coordinate_positions[0][1] - cornerMarkShift + RECT_CORNER_HEIGHT, paintRect);
        //画左下角折角水平
        canvas.drawLine(four_corner_coordinate_positions[2][0] - cornerMarkOverhang, four_corner_coordinate_positions[2][1] + cornerMarkShift, four_corner_coordinate_positions[2][0] - cornerMarkShift + RECT_CORNER_HEIGHT, four_corner_coordinate_positions[2][1] + cornerMarkShift, paintRect);
        //画左下角折角竖直
        canvas.drawLine(four_corner_coordinate_positions[2][0] - cornerMarkShift, four_corner_coordinate_positions[2][1] + cornerMarkShift, four_corner_coordinate_positions[2][0] - cornerMarkShift, four_corner_coordinate_positions[2][1] + cornerMarkShift - RECT_CORNER_HEIGHT, paintRect);
        //画右上角折角水平
        canvas.drawLine(four_corner_coordinate_positions[1][0] + cornerMarkShift, four_corner_coordinate_positions[1][1] - cornerMarkShift, four_corner_coordinate_positions[1][0] + cornerMarkShift - RECT_CORNER_HEIGHT, four_corner_coordinate_positions[1][1] - cornerMarkShift, paintRect);
        //画右上角折角竖直
        canvas.drawLine(four_corner_coordinate_positions[1][0] + cornerMarkShift, four_corner_coordinate_positions[1][1] - cornerMarkOverhang, four_corner_coordinate_positions[1][0] + cornerMarkShift, four_corner_coordinate_positions[1][1] - cornerMarkShift + RECT_CORNER_HEIGHT, paintRect);
        //画右下角折角水平
        canvas.drawLine(four_corner_coordinate_positions[3][0] + cornerMarkOverhang, four_corner_coordinate_positions[3][1] + cornerMarkShift, four_corner_coordinate_positions[3][0] + cornerMarkShift - RECT_CORNER_HEIGHT, four_corner_coordinate_positions[3][1] + cornerMarkShift, paintRect);
        //画右下角折角竖直
        canvas.drawLine(four_corner_coordinate_positions[3][0] + cornerMarkShift, four_corner_coordinate_positions[3][1] + cornerMarkShift, four_corner_coordinate_positions[3][0] + cornerMarkShift, four_corner_coordinate_positions[3][1] + cornerMarkShift - RECT_CORNER_HEIGHT, paintRect);
        //画井字
        if (IF_SCANNING_SHOW) {
            // Grid lines sit at one third and two thirds of the current lengths and are inset by
            // cornerMarkShift so they stop at the border stroke.
            paintRect.setColor(Color.WHITE);
            // One pixel regardless of density, unlike the border and corner marks.
            paintRect.setStrokeWidth(1);
            paintRect.setAntiAlias(true);
            paintRect.setStyle(Paint.Style.STROKE);
            //左边竖线
            canvas.drawLine(four_corner_coordinate_positions[0][0] + borderLength_X / 3, four_corner_coordinate_positions[0][1] + cornerMarkShift, four_corner_coordinate_positions[2][0] + borderLength_X / 3, four_corner_coordinate_positions[2][1] - cornerMarkShift, paintRect);
            //右边竖线
            canvas.drawLine(four_corner_coordinate_positions[1][0] - borderLength_X / 3, four_corner_coordinate_positions[1][1] + cornerMarkShift, four_corner_coordinate_positions[3][0] - borderLength_X / 3, four_corner_coordinate_positions[3][1] - cornerMarkShift, paintRect);
            //上边横线
            canvas.drawLine(four_corner_coordinate_positions[0][0] + cornerMarkShift, four_corner_coordinate_positions[0][1] + borderLength_Y / 3, four_corner_coordinate_positions[1][0] - cornerMarkShift, four_corner_coordinate_positions[1][1] + borderLength_Y / 3, paintRect);
            //下边横线
            canvas.drawLine(four_corner_coordinate_positions[2][0] + cornerMarkShift, four_corner_coordinate_positions[2][1] - borderLength_Y / 3, four_corner_coordinate_positions[3][0] - cornerMarkShift, four_corner_coordinate_positions[3][1] - borderLength_Y / 3, paintRect);
        }
    }

    /**
     * Always returns true, so the view keeps receiving the rest of each gesture after ACTION_DOWN.
     * Coordinates are truncated to int, so every delta is a whole number of pixels. Action values
     * other than the four handled here are ignored.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int x =(int) event.getX();
        int y = (int) event.getY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // The grid appears for the whole touch, whether it moves or resizes.
                IF_SCANNING_SHOW=true;
                // Corners are tested in index order and the first within reach wins; a miss leaves
                // MOVE_OR_ZOOM_STATE true from the last release, so the drag moves the box.
                if (isInTheCornerCircle(event.getX(),event.getY())!=-1){
                    MOVE_OR_ZOOM_STATE=false;
                    point=isInTheCornerCircle(event.getX(),event.getY());
                }
                //按下，记录按下时触摸点的坐标
                lastX=x;
                lastY=y;
                // Redraw so the grid shows at once.
                invalidate();
                break;

            case MotionEvent.ACTION_MOVE:
                //偏移
                offsetX=x-lastX;
                offsetY=y-lastY;

                if (MOVE_OR_ZOOM_STATE){//移动选框
                    // Each axis is clamped separately, so a drag into the left edge can still
                    // slide the box vertically.
                    getoffsetXandoffsetY();

                    // Only positions change in this path, so borderLength_X and borderLength_Y
                    // stay as they were.
                    for (int i = 0; i < four_corner_coordinate_positions.length; i++) {
                        four_corner_coordinate_positions[i][0] += offsetX;
                        four_corner_coordinate_positions[i][1] += offsetY;
                        if (onImageDetailsSizeChanggedl != null)
                            onImageDetailsSizeChanggedl.onBorderSizeChangged((int) four_corner_coordinate_positions[0][0], (int) four_corner_coordinate_positions[0][1], (int) borderLength_X, (int) borderLength_Y);
                        invalidate();
                    }
                }else {//缩放
                    // The order matters: judgementXandY reads the signed offsets, the magnitudes
                    // are then tied to the ratio, and only after that does scaleOffset clamp them,
                    // so a clamp zeroes the ratio-locked step rather than one that is reshaped
                    // afterwards.
                    judgementXandY();
                    changeOffsetX=Math.abs(offsetX);
                    changeOffsetY=Math.abs(offsetY);
                    getChangeOffsetXY();

                    Log.i(TAG, "offsetX: "+offsetX+",offsetY:"+offsetY);

                    scaleOffset();
                    // Free mode adds the signed offsets; ratio mode adds the clamped magnitudes
                    // and takes direction from the signs.
                    if(scaleState==0)
                        changgeFourCoodinatePositionFree(point,offsetX,offsetY);
                    else
                        changgeFourCoodinatePosition(point,offsetX,offsetY);

                    // Recomputes the lengths from the moved corners before they are reported.
                    notifyNowborderLength();
                    if (onImageDetailsSizeChanggedl != null)
                        onImageDetailsSizeChanggedl.onBorderSizeChangged((int) four_corner_coordinate_positions[0][0], (int) four_corner_coordinate_positions[0][1], (int) borderLength_X, (int) borderLength_Y);
                    invalidate();
                }

                // Updated even when a step was clamped to zero, so movement blocked at an edge or
                // the minimum size is dropped, not saved for later.
                lastX=x;
                lastY=y;
                break;

            // Both end the gesture the same way. point is left as is, but it is only read in
            // resize mode, which a later ACTION_DOWN must enter again and which sets point anew.
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                IF_SCANNING_SHOW=false;
                MOVE_OR_ZOOM_STATE=true;
                invalidate();
                break;
        }
        return true;
    }

    //判断是否位于圆角圆点内，-1代表不在圆中，0为左上，1为右上，2为左下，3为右下
    private int isInTheCornerCircle(float x,float y){
        // Shadows the static point field; -1 is returned when no corner is within reach.
        int point=-1;
        for (int i = 0; i < four_corner_coordinate_positions.length; i++) {
            float cornerX=four_corner_coordinate_positions[i][0];
            float cornerY=four_corner_coordinate_positions[i][1];

            // Euclidean distance from the touch to the corner; with scale 3 the reach is 60 px.
            float dxSquared= (float) Math.pow((x-cornerX),2);
            float dySquared= (float) Math.pow((y-cornerY),2);
            // The test is inclusive, and since the minimum side is below twice the reach, two
            // corners can both match; the lower index is then returned.
            if (RECT_CORNER_HEIGHT>=Math.sqrt(dxSquared+dySquared)){
                return i;
            }
        }
        return point;
    }

    //按比例缩放时，判断是外扩还是内缩POINT_STATE=0代表外扩，1代表內缩
    private void judgementXandY(){
        // For every corner the two conditions together cover both signs of offsetY, so only
        // offsetX decides: dragging outward along X, or not along X at all, counts as growing (0)
        // and inward as shrinking (1). For corner 0, offsetX = -4 with offsetY = 6 gives 0.
        if(scaleState==0)
            POINT_STATE=-1;
        else {
            // point was set by the ACTION_DOWN that started resize mode.
            switch (point) {
                case 0:
                    if ((offsetX<=0&&offsetY<=0)||(offsetX<=0&&offsetY>=0))
                        POINT_STATE = 0;
                    else
                        POINT_STATE = 1;
                    break;
                case 1:
                    if ((offsetX>=0&&offsetY<=0)||(offsetX>=0&&offsetY>=0))
                        POINT_STATE = 0;
                    else
                        POINT_STATE = 1;
                    break;
                case 2:
                    if ((offsetX<=0&&offsetY>=0)||(offsetX<=0&&offsetY<=0))
                        POINT_STATE = 0;
                    else
                        POINT_STATE = 1;
                    break;
                case 3:
                    if ((offsetX>=0&&offsetY>=0)||(offsetX>=0&&offsetY<=0))
                        POINT_STATE = 0;
                    else
                        POINT_STATE = 1;
                    break;
            }
        }
    }

    /**
     * Serves both paths. In move mode it zeroes an axis of offsetX or offsetY if the box would
     * touch or cross the view edge: with the left edge at 75, offsetX = -80 gives -5 <= 0, so
     * offsetX becomes 0. In resize mode, reached from scaleOffset when a ratio box grows, it tests
     * the dragged corner's outward step against the edges.
     */
    private void getoffsetXandoffsetY(){
        if(MOVE_OR_ZOOM_STATE) {
            if ((four_corner_coordinate_positions[0][0] + offsetX <= 0) || (four_corner_coordinate_positions[1][0] + offsetX >= borderWith)) {
                offsetX = 0;
            }
            if ((four_corner_coordinate_positions[0][1] + offsetY <= 0) || (four_corner_coordinate_positions[2][1] + offsetY >= borderHeight)) {
                offsetY = 0;
            }
        }else{
            switch (point) {
                case 0:
                    if ((four_corner_coordinate_positions[0][0] - changeOffsetX <= 0)){
                        changeOffsetX=0;
                        // Outside free mode one axis may not move alone, so the other step is
                        // zeroed too and the ratio holds.
                        if (scaleState!=0)
                            changeOffsetY=0;
                    }
                    if ((four_corner_coordinate_positions[0][1] - changeOffsetY <= 0)) {
                        changeOffsetY = 0;
                        if (scaleState!=0)
                            changeOffsetX=0;
                    }
                    break;
                case 1:
                    if ((four_corner_coordinate_positions[1][0] + changeOffsetX >= borderWith)) {
                        changeOffsetX = 0;
                        if (scaleState!=0)
                            changeOffsetY=0;
                    }
                    if ((four_corner_coordinate_positions[1][1] - changeOffsetY <= 0)){
                        changeOffsetY = 0;
                        if (scaleState!=0)
                            changeOffsetX=0;
                    }
                    break;
                case 2:
                    if ((four_corner_coordinate_positions[2][0] - changeOffsetX <= 0)){
                        changeOffsetX = 0;
                        if (scaleState!=0)
                            changeOffsetY=0;
                    }
                    if ((four_corner_coordinate_positions[2][1] + changeOffsetY >= borderHeight)) {
                        changeOffsetY = 0;
                        if (scaleState!=0)
                            changeOffsetX=0;
                    }
                    break;
                case 3:
                    if ((four_corner_coordinate_positions[3][0] + changeOffsetX >= borderWith)){
                        changeOffsetX=0;
                        if (scaleState!=0)
                            changeOffsetY=0;
                    }
                    if ((four_corner_coordinate_positions[3][1] + changeOffsetY >= borderHeight)) {
                        changeOffsetY=0;
                        if (scaleState!=0)
                            changeOffsetX=0;
                    }
                    break;
            }
        }
    }

    /**
     * Locks the absolute steps to the ratio. The step is driven by Y for 1:1, 3:2 and 3:4 and by X
     * for 2:3 and 4:3, so movement on the other axis is ignored. The steps are floats: in 2:3 an X
     * step of 5 gives a Y step of 7.5.
     */
    private void getChangeOffsetXY() {
        // State 0 has no case, so free-mode steps keep their own magnitudes.
        switch (scaleState){
            case 1://1:1
                changeOffsetX=changeOffsetY;
                break;
            case 2://2:3
                changeOffsetY=changeOffsetX*3/2;
                break;
            case 3://3:2
                changeOffsetX=changeOffsetY*3/2;
                break;
            case 4://3:4
                changeOffsetX=changeOffsetY*3/4;
                break;
            case 5://4:3
                changeOffsetY=changeOffsetX*3/4;
                break;
        }
    }

    /**
     * The minimum side is RECT_CORNER_HEIGHT * 2 - cornerMarkOverhang; with scale 3 that is
     * 120 - 9 = 111 px. A step that would reach it, or push the dragged corner to the view edge,
     * is zeroed on that axis.
     */
    private void scaleOffset() {
        Log.i(TAG, "borderLength_X: "+borderLength_X+",changeOffsetX:"+changeOffsetX);
        // Free mode checks each axis by direction: a step that moves the dragged corner inward is
        // limited by the minimum side, one that moves it outward by the view edge. For corner 0,
        // offsetX > 0 moves the left edge right and so shrinks the width.
        if(scaleState==0) {
            switch (point) {
                case 0:
                    if (offsetX>0){
                        // With scale 3, a width of 120 and a step of 10 leaves 110 <= 111, so
                        // changeOffsetX becomes 0.
                        if ((borderLength_X - changeOffsetX <= RECT_CORNER_HEIGHT * 2 - cornerMarkOverhang)){
                            changeOffsetX=0;
                        }
                    }else {
                        if ((four_corner_coordinate_positions[0][0] + offsetX <= 0)){
                            changeOffsetX=0;
                        }
                    }
                    if (offsetY>0){
                        if (((borderLength_Y - changeOffsetY) <= RECT_CORNER_HEIGHT * 2 - cornerMarkOverhang)){
                            changeOffsetY=0;
                        }
                    }else {
                        if (((four_corner_coordinate_positions[0][1] + offsetY) <= 0)){
                            changeOffsetY=0;
                        }
                    }
                    break;
                case 1:
                    if (offsetX>0){
                        // Corner 1 grows rightward, so its outward test is against borderWith.
                        if ((four_corner_coordinate_positions[1][0] + offsetX >= borderWith)){
                            changeOffsetX=0;
                        }
                    }else {
                        if ((borderLength_X - changeOffsetX <= RECT_CORNER_HEIGHT * 2 - cornerMarkOverhang)){
                            changeOffsetX=0;
                        }
                    }
                    if (offsetY>0){
                        if (((borderLength_Y - changeOffsetY) <= RECT_CORNER_HEIGHT * 2 - cornerMarkOverhang)){
                            changeOffsetY=0;
                        }
                    }else {
                        if (((four_corner_coordinate_positions[1][1] + offsetY) <= 0)){
                            changeOffsetY=0;
                        }
                    }
                    break;
                case 2:
                    if (offsetX>0){
                        if ((borderLength_X - changeOffsetX) <= RECT_CORNER_HEIGHT * 2 - cornerMarkOverhang){
                            changeOffsetX=0;
                        }
                    }else {
                        if ((four_corner_coordinate_positions[2][0] + offsetX <= 0)){
                            changeOffsetX=0;
                        }
                    }
                    if (offsetY>0){
                        if (((four_corner_coordinate_positions[2][1] + offsetY >= borderHeight))){
                            changeOffsetY=0;
                        }
                    }else {
                        if (((borderLength_Y - changeOffsetY) <= RECT_CORNER_HEIGHT * 2 - cornerMarkOverhang)){
                            changeOffsetY=0;
                        }
                    }
                    break;
                case 3:
                    if (offsetX>0){
                        if ((four_corner_coordinate_positions[3][0] + offsetX >= borderWith)){
                            changeOffsetX=0;
                        }
                    }else {
                        if (((borderLength_X - changeOffsetX) <= RECT_CORNER_HEIGHT * 2 - cornerMarkOverhang)){
                            changeOffsetX=0;
                        }
                    }
                    if (offsetY>0){
                        if (((four_corner_coordinate_positions[3][1] + offsetY >= borderHeight))){
                            changeOffsetY=0;
                        }
                    }else {
                        if (((borderLength_Y - changeOffsetY) <= RECT_CORNER_HEIGHT * 2 - cornerMarkOverhang)){
                            changeOffsetY=0;
                        }
                    }
                    break;
            }
        }else {
            // Ratio mode uses POINT_STATE from judgementXandY: growth is clamped at the view
            // edges, shrinking at the minimum side.
            if (POINT_STATE == 0) {
                getoffsetXandoffsetY();
            } else if (POINT_STATE == 1) {
                // Either side reaching the minimum stops both steps so the ratio is kept; in 1:1
                // at scale 3, sides of 115 shrinking by 5 would leave 110 <= 111, so both become
                // 0.
                if (((borderLength_X - changeOffsetX <= RECT_CORNER_HEIGHT * 2 - cornerMarkOverhang) || (borderLength_Y - changeOffsetY <= RECT_CORNER_HEIGHT * 2 - cornerMarkOverhang))) {
                    changeOffsetX = 0;
                    changeOffsetY = 0;
                }
            }
        }
    }

    /**
     * Applies the ratio-mode steps. The parameters shadow the fields with the same values and
     * serve only for their signs; the dragged corner moves on both axes and its two neighbours
     * each move on the one axis they share with it. A zero in either offset matches no branch, so
     * a ratio resize needs movement on both axes in the same event.
     */
    private void changgeFourCoodinatePosition(int point,int offsetX,int offsetY){
        switch (point){
            case 0:
                // offsetY only needs to be non-zero: both branches with offsetX > 0 add the steps,
                // shrinking toward the opposite corner, and both with offsetX < 0 subtract them.
                if (offsetX > 0 && offsetY < 0) {
                    four_corner_coordinate_positions[0][0] += changeOffsetX;
                    four_corner_coordinate_positions[0][1] += changeOffsetY;
                    four_corner_coordinate_positions[1][1] += changeOffsetY;
                    four_corner_coordinate_positions[2][0] += changeOffsetX;
                } else if (offsetX < 0 && offsetY > 0) {
                    four_corner_coordinate_positions[0][0] -= changeOffsetX;
                    four_corner_coordinate_positions[0][1] -= changeOffsetY;
                    four_corner_coordinate_positions[1][1] -= changeOffsetY;
                    four_corner_coordinate_positions[2][0] -= changeOffsetX;
                } else if (offsetX < 0 && offsetY < 0) {
                    four_corner_coordinate_positions[0][0] -= changeOffsetX;
                    four_corner_coordinate_positions[0][1] -= changeOffsetY;
                    four_corner_coordinate_positions[1][1] -= changeOffsetY;
                    four_corner_coordinate_positions[2][0] -= changeOffsetX;
                } else if (offsetX > 0 && offsetY > 0) {
                    four_corner_coordinate_positions[0][0] += changeOffsetX;
                    four_corner_coordinate_positions[0][1] += changeOffsetY;
                    four_corner_coordinate_positions[1][1] += changeOffsetY;
                    four_corner_coordinate_positions[2][0] += changeOffsetX;
                }
                break;
            case 1:
                // Corner 1 grows rightward and upward, so for offsetX > 0 its x rises and its y
                // falls.
                if (offsetX > 0 && offsetY < 0) {
                    four_corner_coordinate_positions[1][0] += changeOffsetX;
                    four_corner_coordinate_positions[1][1] -= changeOffsetY;
                    four_corner_coordinate_positions[0][1] -= changeOffsetY;
                    four_corner_coordinate_positions[3][0] += changeOffsetX;
                } else if (offsetX < 0 && offsetY > 0) {
                    four_corner_coordinate_positions[1][0] -= changeOffsetX;
                    four_corner_coordinate_positions[1][1] += changeOffsetY;
                    four_corner_coordinate_positions[0][1] += changeOffsetY;
                    four_corner_coordinate_positions[3][0] -= changeOffsetX;
                } else if (offsetX < 0 && offsetY < 0) {
                    four_corner_coordinate_positions[1][0] -= changeOffsetX;
                    four_corner_coordinate_positions[1][1] += changeOffsetY;
                    four_corner_coordinate_positions[0][1] += changeOffsetY;
                    four_corner_coordinate_positions[3][0] -= changeOffsetX;
                } else if (offsetX > 0 && offsetY > 0) {
                    four_corner_coordinate_positions[1][0] += changeOffsetX;
                    four_corner_coordinate_positions[1][1] -= changeOffsetY;
                    four_corner_coordinate_positions[0][1] -= changeOffsetY;
                    four_corner_coordinate_positions[3][0] += changeOffsetX;
                }
                break;
            case 2:
                // Corner 2 shrinks when dragged right, so for offsetX > 0 its x rises and its y
                // falls.
                if (offsetX > 0 && offsetY < 0) {
                    four_corner_coordinate_positions[2][0] += changeOffsetX;
                    four_corner_coordinate_positions[2][1] -= changeOffsetY;
                    four_corner_coordinate_positions[0][0] += changeOffsetX;
                    four_corner_coordinate_positions[3][1] -= changeOffsetY;
                } else if (offsetX < 0 && offsetY > 0) {
                    four_corner_coordinate_positions[2][0] -= changeOffsetX;
                    four_corner_coordinate_positions[2][1] += changeOffsetY;
                    four_corner_coordinate_positions[0][0] -= changeOffsetX;
                    four_corner_coordinate_positions[3][1] += changeOffsetY;
                } else if (offsetX < 0 && offsetY < 0) {
                    four_corner_coordinate_positions[2][0] -= changeOffsetX;
                    four_corner_coordinate_positions[2][1] += changeOffsetY;
                    four_corner_coordinate_positions[0][0] -= changeOffsetX;
                    four_corner_coordinate_positions[3][1] += changeOffsetY;
                } else if (offsetX > 0 && offsetY > 0) {
                    four_corner_coordinate_positions[2][0] += changeOffsetX;
                    four_corner_coordinate_positions[2][1] -= changeOffsetY;
                    four_corner_coordinate_positions[0][0] += changeOffsetX;
                    four_corner_coordinate_positions[3][1] -= changeOffsetY;
                }
                break;
            case 3:
                // Corner 3 grows when dragged right, so for offsetX > 0 both of its coordinates
                // rise.
                if (offsetX > 0 && offsetY < 0) {
                    four_corner_coordinate_positions[3][0] += changeOffsetX;
                    four_corner_coordinate_positions[3][1] += changeOffsetY;
                    four_corner_coordinate_positions[1][0] += changeOffsetX;
                    four_corner_coordinate_positions[2][1] += changeOffsetY;
                } else if (offsetX < 0 && offsetY > 0) {
                    four_corner_coordinate_positions[3][0] -= changeOffsetX;
                    four_corner_coordinate_positions[3][1] -= changeOffsetY;
                    four_corner_coordinate_positions[1][0] -= changeOffsetX;
                    four_corner_coordinate_positions[2][1] -= changeOffsetY;
                } else if (offsetX < 0 && offsetY < 0) {
                    Log.i(TAG, "changeOffsetX: "+changeOffsetX+",changeOffsetY:"+changeOffsetY);
                    four_corner_coordinate_positions[3][0] -= changeOffsetX;
                    four_corner_coordinate_positions[3][1] -= changeOffsetY;
                    four_corner_coordinate_positions[1][0] -= changeOffsetX;
                    four_corner_coordinate_positions[2][1] -= changeOffsetY;
                } else if (offsetX > 0 && offsetY > 0) {
                    four_corner_coordinate_positions[3][0] += changeOffsetX;
                    four_corner_coordinate_positions[3][1] += changeOffsetY;
                    four_corner_coordinate_positions[1][0] += changeOffsetX;
                    four_corner_coordinate_positions[2][1] += changeOffsetY;
                }
                break;
        }
    }
    /**
     * Applies free-mode steps with the signed offsets, so each axis moves independently and no
     * ratio is kept; the same neighbour pattern keeps the box axis-aligned.
     */
    private void changgeFourCoodinatePositionFree(int point,int offsetX,int offsetY){
        // A step zeroed by scaleOffset cancels that axis of the raw offset. With corner 3 at x =
        // 1005 on a 1080-wide view, offsetX = 80 would reach 1085, so changeOffsetX and then
        // offsetX become 0.
        if (changeOffsetX==0)
            offsetX=0;
        if (changeOffsetY==0)
            offsetY=0;
        switch (point){
            case 0:
                four_corner_coordinate_positions[0][0] += offsetX;
                four_corner_coordinate_positions[0][1] += offsetY;
                four_corner_coordinate_positions[1][1] += offsetY;
                four_corner_coordinate_positions[2][0] += offsetX;
                break;
            case 1:
                four_corner_coordinate_positions[1][0] += offsetX;
                four_corner_coordinate_positions[1][1] += offsetY;
                four_corner_coordinate_positions[0][1] += offsetY;
                four_corner_coordinate_positions[3][0] += offsetX;
                break;
            case 2:
                four_corner_coordinate_positions[2][0] += offsetX;
                four_corner_coordinate_positions[2][1] += offsetY;
                four_corner_coordinate_positions[3][1] += offsetY;
                four_corner_coordinate_positions[0][0] += offsetX;
                break;
            case 3:
                four_corner_coordinate_positions[3][0] += offsetX;
                four_corner_coordinate_positions[3][1] += offsetY;
                four_corner_coordinate_positions[2][1] += offsetY;
                four_corner_coordinate_positions[1][0] += offsetX;
                break;
        }
    }

    /**
     * Width is the distance from corner 0 to corner 1 and height from corner 0 to corner 2. As the
     * box stays axis-aligned each distance reduces to one coordinate difference: corners (75, 30),
     * (1005, 30) and (75, 570) give 930 and 540.
     */
    private void notifyNowborderLength() {
        float topDxSquared = (float) Math.pow(four_corner_coordinate_positions[0][0] - four_corner_coordinate_positions[1][0], 2);
        float topDySquared = (float) Math.pow(four_corner_coordinate_positions[0][1] - four_corner_coordinate_positions[1][1], 2);

        float leftDxSquared = (float) Math.pow(four_corner_coordinate_positions[0][0] - four_corner_coordinate_positions[2][0], 2);
        float leftDySquared = (float) Math.pow(four_corner_coordinate_positions[0][1] - four_corner_coordinate_positions[2][1], 2);

        borderLength_X=(float) Math.sqrt(topDxSquared + topDySquared);
        borderLength_Y=(float) Math.sqrt(leftDxSquared + leftDySquared);
    }

    /**
     * Replaces any earlier listener, and null stops notifications. Set it before first layout to
     * receive the initial box.
     */
    public void setonImageDetailsSizeChangged(onImageDetailsSizeChangged onImageDetailsSizeChanggedl) {
        this.onImageDetailsSizeChanggedl = onImageDetailsSizeChanggedl;
    }

    /**
     * Coordinates and sizes are view pixels truncated to int.
     */
    public interface onImageDetailsSizeChangged {
        void onBorderSizeChangged(int x, int y, int width, int height);
    }
}
