// Build step run by exec-maven-plugin: Maven resolves AARs but puts none on a class path, and
// nothing here compiles Android resources. This puts each AAR's classes on the class path (test-only
// ones on the test class path), runs Debian's aapt over src/main/res and the AARs' res (rewriting
// the aapt2-only syntax that aapt 10 rejects), and writes R for the app and every library package.
// Arguments: target directory, framework-res.apk, android-all jar.
import java.io.*;
import java.nio.file.*;
import java.util.*;
import java.util.regex.*;
import java.util.zip.*;

/**
 * Runs once per build, and every step reads the static target directory that main sets first.
 */
public class Aars {
    static Path target;

    public static void main(String[] args) throws Exception {
        // This must be set before list is called, because list resolves its file names against
        // target.
        target = Paths.get(args[0]);
        List<String> aars = list("aars.txt");
        List<String> testAars = new ArrayList<>(list("test-aars.txt"));
        // An AAR named in both lists counts as a main one, so its classes go to classes only and
        // it is not unpacked a second time into test-classes.
        testAars.removeAll(aars);
        // material first: earlier -S folders take precedence over later overlays
        aars.sort(Comparator.comparing(a -> a.contains("material") ? 0 : 1));
        List<String> resDirs = new ArrayList<>();
        Map<String, Path> symbols = new LinkedHashMap<>();
        for (String aar : aars) {
            Path dir = target.resolve("aar").resolve(Paths.get(aar).getFileName().toString());
            // An existing directory counts as already unpacked, so neither its res nor its classes
            // are copied again on later runs.
            if (!Files.exists(dir)) unpack(aar, dir, target.resolve("classes"));
            if (Files.isDirectory(dir.resolve("res"))) resDirs.add(dir.resolve("res").toString());
            // Keyed by manifest package, so a second AAR with the same package replaces the first;
            // the LinkedHashMap keeps the sorted order for writeR.
            if (Files.exists(dir.resolve("R.txt"))) symbols.put(manifestPackage(dir), dir.resolve("R.txt"));
        }
        for (String aar : testAars) {
            Path dir = target.resolve("aar").resolve(Paths.get(aar).getFileName().toString());
            // Test-only AARs add classes to test-classes but give no res and no R.
            if (!Files.exists(dir)) unpack(aar, dir, target.resolve("test-classes"));
        }

        Path gen = target.resolve("generated-sources/r");
        Files.createDirectories(gen);
        // -m creates package folders under -J, --auto-add-overlay lets later -S folders add
        // resources the first lacks, and -I takes framework-res.apk from args[1].
        List<String> cmd = new ArrayList<>(List.of("aapt", "package", "-f", "-m", "--auto-add-overlay",
                "-M", "src/main/AndroidManifest.xml", "-I", args[1], "-S", "src/main/res"));
        for (String res : resDirs) { cmd.add("-S"); cmd.add(res); }
        // --output-text-symbols makes aapt write target/R.txt, which is read right after the run.
        cmd.addAll(List.of("-J", gen.toString(), "--output-text-symbols", target.toString(),
                "-F", target.resolve("resources.ap_").toString()));
        Process p = new ProcessBuilder(cmd).inheritIO().start();
        // A non-zero exit aborts the build before any R.txt is read.
        if (p.waitFor() != 0) throw new IllegalStateException("aapt failed");

        Map<String, String> values = new LinkedHashMap<>();
        for (String line : Files.readAllLines(target.resolve("R.txt"))) {
            // The limit of 4 keeps an array value such as "{ 0x1, 0x2 }" whole; "int id foo
            // 0x7f080001" gives key "id foo" and value "int 0x7f080001".
            String[] f = line.split(" ", 4);
            values.put(f[1] + " " + f[2], f[0] + " " + f[3]);
        }
        // This must run before writeR so that every library R gets the patched styleable.
        addLStar(values);
        // Only the names in a library's R.txt are used and all values come from the app's aapt
        // output, so the ids agree across packages; aapt itself writes the app's R through -J.
        for (Map.Entry<String, Path> lib : symbols.entrySet()) writeR(gen, lib.getKey(), lib.getValue(), values);
    }

    static List<String> list(String name) throws IOException {
        Path file = target.resolve(name);
        // A missing or blank file gives an empty list that callers may still change.
        if (!Files.exists(file)) return new ArrayList<>();
        String text = Files.readString(file).trim();
        return text.isEmpty() ? new ArrayList<>() : new ArrayList<>(Arrays.asList(text.split(File.pathSeparator)));
    }

    static void unpack(String aar, Path dir, Path classes) throws IOException {
        try (ZipFile zip = new ZipFile(aar)) {
            for (ZipEntry e : Collections.list(zip.entries())) {
                String n = e.getName();
                if (e.isDirectory()) continue;
                if (n.equals("classes.jar") || (n.startsWith("libs/") && n.endsWith(".jar"))) {
                    try (ZipInputStream jar = new ZipInputStream(zip.getInputStream(e))) {
                        for (ZipEntry c; (c = jar.getNextEntry()) != null; ) {
                            if (c.isDirectory() || c.getName().startsWith("META-INF/")) continue;
                            Path out = classes.resolve(c.getName());
                            Files.createDirectories(out.getParent());
                            // On a ZipInputStream, Files.copy reads only the current entry;
                            // REPLACE_EXISTING lets a later jar overwrite a class with the same
                            // path.
                            Files.copy(jar, out, StandardCopyOption.REPLACE_EXISTING);
                        }
                    }
                } else if ((n.startsWith("res/") && !n.matches("res/[^/]*-v3[1-9]/.*")) || n.equals("R.txt") || n.equals("AndroidManifest.xml")) {
                    Path out = dir.resolve(n);
                    Files.createDirectories(out.getParent());
                    byte[] data = zip.getInputStream(e).readAllBytes();
                    // Only XML under res is rewritten, as UTF-8; other files are copied byte for
                    // byte.
                    if (n.startsWith("res/") && n.endsWith(".xml")) data = rewrite(n, new String(data, "UTF-8")).getBytes("UTF-8");
                    Files.write(out, data);
                }
            }
        }
    }

