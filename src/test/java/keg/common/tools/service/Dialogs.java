package keg.common.tools.service;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.util.Arrays;
import java.util.Vector;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

/**
 * Answers the modal dialogs a job opens, in turn, and keeps their titles and labels. Each answer
 * is the button to press, then the texts to type into the dialog's text fields in order. A dialog
 * beyond the answers is closed and noted as UNEXPECTED, so a test fails instead of hanging.
 */
public class Dialogs extends Thread {
    private Vector answers;
    private StringBuffer shown = new StringBuffer();
    private boolean finished = false;

    public Dialogs(String[]... answers) {
        this.answers = new Vector(Arrays.asList(answers));
        setDaemon(true);
        start();
    }

    /** Stops answering; returns what the dialogs showed, with UNANSWERED if some never opened. */
    public String done() {
        finished = true;
        return shown + (answers.isEmpty() ? "" : "UNANSWERED");
    }

    public void run() {
        while (!finished) {
            Window[] windows = Window.getWindows();
            for (int i = 0; i < windows.length; i++) {
                final Window w = windows[i];
                if (w instanceof JDialog && w.isShowing()) {
                    try {
                        SwingUtilities.invokeAndWait(new Runnable() {
                            public void run() {
                                answer((JDialog) w);
                            }
                        });
                    } catch (Exception e) {
                        shown.append(e);
                    }
                }
            }
            try {
                Thread.sleep(200);
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    private void answer(JDialog d) {
        shown.append(d.getTitle()).append(": ");
        Vector parts = new Vector();
        collect(d.getContentPane(), parts);
        if (answers.isEmpty()) {
            shown.append("UNEXPECTED\n");
            d.setVisible(false);
            return;
        }
        String[] a = (String[]) answers.remove(0);
        AbstractButton press = null;
        int field = 1;
        for (int i = 0; i < parts.size(); i++) {
            Object c = parts.get(i);
            if (c instanceof JLabel && ((JLabel) c).getText() != null) {
                shown.append(((JLabel) c).getText()).append('\n');
            } else if (c instanceof JTextField && field < a.length) {
                ((JTextField) c).setText(a[field++]);
            } else if (c instanceof AbstractButton && a[0].equals(((AbstractButton) c).getText())) {
                press = (AbstractButton) c;
            }
        }
        press.doClick();
    }

    private static void collect(Container c, Vector parts) {
        Component[] cs = c.getComponents();
        for (int i = 0; i < cs.length; i++) {
            parts.add(cs[i]);
            if (cs[i] instanceof Container) {
                collect((Container) cs[i], parts);
            }
        }
    }
}
