/*
 * A single static pass driven by main. The key=value arguments fill opts, and base, target and
 * android are set from basedir before any helper runs, because stampOf and the other helpers
 * resolve their paths against them. Each stage feeds the next: the exploded AAR folders supply
 * jars, res, assets and manifests, and resources are rewritten in place before aapt reads them.
 * The merged manifest must exist before aapt runs with -M, and aapt writes the R sources that
 * javac then compiles into target/classes. The stamp is written only after every stage succeeds,
 * so a run that stops through fail is repeated in full next time.
 */
import java.io.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.util.*;
import java.util.regex.*;
import java.util.stream.*;
import java.util.zip.*;
import javax.tools.*;
import javax.xml.parsers.*;
import javax.xml.transform.*;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import org.w3c.dom.*;

/**
 * Android build step for Maven, run with `java AndroidPrep.java key=value...` before compilation:
 * explodes the AARs that maven-dependency-plugin copied to target/aars/{main,test}, puts their classes
 * into target/classes (test-only ones into target/test-classes), merges the library manifests into the
 * app's, rewrites aapt2-style resources so Debian's aapt (aapt1) reads them, runs aapt over app and
 * library res, compiles the generated R classes and writes Robolectric's test_config.properties.
 */
public class AndroidPrep {
    /**
     * Namespace URIs matched with getAttributeNS; they match only because parse builds a
     * namespace-aware DOM.
     */
    static final String ANDROID = "http://schemas.android.com/apk/res/android";
    static final String TOOLS = "http://schemas.android.com/tools";
    /**
     * Set once at the start of main and read by the helpers, so no helper may run before main has
     * filled them.
     */
    static Path base, target, android;
    /**
     * Filled from the command line. main reads basedir, package, framework and aapt with no
     * default, and release falls back to 17.
     */
    static Map<String, String> opts = new HashMap<>();

