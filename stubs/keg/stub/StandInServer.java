/*
 * Stand-in for the servers KegDraw talks to, which can't be had here: the entry lookup (www_bget),
 * the staff CGIs (structure.cgi, update_structure.cgi, annotation.cgi, identical_entry_list.cgi),
 * the structure search, the MOL to KCF converter (also answered when this server is used as the
 * HTTP proxy for the converter's outside URL), a receiver for Send Structure and the support wiki.
 * It works on a data folder: entry files (C00001.mol, G00001.kcf, ...), accounts.txt and the
 * uploads it stores there. Start: java keg.stub.StandInServer DATA_FOLDER [PORT] (port 18080).
 */
package keg.stub;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.Hashtable;
import java.util.Properties;
import java.util.TreeMap;
import java.util.UUID;
import java.util.Vector;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import keg.compound.Molecule;
import keg.compound.io.KCFDescriptor;
import keg.compound.io.MDLMOLInterpreter;

public class StandInServer implements HttpHandler {
    /** Accession prefix of each database, and the db name and format www_bget uses for it. */
    private static final String[] DBS = {"compound", "drug", "block", "glycan"};
    private static final String PREFIXES = "CDBG";
    private static final String[] BGET = {"m+cpd", "m+drug", "m+block", "k+gl"};

    private File dir;
    private int port;
    /** ACC.public (public flag of an upload) and ACC.formula (a formula kept on update). */
    private Properties meta = new Properties();
    private Hashtable sessions = new Hashtable();
    /** Pages the replies' refresh points at, served at /result/N. */
    private Vector pages = new Vector();

    public static void main(String[] args) throws IOException {
        if (args.length == 0) {
            System.err.println("Usage: java keg.stub.StandInServer DATA_FOLDER [PORT]");
            System.exit(1);
        }
        start(new File(args[0]), args.length > 1 ? Integer.parseInt(args[1]) : 18080);
    }

    public static HttpServer start(File dir, int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", new StandInServer(dir, port));
        server.start();
        return server;
    }

    private StandInServer(File dir, int port) throws IOException {
        this.dir = dir;
        this.port = port;
        File f = new File(dir, "meta.properties");
        if (f.exists()) {
            FileInputStream in = new FileInputStream(f);
            meta.load(in);
            in.close();
        }
    }

