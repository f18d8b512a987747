/*
 * Stand-in for QuickTime for Java, which no registry serves: only what keg.common.tools.CnP calls.
 * It records the drawing calls as text; it renders nothing.
 */
package quicktime.qd;

public class QDRect {
    int x, y, width, height;

    public QDRect(int x, int y, int width, int height) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public String toString() {
        return x + " " + y + " " + width + " " + height;
    }
}