    public static void main(String[] args) throws Exception {
        // Each argument splits at its first '=', so a value may itself contain '='. A repeated key
        // keeps its last value.
        for (String a : args) { int i = a.indexOf('='); opts.put(a.substring(0, i), a.substring(i + 1)); }
        base = Paths.get(opts.get("basedir")).toAbsolutePath();
        target = base.resolve("target");
        android = target.resolve("android");
        String pkg = opts.get("package");
        Path framework = Paths.get(opts.get("framework"));
        // Checked before anything is deleted or written, so a machine without the tools fails
        // without disturbing target.
        if (!Files.exists(framework) || !onPath(opts.get("aapt")))
            fail("aapt or " + framework + " missing: apt-get install -y aapt android-framework-res");

        List<Path> mainAars = list(target.resolve("aars/main"), ".aar");
        Set<String> mainNames = mainAars.stream().map(p -> p.getFileName().toString()).collect(Collectors.toSet());
        // A test AAR whose file name also appears among the main AARs is dropped. For example,
        // foo-1.0.aar in both folders is exploded once, under main, and its classes go only to
        // target/classes.
        List<Path> testAars = list(target.resolve("aars/test"), ".aar").stream()
                .filter(p -> !mainNames.contains(p.getFileName().toString())).collect(Collectors.toList());

        // The stamp covers the arguments, each AAR's name and size, this script's modification
        // time and the modification times of the app manifest, res and assets, so a change to any
        // of them forces a full run.
        String stamp = stampOf(mainAars, testAars, args);
        Path stampFile = target.resolve("classes/META-INF/android-prep.stamp");
        // Skipping also needs the test configuration, so a run is redone when test-classes was
        // removed while classes kept the stamp.
        if (Files.exists(stampFile) && Files.readString(stampFile).equals(stamp)
                && Files.exists(target.resolve("test-classes/com/android/tools/test_config.properties"))) {
            System.out.println("[AndroidPrep] up to date");
            return;
        }
        // The whole android tree is rebuilt, so exploded copies of AARs that are no longer present
        // cannot leak into resources or manifests.
        deleteTree(android);
        Path exploded = android.resolve("exploded");
        List<Path> libs = new ArrayList<>();
        for (Path aar : mainAars) libs.add(unzip(aar, exploded.resolve("main").resolve(name(aar))));
        List<Path> testLibs = new ArrayList<>();
        for (Path aar : testAars) testLibs.add(unzip(aar, exploded.resolve("test").resolve(name(aar))));

        // classes
        Files.createDirectories(target.resolve("classes"));
        Files.createDirectories(target.resolve("test-classes"));
        for (Path lib : libs) copyJars(lib, target.resolve("classes"));
        for (Path lib : testLibs) copyJars(lib, target.resolve("test-classes"));

        // resources: app first, then libraries (aapt1: the first -S wins, the rest are overlays)
        List<Path> resDirs = new ArrayList<>();
        // App resources are copied rather than used in place because normaliseRes rewrites files.
        // The folder is created even without src/main/res, so aapt always gets the app's -S first.
        Path appRes = android.resolve("app-res");
        if (Files.isDirectory(base.resolve("src/main/res"))) copyTree(base.resolve("src/main/res"), appRes);
        Files.createDirectories(appRes);
        resDirs.add(appRes);
        List<String> extraPackages = new ArrayList<>();
        for (Path lib : libs) {
            String libPkg = manifestPackage(lib.resolve("AndroidManifest.xml"));
            Path res = lib.resolve("res");
            boolean hasRes = Files.isDirectory(res) && hasFiles(res);
            if (hasRes) resDirs.add(res);
            // A library gets an R class in its own package when it has resources or when its
            // classes name its own R. The app's package and packages already listed are skipped.
            if (libPkg != null && !libPkg.equals(pkg) && (hasRes || readsOwnR(lib, libPkg)) && !extraPackages.contains(libPkg))
                extraPackages.add(libPkg);
        }
        // Runs only on the copied app res and the exploded library res, never on src/main/res.
        for (Path res : resDirs) normaliseRes(res);

        // manifest
        Path manifest = android.resolve("AndroidManifest.xml");
        mergeManifests(base.resolve("src/main/AndroidManifest.xml"), libs, manifest, pkg);

        // assets
        Path assets = android.resolve("assets");
        Files.createDirectories(assets);
        if (Files.isDirectory(base.resolve("src/main/assets"))) copyTree(base.resolve("src/main/assets"), assets);
        // App assets are copied first and copyTreeKeep never overwrites. So the app wins over
        // libraries, and an earlier library (in sorted file-name order) wins over a later one.
        for (Path lib : libs) if (Files.isDirectory(lib.resolve("assets"))) copyTreeKeep(lib.resolve("assets"), assets);

        // aapt
        Path rSrc = target.resolve("generated-sources/r");
        // Cleared so that R sources of a package no longer listed are not compiled again.
        deleteTree(rSrc);
        Files.createDirectories(rSrc);
        // -m makes aapt create package folders under -J. --auto-add-overlay lets the library -S
        // folders add resources that the app's folder does not declare.
        List<String> cmd = new ArrayList<>(List.of(opts.get("aapt"), "package", "-f", "-m", "--auto-add-overlay",
                "-M", manifest.toString(), "-I", framework.toString(), "-J", rSrc.toString(),
                "-F", android.resolve("resources.ap_").toString(), "-A", assets.toString()));
        for (Path res : resDirs) { cmd.add("-S"); cmd.add(res.toString()); }
        // aapt writes one more R class for each colon-separated package, holding the same ids as
        // the app's R.
        if (!extraPackages.isEmpty()) { cmd.add("--extra-packages"); cmd.add(String.join(":", extraPackages)); }
        // The command is saved so that a failing aapt call can be rerun by hand.
        Files.writeString(android.resolve("aapt-command.txt"), String.join(" ", cmd) + "\n");
        Process p = new ProcessBuilder(cmd).inheritIO().start();
        if (p.waitFor() != 0) fail("aapt failed: see " + android.resolve("aapt-command.txt"));

        // R classes
        List<File> rFiles;
        try (Stream<Path> s = Files.walk(rSrc)) {
            rFiles = s.filter(f -> f.toString().endsWith(".java")).map(Path::toFile).collect(Collectors.toList());
        }
        // The R sources compile straight into target/classes at the release level from opts (17 by
        // default). -nowarn keeps warnings from the generated code out of the output.
        JavaCompiler javac = ToolProvider.getSystemJavaCompiler();
        try (StandardJavaFileManager fm = javac.getStandardFileManager(null, null, StandardCharsets.UTF_8)) {
            boolean ok = javac.getTask(null, fm, null,
                    List.of("--release", opts.getOrDefault("release", "17"), "-nowarn", "-d", target.resolve("classes").toString()),
                    null, fm.getJavaFileObjectsFromFiles(rFiles)).call();
            if (!ok) fail("R compilation failed");
        }

        // Written before the stamp, and the up-to-date check needs both files, so an interrupted
        // run never counts as finished.
        Path cfg = target.resolve("test-classes/com/android/tools/test_config.properties");
        Files.createDirectories(cfg.getParent());
        Files.writeString(cfg, "# written by build-tools/AndroidPrep.java; read by Robolectric\n"
                + "android_merged_manifest=" + manifest + "\n"
                + "android_merged_assets=" + assets + "\n"
                + "android_resource_apk=" + android.resolve("resources.ap_") + "\n"
                + "android_custom_package=" + pkg + "\n");
        Files.createDirectories(stampFile.getParent());
        Files.writeString(stampFile, stamp);
        System.out.println("[AndroidPrep] " + libs.size() + " AARs, " + extraPackages.size() + " R packages, aapt done");
    }

