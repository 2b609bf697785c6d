/*
 * Hosts one draggable, clickable text label inflated from item_add_text and keeps it inside this
 * layout's bounds. On press, a touch listener on the label caches the label's rectangle and this
 * layout's size. Once the press has lasted over 100 ms, each move becomes an offset,
 * checkOutBorder clamps the shifted rectangle and hands it to the label's scrawLayout. The cached
 * bounds are written by the touch handler, onLayout and the setters, and tvScrawlLayout places the
 * label wherever the last writer left them. Plain taps reach the OnTVClickListener; the remaining
 * methods style or read the label.
 */
package com.zalvenix.wificam.widget;

import android.content.Context;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import com.zalvenix.wificam.R;

public class AddTextLayout extends RelativeLayout implements View.OnClickListener {

    private static final String TAG = AddTextLayout.class.getSimpleName();
    /**
     * The only child the touch, click, styling and getter methods act on; initView assigns it, and
     * every constructor runs initView before returning.
     */
    private DragTextView tv_scrawl;
    /**
     * Set once a move passes the 100 ms threshold and cleared on the next press; the touch
     * listener returns it, which decides whether the label's own click handling still sees the
     * event.
     */
    private boolean isMove;
    /**
     * The label's rectangle in this layout's coordinates plus its size, cached so checkOutBorder
     * can shift and clamp it without re-reading the view.
     */
    private int scrawlLeft, scrawlTop , scrawlRight , scrawlBottom ,
            scrawlWidth , scrawlHeight;
    /**
     * This layout's size, taken at each press and used as the right and bottom clamp limits.
     */
    private int width,height;
    public OnTVClickListener onTvClickListener;
    /**
     * Screen density cut to a whole number by the cast, so 2.75 becomes 2; used to scale shadow
     * sizes.
     */
    private  int scale;
    private long startTime = 0 ,endTime = 0;
    /**
     * lastX and lastY hold the press point in the label's own coordinates and are not updated
     * during a move, so each offset is measured from the press point.
     */
    private int lastX = 0 , lastY = 0 , offsetX = 0 , offsetY = 0;

