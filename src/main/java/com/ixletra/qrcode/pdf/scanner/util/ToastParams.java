/*
 * Holds toast gravity, offsets and duration, filled in by the nested Builder; ToastUtil applies
 * all four whenever a params object is passed.
 */
package com.ixletra.qrcode.pdf.scanner.util;

/**
 * Toast的参数。
 */
public class ToastParams {

    private  int gravity;
    private  int xOffset;
    private  int yOffset;
    private  int duration;

    public static class Builder {
        private  int gravity;
        private  int xOffset;
        private  int yOffset;
        /**
         * Only gravity has a setter; the offsets stay 0 and duration is set through this public
         * field, where 0 equals Toast.LENGTH_SHORT.
         */
        public  int duration;

        public Builder setGravity(int gravity) {
            this.gravity = gravity;
            return this;
        }

        public ToastParams build() {
            ToastParams params = new ToastParams();
            params.gravity = gravity;
            params.xOffset = xOffset;
            params.yOffset = yOffset;
            params.duration = duration;
            return params;
        }
    }

    public int getGravity() {
        return gravity;
    }

    public int getXOffset() {
        return xOffset;
    }

    public int getYOffset() {
        return yOffset;
    }

    public int getDuration() {
        return duration;
    }

}