    /**
     * Exits at once with status 1, so the calling build step sees a failure and no code after a
     * fail call runs.
     */
    static void fail(String msg) { System.err.println("[AndroidPrep] " + msg); System.exit(1); }

    static boolean onPath(String exe) {
        // A value containing a slash is taken as a path; otherwise each PATH entry is tried. An
        // unset PATH yields one empty entry, which resolves exe against the working directory.
        if (exe.contains("/")) return Files.isExecutable(Paths.get(exe));
        for (String d : System.getenv().getOrDefault("PATH", "").split(File.pathSeparator))
            if (Files.isExecutable(Paths.get(d, exe))) return true;
        return false;
    }

    static List<Path> list(Path dir, String ext) throws IOException {
        // A missing folder counts as empty. Sorting keeps the order of AARs, jars and resource
        // overlays the same from run to run.
        if (!Files.isDirectory(dir)) return new ArrayList<>();
        try (Stream<Path> s = Files.list(dir)) {
            return s.filter(f -> f.toString().endsWith(ext)).sorted().collect(Collectors.toList());
        }
    }

    /**
     * Drops the last four characters, the ".aar" suffix: foo-1.0.aar gives foo-1.0.
     */
    static String name(Path aar) { String n = aar.getFileName().toString(); return n.substring(0, n.length() - 4); }

    static String stampOf(List<Path> main, List<Path> test, String[] args) throws IOException {
        StringBuilder sb = new StringBuilder(String.join(" ", args)).append('\n');
        // Each line holds the kind, the file name and the size in bytes, for example "main
        // foo-1.0.aar 52311".
        for (Path a : main) sb.append("main ").append(a.getFileName()).append(' ').append(Files.size(a)).append('\n');
        for (Path a : test) sb.append("test ").append(a.getFileName()).append(' ').append(Files.size(a)).append('\n');
        sb.append("prep ").append(Files.getLastModifiedTime(base.resolve("build-tools/AndroidPrep.java"))).append('\n');
        for (String d : List.of("src/main/AndroidManifest.xml", "src/main/res", "src/main/assets")) {
            Path p = base.resolve(d);
            if (!Files.exists(p)) continue;
            try (Stream<Path> s = Files.walk(p)) {
                // Sorted so that the walk's order cannot change the stamp. Each line records a
                // path relative to base and its modification time in milliseconds.
                for (Path f : s.sorted().collect(Collectors.toList()))
                    sb.append(base.relativize(f)).append(' ').append(Files.getLastModifiedTime(f).toMillis()).append('\n');
            }
        }
        return sb.toString();
    }

