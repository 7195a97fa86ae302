/*
 * A mutable record of a text, its split lines, position and size.
 */
package app.core2;

import java.util.ArrayList;

public class TextEntry {
    public int height;
    public String text;
    public int width;
    public int y;
    public int x;
    public ArrayList<String> lines;

}
