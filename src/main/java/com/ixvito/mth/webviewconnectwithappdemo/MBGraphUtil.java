package com.ixvito.mth.webviewconnectwithappdemo;

/**
 * Integer geometry for the floating board's expand and collapse animation, in view pixels.
 */
public class MBGraphUtil {

    public static class MBPoint {
        public int x;
        public int y;

        public MBPoint(int x, int y) {
            this.x = x;
            this.y = y;
        }
    }

    public static class MBSize {
        public int width;
        public int height;

        public MBSize(int width, int height) {
            this.width = width;
            this.height = height;
        }

        public int getWidth() {
            return width;
        }
    }

    /**
     * Edges in the order the callers give them: left, right, bottom, top.
     */
    public static class MBRectangle {
        public int left;
        public int right;
        public int bottom;
        public int top;

        public MBRectangle(int left, int right, int bottom, int top) {
            this.left = left;
            this.right = right;
            this.bottom = bottom;
            this.top = top;
        }

        public int getLeft() {
            return left;
        }

        public int getRight() {
            return right;
        }

        public int getBottom() {
            return bottom;
        }

        public int getTop() {
            return top;
        }
    }

    /**
     * The rectangle of the given size whose top-left corner is origin.
     */
    public static MBRectangle makeRect(MBPoint origin, MBSize size) {
        // y grows downward, so bottom is origin.y plus height. Origin (10, 20) with size 30 x 40
        // gives left 10, right 40, bottom 60, top 20.
        return new MBRectangle(origin.x, origin.x + size.width,
                origin.y + size.height, origin.y);
    }

    /**
     * Moves each edge the fraction t of the way from sour to dest: t = 0 gives sour, t = 1 gives
     * dest, and 0.5 the rectangle halfway between. Edges are rounded to whole pixels.
     */
    public static MBRectangle interpolation(MBRectangle sour, MBRectangle dest, float t) {
        return new MBRectangle(lerp(sour.left, dest.left, t),
                lerp(sour.right, dest.right, t),
                lerp(sour.bottom, dest.bottom, t),
                lerp(sour.top, dest.top, t));
    }

    private static int lerp(int from, int to, float t) {
        // Math.round rounds halves up: lerp(0, 10, 0.25f) is 2.5, which gives 3. A t outside 0..1
        // extrapolates past the ends.
        return Math.round(from + (to - from) * t);
    }
}