    static Path unzip(Path zip, Path dest) throws IOException {
        Files.createDirectories(dest);
        try (ZipInputStream in = new ZipInputStream(Files.newInputStream(zip))) {
            for (ZipEntry e; (e = in.getNextEntry()) != null; ) {
                // Entries whose normalised path leaves dest, such as ../x, are skipped. Files.copy
                // reads only the current entry from the stream.
                Path out = dest.resolve(e.getName()).normalize();
                if (!out.startsWith(dest)) continue;
                if (e.isDirectory()) { Files.createDirectories(out); continue; }
                Files.createDirectories(out.getParent());
                Files.copy(in, out, StandardCopyOption.REPLACE_EXISTING);
            }
        }
        return dest;
    }

    /**
     * classes.jar is copied before the jars in libs, and a later jar overwrites files at the same
     * path. Service files are the exception: they are appended, so every jar's providers stay
     * listed.
     */
    static void copyJars(Path lib, Path classes) throws IOException {
        List<Path> jars = new ArrayList<>();
        if (Files.exists(lib.resolve("classes.jar"))) jars.add(lib.resolve("classes.jar"));
        jars.addAll(list(lib.resolve("libs"), ".jar"));
        for (Path jar : jars) {
            try (ZipInputStream in = new ZipInputStream(Files.newInputStream(jar))) {
                for (ZipEntry e; (e = in.getNextEntry()) != null; ) {
                    String n = e.getName();
                    // The jar manifest, module descriptors and multi-release versions are left
                    // out, so only the base classes of each jar reach the output.
                    if (e.isDirectory() || n.equals("META-INF/MANIFEST.MF") || n.endsWith("module-info.class")
                            || n.startsWith("META-INF/versions/")) continue;
                    Path out = classes.resolve(n).normalize();
                    if (!out.startsWith(classes)) continue;
                    Files.createDirectories(out.getParent());
                    if (n.startsWith("META-INF/services/") && Files.exists(out)) {
                        Files.write(out, in.readAllBytes(), StandardOpenOption.APPEND);
                    } else {
                        Files.copy(in, out, StandardCopyOption.REPLACE_EXISTING);
                    }
                }
            }
        }
    }

    static boolean hasFiles(Path dir) throws IOException {
        // True when a regular file exists at any depth, so a res tree made only of empty folders
        // is not passed to aapt.
        try (Stream<Path> s = Files.walk(dir)) { return s.anyMatch(Files::isRegularFile); }
    }

    static boolean readsOwnR(Path lib, String libPkg) throws IOException {
        Path jar = lib.resolve("classes.jar");
        if (!Files.exists(jar)) return false;
        // Class files keep names in internal form, so the package com.example.lib is searched for
        // as "com/example/lib/R$", the prefix of its R's nested classes. ISO-8859-1 maps each byte
        // to one char, so the search matches the raw bytes.
        String prefix = libPkg.replace('.', '/') + "/R$";
        try (ZipFile z = new ZipFile(jar.toFile())) {
            for (Enumeration<? extends ZipEntry> en = z.entries(); en.hasMoreElements(); ) {
                ZipEntry e = en.nextElement();
                if (!e.getName().endsWith(".class")) continue;
                byte[] b = z.getInputStream(e).readAllBytes();
                if (new String(b, StandardCharsets.ISO_8859_1).contains(prefix)) return true;
            }
        }
        return false;
    }

    static void copyTree(Path from, Path to) throws IOException {
        try (Stream<Path> s = Files.walk(from)) {
            for (Path f : s.collect(Collectors.toList())) {
                // Files.walk yields a folder before its contents, so each folder exists before any
                // file is copied into it. Existing files are replaced.
                Path out = to.resolve(from.relativize(f).toString());
                if (Files.isDirectory(f)) Files.createDirectories(out);
                else Files.copy(f, out, StandardCopyOption.REPLACE_EXISTING);
            }
        }
    }

    /**
     * Like copyTree, but an existing file is left alone, so whatever was copied first wins.
     */
    static void copyTreeKeep(Path from, Path to) throws IOException {
        try (Stream<Path> s = Files.walk(from)) {
            for (Path f : s.collect(Collectors.toList())) {
                Path out = to.resolve(from.relativize(f).toString());
                if (Files.isDirectory(f)) Files.createDirectories(out);
                else if (!Files.exists(out)) Files.copy(f, out);
            }
        }
    }