    /** The aapt2-only syntax in AAR resources, rewritten to what aapt 10 reads. */
    static String rewrite(String name, String xml) {
        // For example, <id name="x"/> becomes <item type="id" name="x"/>.
        xml = xml.replaceAll("<id name=\"([^\"]+)\"\\s*/>", "<item type=\"id\" name=\"$1\"/>");
        xml = xml.replaceAll("<id name=\"([^\"]+)\"\\s*>\\s*</id>", "<item type=\"id\" name=\"$1\"/>");
        // Drops the format attribute from android: attr references, whether it comes before or
        // after name.
        xml = xml.replaceAll("(<attr name=\"android:[^\"]+\")\\s+format=\"[^\"]*\"", "$1")
                .replaceAll("<attr format=\"[^\"]*\" (name=\"android:)", "<attr $1");
        // A dimen ending in % becomes a fraction item, so <dimen name="a">50%</dimen> turns into
        // <item type="dimen" format="fraction" name="a">50%</item>.
        xml = xml.replaceAll("<dimen name=\"([^\"]+)\">([^<]*%)</dimen>", "<item type=\"dimen\" format=\"fraction\" name=\"$1\">$2</item>");
        // This is a literal match, so only this exact self-closing form is removed; addLStar later
        // puts the index back into R.
        xml = xml.replace("<attr name=\"android:lStar\"/>", "");
        // Outside values folders, quoted @id/ references become @+id/, so aapt creates an id that
        // is declared nowhere else.
        if (!name.contains("/values")) xml = xml.replace("\"@id/", "\"@+id/");
        return xml;
    }

    static String manifestPackage(Path dir) throws IOException {
        // Takes the first package= attribute; a manifest without one stops the build.
        Matcher m = Pattern.compile("package=\"([^\"]+)\"").matcher(Files.readString(dir.resolve("AndroidManifest.xml")));
        if (!m.find()) throw new IllegalStateException("no package in " + dir);
        return m.group(1);
    }

    /** androidx.core declares android:lStar (API 31), which the older framework-res lacks. */
    static void addLStar(Map<String, String> values) {
        String key = "styleable ColorStateListItem";
        String array = values.get(key);
        // It returns when the styleable is absent or already has lStar, so a second call changes
        // nothing.
        if (array == null || values.containsKey("styleable ColorStateListItem_android_lStar")) return;
        String body = array.substring(array.indexOf('{') + 1, array.indexOf('}')).trim();
        List<Integer> ids = new ArrayList<>();
        // Integer.decode accepts the 0x prefix that R.txt uses.
        for (String s : body.split(",")) ids.add(Integer.decode(s.trim()));
        int lStar = 0x01010647, pos = 0;
        while (pos < ids.size() && ids.get(pos) < lStar) pos++;
        ids.add(pos, lStar);
        StringBuilder sb = new StringBuilder("int[] { ");
        // Rewritten as eight-digit hex, in the same form as R.txt.
        for (int i = 0; i < ids.size(); i++) sb.append(i > 0 ? ", " : "").append(String.format("0x%08x", ids.get(i)));
        values.put(key, sb.append(" }").toString());
        for (Map.Entry<String, String> e : values.entrySet()) {
            if (e.getKey().startsWith(key + "_")) {
                int index = Integer.parseInt(e.getValue().split(" ")[1]);
                // Index entries at or after pos shift up by one; with pos 1, an entry "int 1"
                // becomes "int 2" and "int 0" stays.
                if (index >= pos) e.setValue("int " + (index + 1));
            }
        }
        // This is added after the loop, because putting a new key into the LinkedHashMap while
        // iterating its entrySet would throw ConcurrentModificationException.
        values.put(key + "_android_lStar", "int " + pos);
    }

    static void writeR(Path gen, String pkg, Path rTxt, Map<String, String> values) throws IOException {
        // The TreeMap orders the nested classes by resource type name.
        Map<String, StringBuilder> types = new TreeMap<>();
        for (String line : Files.readAllLines(rTxt)) {
            String[] f = line.split(" ", 4);
            if (f.length < 4) continue;
            String value = values.get(f[1] + " " + f[2]);
            // Names that are missing from the app's output are left out of the library R.
            if (value == null) continue;
            String type = value.substring(0, value.indexOf(' ')), v = value.substring(value.indexOf(' ') + 1);
            types.computeIfAbsent(f[1], t -> new StringBuilder())
                    .append("    public static ").append(type).append(' ').append(f[2]).append(" = ")
                    .append(type.equals("int[]") ? "new int[]" + v : v).append(";\n");
        }
        StringBuilder src = new StringBuilder("package " + pkg + ";\n\npublic final class R {\n");
        for (Map.Entry<String, StringBuilder> t : types.entrySet()) {
            src.append("  public static final class ").append(t.getKey()).append(" {\n").append(t.getValue()).append("  }\n");
        }
        // One R.java is written per package under gen, replacing any earlier one.
        Path out = gen.resolve(pkg.replace('.', '/')).resolve("R.java");
        Files.createDirectories(out.getParent());
        Files.writeString(out, src.append("}\n"));
    }
}
