/*
 * Holds fan step sizes; setSteps halves stepY with integer division, so 15 gives 7.
 */
package app.core2;

public class CardSpacing {
    public int stepX = 0;
    public int stepY = 0;
    public int halfStepY = 0;

    public void setSteps(int sx, int sy) {
        stepX = sx;
        stepY = sy;
        halfStepY = sy / 2;
    }
}