    static void deleteTree(Path p) throws IOException {
        if (!Files.exists(p)) return;
        try (Stream<Path> s = Files.walk(p)) {
            // Reverse order puts a/b/c before a/b and a/b before a, so each folder is already
            // empty when it is deleted.
            for (Path f : s.sorted(Comparator.reverseOrder()).collect(Collectors.toList())) Files.delete(f);
        }
    }

    // ---- resources: aapt2 forms that aapt1 refuses ----

    static final Pattern QUALIFIER_V = Pattern.compile("-v(\\d+)$");

    static void normaliseRes(Path res) throws Exception {
        List<Path> dirs;
        try (Stream<Path> s = Files.list(res)) { dirs = s.filter(Files::isDirectory).collect(Collectors.toList()); }
        for (Path dir : dirs) {
            Matcher m = QUALIFIER_V.matcher(dir.getFileName().toString());
            // $ anchors the match to the end of the folder name: values-v31 and drawable-night-v30
            // are deleted, and values-v21 is kept.
            if (m.find() && Integer.parseInt(m.group(1)) >= 30) { deleteTree(dir); continue; }
            boolean values = dir.getFileName().toString().startsWith("values");
            List<Path> files;
            try (Stream<Path> s = Files.list(dir)) { files = s.filter(f -> f.toString().endsWith(".xml")).collect(Collectors.toList()); }
            for (Path f : files) {
                String text = Files.readString(f);
                // android:layout_below="@id/title" becomes "@+id/title", which declares the id
                // even if no values file does.
                String out = values ? normaliseValues(text) : text.replaceAll("\"@id/", "\"@+id/");
                if (!out.equals(text)) Files.writeString(f, out);
            }
        }
    }

    /**
     * Turns <id name="x"/> into <item type="id" name="x"/>.
     */
    static final Pattern ID_TAG = Pattern.compile("<id\\s+name=\"([^\"]+)\"\\s*/>");
    static final Pattern STYLEABLE = Pattern.compile("<declare-styleable[^>]*>(.*?)</declare-styleable>", Pattern.DOTALL);
    /**
     * Non-greedy, so each match stops at the first closing tag; DOTALL lets a body span several
     * lines.
     */
    static final Pattern ATTR = Pattern.compile("<attr\\s[^>]*?name=\"([^\"]+)\"[^>]*?(/>|>.*?</attr>)", Pattern.DOTALL);

    /**
     * Inside each declare-styleable, a repeated attr name is dropped after its first use. An
     * android: attr loses its format and body and keeps only the reference; other attrs stay as
     * written. Example: <attr name="android:text" format="string"/> becomes <attr
     * name="android:text"/>.
     */
    static String normaliseValues(String text) {
        text = ID_TAG.matcher(text).replaceAll("<item type=\"id\" name=\"$1\"/>");
        // A file without a styleable returns after the id rewrite alone.
        if (!text.contains("declare-styleable")) return text;
        Matcher m = STYLEABLE.matcher(text);
        StringBuilder sb = new StringBuilder();
        while (m.find()) {
            // seen is reset for each styleable, so the same attr may still appear in different
            // styleables.
            Set<String> seen = new HashSet<>();
            Matcher a = ATTR.matcher(m.group(1));
            StringBuilder body = new StringBuilder();
            while (a.find()) {
                String name = a.group(1);
                String rep = !seen.add(name) ? ""
                        : name.startsWith("android:") ? "<attr name=\"" + name + "\"/>" : a.group();
                // quoteReplacement keeps $ and \ in attr bodies from being read as group
                // references.
                a.appendReplacement(body, Matcher.quoteReplacement(rep));
            }
            a.appendTail(body);
            String whole = m.group();
            // The opening tag, up to its first '>', is kept and only the body is replaced.
            String rep = whole.substring(0, whole.indexOf('>') + 1) + body + "</declare-styleable>";
            m.appendReplacement(sb, Matcher.quoteReplacement(rep));
        }
        m.appendTail(sb);
        return sb.toString();
    }

