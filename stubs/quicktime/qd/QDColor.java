/*
 * Stand-in for QuickTime for Java, which no registry serves: only what keg.common.tools.CnP calls.
 * It records the drawing calls as text; it renders nothing.
 */
package quicktime.qd;

public class QDColor {
    public static final QDColor white = new QDColor("white");
    public static final QDColor black = new QDColor("black");

    private String name;

    private QDColor(String name) {
        this.name = name;
    }

    public String toString() {
        return name;
    }
}