    public AddTextLayout(Context context) {
        super(context);
        scale = (int) getResources().getDisplayMetrics().density;
        initView(context);
    }
    public AddTextLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        scale = (int) getResources().getDisplayMetrics().density;
        initView(context);
    }

    public AddTextLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        scale = (int) getResources().getDisplayMetrics().density;
        initView(context);
    }

    public AddTextLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        scale = (int) getResources().getDisplayMetrics().density;
        initView(context);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        Log.i("11" , "onFinishInflate left: "+ tv_scrawl.getLeft()
                + ", top:" + tv_scrawl.getTop() +", right:"+tv_scrawl.getRight()
                +", bottom:"+tv_scrawl.getBottom());
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        scrawlLeft = tv_scrawl.getLeft();
        scrawlTop = tv_scrawl.getTop();
        scrawlRight = tv_scrawl.getRight();
        scrawlBottom = tv_scrawl.getBottom();
        Log.i("11" , "onLayout scrawlLeft: "+ scrawlLeft + ", scrawlTop:"
                + scrawlTop +", scrawlRight:"+scrawlRight +", scrawlBottom:"+scrawlBottom);
    }

    private void initView(Context context){
        View view = View.inflate(context, R.layout.item_add_text, this);
        tv_scrawl = (DragTextView) view.findViewById(R.id.tv_scrawl);
        Log.i(TAG ,"initView: ");
        tv_scrawl.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Coordinates are relative to the label, not to this layout.
                int x = (int) event.getX();
                int y = (int) event.getY();
                switch (event.getAction()){
                    // Bounds and parent size are captured here so every move in this gesture
                    // clamps against the same sizes.
                    case MotionEvent.ACTION_DOWN:
                        isMove = false;
                        startTime = System.currentTimeMillis();
                        lastX = x;
                        lastY = y;
                        scrawlLeft = tv_scrawl.getLeft();
                        scrawlTop = tv_scrawl.getTop();
                        scrawlRight = tv_scrawl.getRight();
                        scrawlBottom = tv_scrawl.getBottom();
                        scrawlWidth = tv_scrawl.getWidth();
                        scrawlHeight = tv_scrawl.getHeight();
                        width = AddTextLayout.this.getWidth();
                        height = AddTextLayout.this.getHeight();
                        break;
                    case MotionEvent.ACTION_MOVE:
                        endTime = System.currentTimeMillis();
                        // Moves in the first 100 ms after a press are ignored, so a short tap with
                        // slight jitter stays a click.
                        if ((endTime - startTime)>100) {
                            isMove = true;
                            offsetX = x - lastX; //偏移量
                            offsetY = y - lastY;
                            checkOutBorder();
                        }
                        break;
                    case MotionEvent.ACTION_UP:
                        break;
                    default:

                }
                // Returning true consumes the event, so after a drag the label's own handling
                // never sees the release and no click fires; before that, false lets taps through.
                return isMove;
            }
        });
        tv_scrawl.setOnClickListener(this);

    }

    //检查是否越界
    private void checkOutBorder(){
        scrawlLeft += offsetX;
        scrawlRight += offsetX;
        scrawlTop += offsetY;
        scrawlBottom += offsetY;
        if (scrawlLeft < 0){
            scrawlLeft = 0;
            scrawlRight = scrawlWidth;
        }
        if (scrawlRight > width){
            scrawlRight = width;
            scrawlLeft = scrawlRight - scrawlWidth;
        }
        if (scrawlTop < 0){
            scrawlTop = 0;
            scrawlBottom = scrawlHeight;
        }
        if (scrawlBottom > height){
            scrawlBottom = height;
            scrawlTop = scrawlBottom - scrawlHeight;
        }

        tv_scrawl.scrawLayout(scrawlLeft, scrawlTop, scrawlRight, scrawlBottom);
    }

    @Override
    public void onClick(View v) {
        // Forwards label clicks to the registered listener; with none set, the click is dropped.
        switch (v.getId()){
            case R.id.tv_scrawl:
                if (onTvClickListener != null){
                    onTvClickListener.onClick(v);
                }
                break;
            default:
        }
    }

    public void setScrawlText(String text){
        tv_scrawl.setText(text);
    }

    public float getTextSize() {
        return tv_scrawl.getTextSize();
    }

    public CharSequence getText(){
        return tv_scrawl.getText();
    }

    public int getCurrentTextColor(){
        return tv_scrawl.getCurrentTextColor();
    }

    public int getScrawlLeft() {
        return tv_scrawl.getLeft();
    }

    public int getScrawlTop() {
        return tv_scrawl.getTop();
    }

    public int getScrawlWidth() {
       return tv_scrawl.getWidth();
    }

    public int getScrawlHeight() {
        return tv_scrawl.getHeight();
    }

    /**
     * These setters only change the cached bounds; nothing moves until tvScrawlLayout is called,
     * and the next layout pass or press overwrites them.
     */
    public void setScrawlLeft(int scrawlLeft) {
        this.scrawlLeft = scrawlLeft;
    }

    public void setScrawlRight(int scrawlRight) {
        this.scrawlRight = scrawlRight;
    }

    public void setScrawlTop(int scrawlTop) {
        this.scrawlTop = scrawlTop;
    }

    public void setScrawlBottom(int scrawlBottom) {
        this.scrawlBottom= scrawlBottom;
    }

    /**
     * Fake bold thickens the strokes through the label's paint instead of switching to a bold
     * typeface.
     */
    public void setBold(boolean isBold){
        TextPaint tp = tv_scrawl.getPaint();
        tp.setFakeBoldText(isBold);
    }
    /**
     * Places the label at the cached bounds directly with layout(), so the position holds only
     * until RelativeLayout lays its children out again.
     */
    public void tvScrawlLayout(){
        Log.i("11" , "onLayout scrawlLeft: "+ scrawlLeft + ", scrawlTop:"
                +scrawlTop +", scrawlRight:"+scrawlRight +", scrawlBottom:"+scrawlBottom);
        tv_scrawl.layout(scrawlLeft, scrawlTop, scrawlRight, scrawlBottom);
    }

    public void setShadow(boolean isShadow){
        if (isShadow){
            // With scale 3 this gives a 9 px blur and a 6 px offset down and right.
            tv_scrawl.setShadowLayer(3 * scale, 2 * scale, 2 * scale,
                            getResources().getColor(R.color.yinying));
        }else{
            // A zero radius removes the shadow layer, so the colour passed here has no visible
            // effect.
            tv_scrawl.setShadowLayer(0 * scale, 0 * scale, 0 * scale,
                    getResources().getColor(R.color.yinying));
        }
    }

    public void setOnTVClickListener(OnTVClickListener onTvClickListener){
        this.onTvClickListener = onTvClickListener;
    }

    public interface OnTVClickListener{
        void onClick(View view);
    }

}