    // ---- manifest merge ----

    static String manifestPackage(Path manifest) throws Exception {
        // Returns null for a missing manifest or one without a package; getAttribute gives an
        // empty string for an absent attribute.
        if (!Files.exists(manifest)) return null;
        String p = parse(manifest).getDocumentElement().getAttribute("package");
        return p.isEmpty() ? null : p;
    }

    static org.w3c.dom.Document parse(Path f) throws Exception {
        DocumentBuilderFactory f2 = DocumentBuilderFactory.newInstance();
        // Namespace awareness is needed for every getAttributeNS call made with ANDROID or TOOLS.
        f2.setNamespaceAware(true);
        return f2.newDocumentBuilder().parse(f.toFile());
    }

    static String key(Element e) {
        String n = e.getAttributeNS(ANDROID, "name");
        // Tag plus android:name, for example activity|com.example.Main. An element without a name
        // gets only "tag|", as a queries element does.
        return e.getTagName() + "|" + n;
    }

    static void mergeManifests(Path appManifest, List<Path> libs, Path out, String pkg) throws Exception {
        org.w3c.dom.Document doc = parse(appManifest);
        Element root = doc.getDocumentElement();
        Element app = first(root, "application");
        // An application element is added if the app has none, so library components always have a
        // parent.
        if (app == null) { app = doc.createElement("application"); root.appendChild(app); }
        Map<String, Element> rootByKey = new HashMap<>(), appByKey = new HashMap<>();
        Set<String> removed = new HashSet<>();
        // The app is indexed before any library, so its declarations and its remove markers take
        // precedence over every library.
        index(root, rootByKey, removed, pkg);
        index(app, appByKey, removed, pkg);
        for (Path lib : libs) {
            Path m = lib.resolve("AndroidManifest.xml");
            if (!Files.exists(m)) continue;
            org.w3c.dom.Document ld = parse(m);
            Element lroot = ld.getDocumentElement();
            // The library's own package expands the library's relative names, not the app's
            // package.
            String lpkg = lroot.getAttribute("package");
            for (Element c : children(lroot)) {
                String t = c.getTagName();
                // Only these root-level tags are taken from a library; anything else at its root
                // is ignored.
                if (t.equals("uses-permission") || t.equals("permission") || t.equals("uses-feature") || t.equals("queries"))
                    mergeInto(doc, root, c, rootByKey, removed, lpkg, pkg);
            }
            Element lapp = first(lroot, "application");
            if (lapp != null) for (Element c : children(lapp)) mergeInto(doc, app, c, appByKey, removed, lpkg, pkg);
        }
        // drop nodes marked tools:node="remove" and every tools: attribute
        for (Element e : descendants(root)) {
            // descendants returns a snapshot list, so removing nodes during the loop skips none.
            // This also drops the app's own marked nodes, which index only recorded.
            if ("remove".equals(e.getAttributeNS(TOOLS, "node"))) e.getParentNode().removeChild(e);
        }
        for (Element e : descendants(root)) {
            NamedNodeMap attrs = e.getAttributes();
            // Walks backwards because the attribute map shrinks as attributes are removed.
            for (int i = attrs.getLength() - 1; i >= 0; i--) {
                Attr a = (Attr) attrs.item(i);
                if (TOOLS.equals(a.getNamespaceURI()) || (a.getName().startsWith("xmlns:tools"))) e.removeAttributeNode(a);
            }
        }
        // The app manifest's own package is kept when present; pkg fills it only when it is
        // missing.
        if (root.getAttribute("package").isEmpty()) root.setAttribute("package", pkg);
        Transformer tf = TransformerFactory.newInstance().newTransformer();
        tf.setOutputProperty(OutputKeys.INDENT, "yes");
        Files.createDirectories(out.getParent());
        StringWriter sw = new StringWriter();
        tf.transform(new DOMSource(doc), new StreamResult(sw));
        // Placeholders are also replaced in the serialised text, which reaches the app's own
        // attributes; mergeInto replaces them only in library copies.
        Files.writeString(out, sw.toString().replace("${applicationId}", pkg));
    }

