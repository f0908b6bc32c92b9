/*
 * Holds an integer rectangle and ties it to rendering and touch input: invalidate asks the
 * registered RenderRequest to redraw, and OnTouchEvent hands events to a CLGuesture that
 * registerTouchEvent creates with this object as its listener. The listener callbacks here do
 * nothing and return false or 0, so gesture behaviour comes from subclasses that override them.
 */
package com.android.carl.carllib.opengl;

import android.graphics.PointF;
import android.view.MotionEvent;

import com.android.carl.carllib.view.CLGuesture;

public class GLViewRect implements IGLRect, CLGuesture.CLGuestureLis {

    public interface RenderRequest {
        public void requestRender();
    }

    /**
     * Static, so one instance is shared by every GLViewRect, and each iniCordsParse call replaces
     * it.
     */
    static CordsParse cordsParse;
    protected int top, left, height, width;
    protected RenderRequest renderRequest;
    CLGuesture touchGuesture;

    public static void iniCordsParse(int w, int h) {
        cordsParse = new CordsParse(w, h);
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public void setRenderRestCallBack(RenderRequest cb) {
        renderRequest = cb;
    }

    public void invalidate() {
        if (renderRequest != null)
            renderRequest.requestRender();
    }

    /**
     * Returns false when registerTouchEvent never created a recognizer, so the event is reported
     * as unhandled.
     */
    public boolean OnTouchEvent(MotionEvent event) {
        if (touchGuesture != null)
            return touchGuesture.addMovement(event);
        return false;
    }

    /**
     * A second call with a nonzero mode replaces the earlier recognizer, while mode 0 leaves any
     * existing one in place.
     */
    public void registerTouchEvent(int touchMode, float scale) {
        // 0 means no touch handling
        if (touchMode == 0)
            return;
        touchGuesture = new CLGuesture(touchMode, scale);
        touchGuesture.setGuestureListener(this);
    }

    /**
     * Edges are excluded: with left 10 and width 100, x 10 gives 0 and fails, while x 109 gives 99
     * and passes.
     */
    public boolean isInside(float x0, float y0) {
        x0 = x0 - left;
        y0 = y0 - top;
        if (x0 > 0 && y0 > 0 && x0 < width && y0 < height) {
            return true;
        }
        return false;
    }

    @Override
    public boolean down(float x, float y) {
        return false;
    }

    @Override
    public void onMove(float dx, float dy) {

    }

    @Override
    public void onUp(float vx, float vy) {

    }

    @Override
    public void onPinch(PointF delta, float scale) {

    }

    @Override
    public void onFingures(int fingure) {

    }

    @Override
    public int getMaxVilocity(float vx, float vy) {
        return 0;
    }

    @Override
    public int getVSUnit() {
        return 0;
    }

    @Override
    public void myDirection(int dirc, int mostDirc) {

    }

    @Override
    public void onLongCLick(float x0, float y0) {

    }

    @Override
    public void onClick(float x0, float y0) {

    }

    @Override
    public int getLeftI() {
        return left;
    }

    @Override
    public int getTopI() {
        return top;
    }

    @Override
    public int getRightI() {
        return left + width;
    }

    @Override
    public int getBottomI() {
        return top + height;
    }

}
