/*
 * Holds the four screen-edge insets, filled by the platform bridge through the setters. The two
 * totals sum top with bottom and left with right.
 */
package app.core2;

public class ScreenPadding {

    float left = 0;

    float right = 0;

    float top = 0;

    float bottom = 0;

    /**
     * The package-private constructor lets only this package create instances, and GameHub keeps
     * one shared instance.
     */
    ScreenPadding() {}

    public float getLeft() {
        return left;
    }

    public float getTotalVertical() {
        return top + bottom;
    }

    public float getTop() {
        return top;
    }

    public float getBottom() {
        return bottom;
    }

    public float getRight() {
        return right;
    }

    public float getTotalHorizontal() {
        return left + right;
    }

    public void setLeft(float value) {
        left = value;
    }

    public void setTop(float value) {
        top = value;
    }

    public void setBottom(float value) {
        bottom = value;
    }

    public void setRight(float value) {
        right = value;
    }
}