    /**
     * Names are expanded before keying, so .Main and com.example.Main get the same key.
     * tools:node="remove" is recorded for children and, as parentKey/childKey, for grandchildren.
     * A later duplicate key replaces the earlier entry in byKey.
     */
    static void index(Element parent, Map<String, Element> byKey, Set<String> removed, String pkg) {
        for (Element c : children(parent)) {
            expandNames(c, pkg);
            byKey.put(key(c), c);
            if ("remove".equals(c.getAttributeNS(TOOLS, "node"))) removed.add(key(c));
            for (Element cc : children(c)) if ("remove".equals(cc.getAttributeNS(TOOLS, "node"))) removed.add(key(c) + "/" + key(cc));
        }
    }

    static void expandNames(Element e, String pkg) {
        String n = e.getAttributeNS(ANDROID, "name");
        // meta-data names are plain keys rather than classes, so they are never expanded. For
        // other tags, .Main under com.example becomes com.example.Main.
        if (n.startsWith(".") && !e.getTagName().equals("meta-data")) e.setAttributeNS(ANDROID, "android:name", pkg + n);
    }

    static void mergeInto(org.w3c.dom.Document doc, Element parent, Element c, Map<String, Element> byKey,
                          Set<String> removed, String lpkg, String pkg) {
        // importNode makes a deep copy owned by doc, which it must be before it can be appended
        // there; the library document itself is never changed.
        Element copy = (Element) doc.importNode(c, true);
        expandNames(copy, lpkg);
        for (Element e : descendants(copy)) {
            NamedNodeMap attrs = e.getAttributes();
            for (int i = 0; i < attrs.getLength(); i++) {
                Attr a = (Attr) attrs.item(i);
                a.setValue(a.getValue().replace("${applicationId}", pkg));
            }
        }
        String k = key(copy);
        // An element the app marked for removal is dropped together with all its children.
        if (removed.contains(k)) return;
        Element existing = byKey.get(k);
        // A new element, or one with no name to match on, is appended whole after the children the
        // app marked are removed. A named one is also indexed, so a later library merges into it
        // instead of adding a duplicate.
        if (existing == null || copy.getAttributeNS(ANDROID, "name").isEmpty()) {
            for (Element cc : children(copy)) if (removed.contains(k + "/" + key(cc))) copy.removeChild(cc);
            parent.appendChild(copy);
            if (!copy.getAttributeNS(ANDROID, "name").isEmpty()) byKey.put(k, copy);
            return;
        }
        // Otherwise only namespaced attributes that the existing element lacks are copied, so
        // values from the app or an earlier library always win. Attributes without a namespace are
        // not merged.
        NamedNodeMap attrs = copy.getAttributes();
        for (int i = 0; i < attrs.getLength(); i++) {
            Attr a = (Attr) attrs.item(i);
            if (a.getNamespaceURI() != null && !existing.hasAttributeNS(a.getNamespaceURI(), a.getLocalName()))
                existing.setAttributeNS(a.getNamespaceURI(), a.getName(), a.getValue());
        }
        Set<String> have = new HashSet<>();
        for (Element cc : children(existing)) have.add(key(cc));
        for (Element cc : children(copy)) {
            String ck = key(cc);
            // Nameless children are always appended; named ones only when the existing element has
            // no child with the same key.
            if (cc.getAttributeNS(ANDROID, "name").isEmpty() ? false : have.contains(ck)) continue;
            if (removed.contains(k + "/" + ck)) continue;
            existing.appendChild(cc.cloneNode(true));
        }
    }

    static Element first(Element parent, String tag) {
        for (Element c : children(parent)) if (c.getTagName().equals(tag)) return c;
        return null;
    }

    static List<Element> children(Element parent) {
        List<Element> out = new ArrayList<>();
        for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling())
            if (n instanceof Element) out.add((Element) n);
        return out;
    }

    static List<Element> descendants(Element root) {
        List<Element> out = new ArrayList<>();
        NodeList all = root.getElementsByTagName("*");
        out.add(root);
        for (int i = 0; i < all.getLength(); i++) out.add((Element) all.item(i));
        return out;
    }
}
