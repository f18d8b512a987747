/*
 * Stand-in for QuickTime for Java, which no registry serves: only what keg.common.tools.CnP calls.
 * It records the drawing calls as text; it renders nothing.
 */
package quicktime.qd;

public class OpenCPicParams {
    QDRect frame;

    public OpenCPicParams(QDRect frame) {
        this.frame = frame;
    }
}
