/*
 * Stand-in for QuickTime for Java, which no registry serves: only what keg.common.tools.CnP calls.
 * It records the drawing calls as text; it renders nothing.
 */
package quicktime.qd;

import quicktime.QTException;
import quicktime.std.image.ImageDescription;

public class QDGraphics {
    StringBuffer record = new StringBuffer();

    /**
     * Both arguments are ignored here, whereas QuickTime builds an offscreen graphics world from
     * the description's width, height and depth.
     */
    public QDGraphics(ImageDescription description, int flags) throws QTException {
    }

    void add(String op) {
        record.append(op).append('\n');
    }

    public void penSize(int width, int height) throws QDException {
        add("penSize " + width + " " + height);
    }

    public void moveTo(int x, int y) throws QDException {
        add("moveTo " + x + " " + y);
    }

    public void setForeColor(QDColor color) throws QDException {
        add("foreColor " + color);
    }

    public void lineTo(int x, int y) throws QDException {
        add("lineTo " + x + " " + y);
    }

    public void paintOval(QDRect r) throws QDException {
        add("paintOval " + r);
    }

    public void paintRect(QDRect r) throws QDException {
        add("paintRect " + r);
    }

    public void textSize(int size) throws QDException {
        add("textSize " + size);
    }

    public void drawText(String text, int offset, int length) throws QDException {
        add("drawText " + text.substring(offset, length));
    }
}
