package keg.common.tools.service;

import java.io.File;
import java.nio.file.Files;

import org.junit.runner.Description;
import org.junit.runner.Result;
import org.junit.runner.notification.RunListener;

import com.sun.net.httpserver.HttpServer;

import keg.stub.StandInServer;

/**
 * Test-run hook (surefire's listener): before the tests it starts the stand-in server on port
 * 18080 with a fresh working copy of stubs/data, and writes the settings the jobs need into the
 * config file of user.home, which must be a throwaway folder: the browser command (curl saving
 * the page it is given to BROWSED), the stand-in as proxy (Convert to KCF's outside URL) and as
 * Send Structure's destination. It stops the server after the tests.
 */
public class StandInListener extends RunListener {
    static final File BROWSED = new File(System.getProperty("user.home"), "browser.html");
    private static HttpServer server;

    public void testRunStarted(Description description) throws Exception {
        if (server != null) {
            return;
        }
        File work = new File("target/stand-in-data");
        work.mkdirs();
        File[] old = work.listFiles();
        for (int i = 0; i < old.length; i++) {
            old[i].delete();
        }
        File[] data = new File("stubs/data").listFiles();
        for (int i = 0; i < data.length; i++) {
            Files.copy(data[i].toPath(), new File(work, data[i].getName()).toPath());
        }
        File config = new File(System.getProperty("user.home"), ".KegTools/KegDraw.config");
        config.getParentFile().mkdirs();
        Files.write(config.toPath(), ("VERSION=v20051209\nUSE_NETWORK=true\nPROXYSERVER=http://localhost:18080\n"
                + "Destination_URL=http://localhost:18080/cgi-bin/printenv\n"
                + "BROWSERPROGRAM=curl -s -o " + BROWSED.getAbsolutePath() + " __URL__\n").getBytes("UTF-8"));
        server = StandInServer.start(work, 18080);
    }

    public void testRunFinished(Result result) {
        server.stop(0);
        server = null;
    }

    /** Waits for the page the browser command was last given, and forgets it. */
    static String browsed() throws Exception {
        String page = "";
        for (int i = 0; i < 100 && !page.endsWith("</html>\n"); i++) {
            Thread.sleep(100);
            page = BROWSED.exists() ? new String(Files.readAllBytes(BROWSED.toPath()), "UTF-8") : "";
        }
        BROWSED.delete();
        return page;
    }
}
