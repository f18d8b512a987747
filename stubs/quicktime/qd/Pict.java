/*
 * Stand-in for QuickTime for Java, which no registry serves: only what keg.common.tools.CnP calls.
 * It records the drawing calls as text; it renders nothing.
 */
package quicktime.qd;

import quicktime.QTException;

public class Pict {
    private QDGraphics graphics;
    private OpenCPicParams params;
    private byte[] bytes = new byte[0];

    private Pict(QDGraphics graphics, OpenCPicParams params) {
        this.graphics = graphics;
        this.params = params;
    }

    public static Pict open(QDGraphics graphics, OpenCPicParams params) throws QTException {
        return new Pict(graphics, params);
    }

    public void close() throws QDException {
        bytes = ("frame " + params.frame + "\n" + graphics.record).getBytes();
    }

    public byte[] getBytes() {
        return bytes;
    }
}