    /** A proxied request carries an absolute URI; its path is matched like any other. */
    public void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        String query = ex.getRequestURI().getRawQuery();
        boolean post = ex.getRequestMethod().equals("POST");
        Hashtable form = parseForm(post ? new String(ex.getRequestBody().readAllBytes(), "UTF-8") : query);
        String type = "text/html; charset=UTF-8";
        String reply;
        int code = 200;
        try {
            if (path.endsWith("/www_bget")) {
                reply = bget(query);
                type = "text/plain; charset=UTF-8";
            } else if (path.endsWith("/update_structure.cgi")) {
                reply = update(form);
            } else if (path.endsWith("/structure.cgi")) {
                reply = structure(form);
            } else if (path.endsWith("/annotation.cgi")) {
                reply = annotation((String) form.get("ENTRY"));
            } else if (path.endsWith("/identical_entry_list.cgi")) {
                reply = identicalList((String) form.get("ENTRY"));
            } else if (path.equals("/search") || path.equals("/pubchem")) {
                reply = refresh(search(form));
            } else if (path.endsWith("/mkkcf.cgi")) {
                reply = refresh(kcf((String) form.get("mol")));
            } else if (path.startsWith("/result/")) {
                reply = (String) pages.get(Integer.parseInt(path.substring(8)));
            } else if (path.equals("/wiki")) {
                reply = page("KegDraw support wiki", "<h1>KegDraw support wiki</h1>Stand-in server at port " + port + ".");
            } else if (post) {
                reply = refresh(received(path, form));
            } else {
                code = 404;
                reply = page("Not found", path);
            }
        } catch (Exception e) {
            code = 500;
            reply = page("Server error", escape(e.toString()));
        }
        byte[] b = reply.getBytes("UTF-8");
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, b.length == 0 ? -1 : b.length);
        ex.getResponseBody().write(b);
        ex.close();
    }

    /** -f+m+cpd:C00001: the entry's file in that format, or nothing. */
    private String bget(String query) throws IOException {
        String[] q = query.split("\\+");
        String acc = q[2].substring(q[2].indexOf(':') + 1);
        File f = entryFile(acc);
        if (f == null || !f.exists() || !f.getName().endsWith(q[1].equals("k") ? ".kcf" : ".mol")) {
            return "";
        }
        return read(f);
    }

    private String structure(Hashtable form) throws IOException {
        String sid = signIn(form);
        if (sid == null) {
            return error("Login failed: wrong user name or password.");
        }
        String acc = (String) form.get("entry");
        File f = entryFile(acc);
        if (f == null || !f.exists() || !dbOf(acc).equals(form.get("database"))) {
            return error("No such entry: " + acc);
        }
        return page("Structure " + acc, acc + "\n" + param("entry", acc) + param("sid", sid)
                + param("public_flag", meta.getProperty(acc + ".public", "1")) + param("structure", read(f)));
    }

    /**
     * Stores a new or updated entry. Before it does, it reports stored entries with the same
     * structure (unless skip_overlap_check or save_structure) and, on update, a changed formula
     * (unless update_formula is answered: 1 takes the new formula, 0 keeps the old one).
     */
    private String update(Hashtable form) throws IOException {
        String sid = signIn(form);
        if (sid == null) {
            return error("Login failed: wrong user name or password.");
        }
        String db = (String) form.get("database");
        int k = Arrays.asList(DBS).indexOf(db);
        if (k < 0) {
            return error("Unknown database: " + db);
        }
        String structure = (String) form.get("structure");
        String acc = "update".equals(form.get("status")) ? (String) form.get("entry") : null;
        if (acc != null && (entryFile(acc) == null || !entryFile(acc).exists() || !dbOf(acc).equals(db))) {
            return error("No such entry: " + acc);
        }
        String tail = param("DATABASE", db) + param("SID", sid);
        if (!"1".equals(form.get("skip_overlap_check")) && !"1".equals(form.get("save_structure"))) {
            Vector same = identical(k, structure, acc);
            if (same.size() > 0) {
                return page("Upload", "This structure overlaps " + same + ".\n" + param("ENTRY", (String) same.get(0)) + tail);
            }
        }
        String formula = formula(graph(structure)[0]);
        if (acc != null && !formula.equals(formulaOf(acc))) {
            if (form.get("update_formula") == null) {
                return page("Upload", "The structure is changed. Update formula OK?\n" + param("ENTRY", acc)
                        + param("CurrentFormula", formulaOf(acc)) + param("NewFormula", formula) + tail);
            }
            if (form.get("update_formula").equals("0")) {
                meta.setProperty(acc + ".formula", formulaOf(acc));
            } else {
                meta.remove(acc + ".formula");
            }
        }
        if (acc == null) {
            Vector all = entries(k);
            String last = all.size() == 0 ? "00000" : ((String) all.lastElement()).substring(1);
            acc = PREFIXES.charAt(k) + String.format("%05d", Integer.parseInt(last) + 1);
        }
        Files.write(entryFile(acc).toPath(), structure.getBytes("UTF-8"));
        if (form.get("png_image") != null) {
            Files.write(new File(dir, acc + ".png").toPath(), Base64.getMimeDecoder().decode((String) form.get("png_image")));
        }
        if (form.get("public_flag") != null) {
            meta.setProperty(acc + ".public", (String) form.get("public_flag"));
        } else if (form.get("entry") == null) {
            meta.setProperty(acc + ".public", "0");
        }
        FileOutputStream out = new FileOutputStream(new File(dir, "meta.properties"));
        meta.store(out, "stand-in entry flags");
        out.close();
        boolean duplicate = "1".equals(form.get("save_structure"));
        return page("Upload", acc + " (" + formulaOf(acc) + ") saved by " + sessions.get(sid) + ".\n" + param("ENTRY", acc) + tail
                + param("action", duplicate ? "identical_entry_list.cgi" : "annotation.cgi"));
    }

    private String annotation(String acc) throws IOException {
        File f = entryFile(acc);
        if (f == null || !f.exists()) {
            return error("No such entry: " + acc);
        }
        File png = new File(dir, acc + ".png");
        return page(acc + " annotation", "<h1>" + acc + " (" + dbOf(acc) + ")</h1>Formula: " + formulaOf(acc)
                + "<br>Public: " + meta.getProperty(acc + ".public", "1") + "<br>"
                + (png.exists() ? "<img src=\"data:image/png;base64," + Base64.getEncoder().encodeToString(Files.readAllBytes(png.toPath())) + "\">" : "")
                + "<pre>" + escape(read(f)) + "</pre>");
    }

    private String identicalList(String acc) throws IOException {
        File f = entryFile(acc);
        if (f == null || !f.exists()) {
            return error("No such entry: " + acc);
        }
        Vector same = identical(PREFIXES.indexOf(acc.charAt(0)), read(f), null);
        StringBuffer sb = new StringBuffer("<h1>Entries with the structure of " + acc + "</h1><ul>");
        for (int i = 0; i < same.size(); i++) {
            sb.append("<li><a href=\"/pro/annotation.cgi?ENTRY=" + same.get(i) + "\">" + same.get(i) + "</a></li>");
        }
        return page("Identical entries", sb + "</ul>");
    }

    /**
     * Ranks the database's entries by the atom (node) labels they share with the posted
     * structure: shared / (query + entry - shared). subcomp keeps only entries holding every
     * label of the query.
     */
    private String search(Hashtable form) throws IOException {
        int k = Math.max(0, Arrays.asList(DBS).indexOf(form.get("database")));
        Vector query = graph((String) (form.get("mol") != null ? form.get("mol") : form.get("kcf")))[0];
        boolean sub = "subcomp".equals(form.get("program"));
        Vector hits = new Vector();
        Vector all = entries(k);
        for (int i = 0; i < all.size(); i++) {
            String acc = (String) all.get(i);
            Vector labels = graph(read(entryFile(acc)))[0];
            Vector left = new Vector(labels);
            int shared = 0;
            for (int j = 0; j < query.size(); j++) {
                shared += left.remove(query.get(j)) ? 1 : 0;
            }
            if (shared > 0 && (!sub || shared == query.size())) {
                // Both /search and /pubchem get this count of shared atom labels, which ignores
                // bonds and layout. PubChem itself scores similarity as a Tanimoto coefficient
                // over structural fingerprints and matches substructures on the graph, so hits and
                // scores here differ from its answers.
                double score = (double) shared / (query.size() + labels.size() - shared);
                // 1 - score first, so that sorting the text puts the best first, ties by accession.
                hits.add(String.format("%.3f %s %.3f", 1 - score, acc, score));
            }
        }
        Collections.sort(hits);
        StringBuffer sb = new StringBuffer("<h1>" + (sub ? "Substructure" : "Similarity") + " search in " + DBS[k] + ": "
                + formula(query) + "</h1><ol>");
        for (int i = 0; i < hits.size(); i++) {
            String[] h = ((String) hits.get(i)).split(" ");
            sb.append("<li><a href=\"/dbget-bin/www_bget?-f+" + BGET[k] + ":" + h[1] + "\">" + h[1] + "</a> "
                    + h[2] + " " + formulaOf(h[1]) + "</li>\n");
        }
        return page("Search result", sb + "</ol>");
    }

    /** Converts with the program's own MOL reader and KCF writer. */
    private String kcf(String mol) throws Exception {
        Vector in = new Vector(Arrays.asList(mol.replace("\r", "").split("\n")));
        Molecule m = (Molecule) new MDLMOLInterpreter(in).interpret(new Molecule());
        Vector out = new Vector();
        new KCFDescriptor(out).describe(m);
        return page("KCF", "<pre>" + escape(String.join("\n", out)) + "</pre>");
    }

    private String received(String path, Hashtable form) {
        StringBuffer sb = new StringBuffer("<h1>Received at " + escape(path) + "</h1>");
        for (Object key : form.keySet()) {
            sb.append("<h2>" + escape((String) key) + "</h2><pre>" + escape((String) form.get(key)) + "</pre>");
        }
        return page("Received", sb.toString());
    }

    /** The session id of the posted sid, or of a new session when user and password are listed. */
    private String signIn(Hashtable form) throws IOException {
        String sid = (String) form.get("sid");
        if (sid != null) {
            return sessions.containsKey(sid) ? sid : null;
        }
        String account = form.get("user") + " " + form.get("password");
        String[] lines = read(new File(dir, "accounts.txt")).split("\n");
        for (int i = 0; i < lines.length; i++) {
            if (!lines[i].startsWith("#") && lines[i].trim().equals(account)) {
                sid = UUID.randomUUID().toString();
                sessions.put(sid, form.get("user"));
                return sid;
            }
        }
        return null;
    }

    /** Accessions of database k holding the same structure as s, other than except. */
    private Vector identical(int k, String s, String except) throws IOException {
        String key = Arrays.toString(graph(s));
        Vector same = new Vector();
        Vector all = entries(k);
        for (int i = 0; i < all.size(); i++) {
            if (!all.get(i).equals(except) && Arrays.toString(graph(read(entryFile((String) all.get(i))))).equals(key)) {
                same.add(all.get(i));
            }
        }
        return same;
    }

    /**
     * The sorted atom labels and the sorted bonds (the two end labels and the order) of a MOL
     * text, or the node labels and edges (labels with their linkage sides) of a KCF text.
     */
    private static Vector[] graph(String s) {
        Vector labels = new Vector();
        Vector bonds = new Vector();
        Vector ends = new Vector();
        String[] lines = s.replace("\r", "").split("\n");
        if (s.startsWith("ENTRY")) {
            int mode = 0;
            for (int i = 0; i < lines.length; i++) {
                String[] t = lines[i].trim().split("\\s+");
                if (!lines[i].startsWith(" ")) {
                    mode = lines[i].startsWith("NODE") ? 1 : lines[i].startsWith("EDGE") ? 2 : 0;
                } else if (mode == 1) {
                    labels.add(t[1]);
                } else if (mode == 2) {
                    ends.add(new String[] {t[1], t[2], ""});
                }
            }
        } else {
            int atoms = Integer.parseInt(lines[3].substring(0, 3).trim());
            int n = Integer.parseInt(lines[3].substring(3, 6).trim());
            for (int i = 0; i < atoms; i++) {
                labels.add(lines[4 + i].trim().split("\\s+")[3]);
            }
            for (int i = 0; i < n; i++) {
                String b = lines[4 + atoms + i];
                ends.add(new String[] {b.substring(0, 3).trim(), b.substring(3, 6).trim(), b.substring(6, 9).trim()});
            }
        }
        for (int i = 0; i < ends.size(); i++) {
            String[] e = (String[]) ends.get(i);
            String a = end(labels, e[0]);
            String b = end(labels, e[1]);
            bonds.add((a.compareTo(b) < 0 ? a + "-" + b : b + "-" + a) + e[2]);
        }
        Collections.sort(labels);
        Collections.sort(bonds);
        return new Vector[] {labels, bonds};
    }

    /** "2:b1" (node 2, side b1) or "2" (atom 2) as the label with its side. */
    private static String end(Vector labels, String e) {
        int c = e.indexOf(':');
        return labels.get(Integer.parseInt(c < 0 ? e : e.substring(0, c)) - 1) + (c < 0 ? "" : e.substring(c));
    }

    /** C and H first, then the other labels alphabetically, each with its count above 1. */
    private static String formula(Vector labels) {
        TreeMap count = new TreeMap();
        for (int i = 0; i < labels.size(); i++) {
            Integer n = (Integer) count.get(labels.get(i));
            count.put(labels.get(i), Integer.valueOf(n == null ? 1 : n.intValue() + 1));
        }
        StringBuffer sb = new StringBuffer();
        Vector order = new Vector(count.keySet());
        order.removeAll(Arrays.asList("C", "H"));
        order.addAll(0, count.containsKey("H") ? Arrays.asList("H") : Collections.EMPTY_LIST);
        order.addAll(0, count.containsKey("C") ? Arrays.asList("C") : Collections.EMPTY_LIST);
        for (int i = 0; i < order.size(); i++) {
            int n = ((Integer) count.get(order.get(i))).intValue();
            sb.append(order.get(i)).append(n > 1 ? String.valueOf(n) : "");
        }
        return sb.toString();
    }

    /** The formula kept for an entry, or the one counted from its stored structure. */
    private String formulaOf(String acc) throws IOException {
        String kept = meta.getProperty(acc + ".formula");
        return kept != null ? kept : formula(graph(read(entryFile(acc)))[0]);
    }

    private File entryFile(String acc) {
        if (acc == null || !acc.matches("[" + PREFIXES + "][0-9]{5}")) {
            return null;
        }
        return new File(dir, acc + (acc.startsWith("G") ? ".kcf" : ".mol"));
    }

    private static String dbOf(String acc) {
        return DBS[PREFIXES.indexOf(acc.charAt(0))];
    }

    /** Accessions of database k in the data folder, sorted. */
    private Vector entries(int k) {
        Vector all = new Vector();
        String[] names = dir.list();
        for (int i = 0; i < names.length; i++) {
            if (names[i].matches(PREFIXES.charAt(k) + "[0-9]{5}\\.(mol|kcf)")) {
                all.add(names[i].substring(0, 6));
            }
        }
        Collections.sort(all);
        return all;
    }

    /** Keeps the page and answers with a refresh to it. */
    private String refresh(String page) {
        pages.add(page);
        String url = "http://localhost:" + port + "/result/" + (pages.size() - 1);
        return "<html><head><meta http-equiv=\"refresh\" content=\"0;url=" + url + "\"></head>\n<body><a href=\""
                + url + "\">" + url + "</a></body></html>\n";
    }

    private static String page(String title, String body) {
        return "<html><head><title>" + title + "</title></head>\n<body>\n" + body + "\n</body></html>\n";
    }

    private static String error(String message) {
        return page("ERROR", "<font color=\"red\">" + message + "</font>");
    }

    private static String param(String name, String value) throws IOException {
        return "<param name=\"" + name + "\" value=\"" + URLEncoder.encode(value, "UTF-8") + "\">\n";
    }

    private static Hashtable parseForm(String s) throws IOException {
        Hashtable form = new Hashtable();
        String[] pairs = s == null ? new String[0] : s.split("&");
        for (int i = 0; i < pairs.length; i++) {
            int eq = pairs[i].indexOf('=');
            if (eq > 0) {
                form.put(pairs[i].substring(0, eq), URLDecoder.decode(pairs[i].substring(eq + 1), "UTF-8"));
            }
        }
        return form;
    }

    private static String escape(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    private static String read(File f) throws IOException {
        return new String(Files.readAllBytes(f.toPath()), "UTF-8");
    }
}
