/*
 * Relocates library classes in three passes over shared static state. First the rules file fills
 * rules and dropped. Then the class names of every non-androidx artifact go into owner. Only then
 * are class bytes and resource XML rewritten through mapClass, which caches each answer in mapped
 * and collects unresolved support or arch names in unmapped. owner must be complete before the
 * first mapClass call, because each cached result depends on it. A stamp file written last makes a
 * rerun a no-op only after a fully successful run.
 */
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.objectweb.asm.ClassReader;
import org.objectweb.asm.ClassWriter;
import org.objectweb.asm.commons.ClassRemapper;
import org.objectweb.asm.commons.Remapper;

/**
 * Build step: rewrites the support library 28 (and Glide) to the androidx names the app uses.
 * Usage: Remap RULES RAW_DIR CLASSES_OUT RES_OUT TEST_LIBS_OUT
 * RAW_DIR holds the artifacts as dependency:copy-dependencies writes them (prependGroupId,
 * stripVersion). Classes go to CLASSES_OUT, each AAR's res/ to RES_OUT/ARTIFACT with the class
 * names in its XML rewritten, and the classes.jar of androidx.* AARs (test libraries) to
 * TEST_LIBS_OUT/ARTIFACT.jar as they are. Fails if a support or arch reference is left.
 */
public class Remap {

    /**
     * artifact is an owning artifact or * for any. from and to are a dotted class, a package
     * ending in .* (direct members) or a package ending in .** (any depth). to must end with the
     * same suffix as from, because apply cuts the same number of characters from both.
     */
    record Rule(String artifact, String from, String to) { }

    static final List<Rule> rules = new ArrayList<>();
    /**
     * Artifacts named here still enter owner, so references to their classes are renamed, but
     * their own classes are not written.
     */
    static final Set<String> dropped = new HashSet<>();
    static final Map<String, String> owner = new HashMap<>();      // internal class name -> artifact
    /**
     * Caches mapClass results by internal name, so each name goes through the rule list once;
     * unmapped is sorted so the failure message is stable.
     */
    static final Map<String, String> mapped = new HashMap<>();
    static final Set<String> unmapped = new TreeSet<>();

    public static void main(String[] args) throws IOException {
        Path rulesFile = Path.of(args[0]), raw = Path.of(args[1]), classesOut = Path.of(args[2]);
        Path resOut = Path.of(args[3]), testLibs = Path.of(args[4]);
        Path stamp = classesOut.resolve(".support-relocated");
        // Both the stamp and the resource directory must exist to skip. The stamp is written only
        // after the unmapped check passes, so a failed run starts over.
        if (Files.exists(stamp) && Files.isDirectory(resOut)) {
            System.out.println("Remap: support library already relocated");
            return;
        }
        // Rule order is kept, and mapClass takes the first match. A two-field line starting with
        // drop marks an artifact, and a three-field line not starting with # is a rule. Blank
        // lines, which split to one empty field, and any other shape are ignored.
        for (String line : Files.readAllLines(rulesFile)) {
            String[] f = line.trim().split("\\s+");
            if (f.length == 2 && f[0].equals("drop")) dropped.add(f[1]);
            else if (f.length == 3 && !f[0].startsWith("#")) rules.add(new Rule(f[0], f[1], f[2]));
        }

        Map<String, Map<String, byte[]>> classes = new HashMap<>();   // artifact -> class entries
        Map<String, Map<String, byte[]>> res = new HashMap<>();       // artifact -> res entries
        List<Path> inputs;
        try (Stream<Path> s = Files.list(raw)) {
            // Sorting fixes the order, so when two artifacts hold the same class name, the one
            // later in name order ends up as its owner.
            inputs = s.filter(p -> p.toString().endsWith(".aar") || p.toString().endsWith(".jar")).sorted().toList();
        }
        for (Path in : inputs) {
            String file = in.getFileName().toString();
            String artifact = file.substring(0, file.length() - 4);
            Map<String, byte[]> cls = new HashMap<>(), rs = new HashMap<>();
            if (file.endsWith(".jar")) {
                readJar(Files.readAllBytes(in), cls);
            } else {
                for (Map.Entry<String, byte[]> e : unzip(Files.readAllBytes(in)).entrySet()) {
                    String name = e.getKey();
                    // An androidx AAR's classes.jar is copied untouched. With the skip below, its
                    // classes are never owned, renamed or written to the class output, and its
                    // resources are not emitted.
                    if (artifact.startsWith("androidx.") && name.equals("classes.jar")) {
                        Files.createDirectories(testLibs);
                        Files.write(testLibs.resolve(artifact + ".jar"), e.getValue());
                    } else if (name.equals("classes.jar") || (name.startsWith("libs/") && name.endsWith(".jar"))) {
                        readJar(e.getValue(), cls);
                    } else if (name.startsWith("res/") && !name.endsWith("/")) {
                        rs.put(name.substring(4), e.getValue());
                    }
                }
            }
            if (artifact.startsWith("androidx.")) continue;
            for (String c : cls.keySet()) owner.put(c, artifact);
            classes.put(artifact, cls);
            res.put(artifact, rs);
        }

        Remapper remapper = new Remapper() {
            @Override
            public String map(String internalName) {
                return mapClass(internalName);
            }

            @Override
            public Object mapValue(Object value) {
                // String constants are rewritten only when they name an owned class, in slash or
                // dotted form, and a dotted constant comes back dotted. Other strings, such as
                // bare package prefixes, pass through unchanged.
                if (value instanceof String s && !s.isEmpty()) {
                    if (owner.containsKey(s)) return mapClass(s);
                    String internal = s.replace('.', '/');
                    if (!internal.equals(s) && owner.containsKey(internal)) return mapClass(internal).replace('/', '.');
                }
                return super.mapValue(value);
            }
        };

        int count = 0;
        for (Map.Entry<String, Map<String, byte[]>> a : classes.entrySet()) {
            if (dropped.contains(a.getKey())) continue;
            for (Map.Entry<String, byte[]> c : a.getValue().entrySet()) {
                ClassReader reader = new ClassReader(c.getValue());
                // Flag 0 keeps the frames and max values as read rather than recomputing them, so
                // no classes have to be loaded to compute frames.
                ClassWriter writer = new ClassWriter(0);
                reader.accept(new ClassRemapper(writer, remapper), 0);
                // The output path follows the mapped name, so a relocated class lands in its new
                // package directory.
                Path out = classesOut.resolve(mapClass(c.getKey()) + ".class");
                Files.createDirectories(out.getParent());
                Files.write(out, writer.toByteArray());
                count++;
            }
        }

        // Only names owned by a loaded artifact are replaced; any other match stays as written.
        Pattern name = Pattern.compile("android\\.(?:support|arch)\\.[A-Za-z0-9_.$]+");
        for (Map.Entry<String, Map<String, byte[]>> a : res.entrySet()) {
            for (Map.Entry<String, byte[]> r : a.getValue().entrySet()) {
                byte[] bytes = r.getValue();
                // Only .xml entries are rewritten; other resources are copied byte for byte.
                if (r.getKey().endsWith(".xml")) {
                    Matcher m = name.matcher(new String(bytes, StandardCharsets.UTF_8));
                    StringBuilder sb = new StringBuilder();
                    while (m.find()) {
                        String internal = m.group().replace('.', '/');
                        String to = owner.containsKey(internal) ? mapClass(internal).replace('/', '.') : m.group();
                        // quoteReplacement stops the $ of a nested class name from being read as a
                        // group reference.
                        m.appendReplacement(sb, Matcher.quoteReplacement(to));
                    }
                    m.appendTail(sb);
                    bytes = sb.toString().getBytes(StandardCharsets.UTF_8);
                }
                Path out = resOut.resolve(a.getKey()).resolve(r.getKey());
                Files.createDirectories(out.getParent());
                Files.write(out, bytes);
            }
        }

        // This check runs after all output is written, so a failing run leaves files behind but no
        // stamp.
        if (!unmapped.isEmpty()) {
            throw new IllegalStateException("support/arch references left unmapped: " + unmapped);
        }
        Files.write(stamp, new byte[0]);
        System.out.println("Remap: " + count + " classes relocated");
    }

    static String mapClass(String internal) {
        String done = mapped.get(internal);
        if (done != null) return done;
        String dotted = internal.replace('/', '.');
        // A class not owned by any artifact gets * here, so only rules whose artifact is * can
        // apply to it.
        String artifact = owner.getOrDefault(internal, "*");
        String result = null;
        for (Rule r : rules) {
            // Rules for another artifact are skipped, and the first rule in file order that yields
            // a name wins.
            if (!r.artifact.equals(artifact) && !r.artifact.equals("*")) continue;
            result = apply(r, dotted);
            if (result != null) break;
        }
        if (result == null) {
            result = dotted;
            // An unmatched name keeps its own value and is recorded only when it lies in a support
            // or arch package.
            if (dotted.startsWith("android.support.") || dotted.startsWith("android.arch.")) unmapped.add(dotted);
        }
        result = result.replace('.', '/');
        mapped.put(internal, result);
        return result;
    }

    static String apply(Rule r, String name) {
        // For from a.b.** and to x.y.**, cutting two characters leaves a.b. and x.y., so a.b.c.D
        // becomes x.y.c.D while a.bc.D does not match.
        if (r.from.endsWith(".**")) {
            String from = r.from.substring(0, r.from.length() - 2), to = r.to.substring(0, r.to.length() - 2);
            return name.startsWith(from) ? to + name.substring(from.length()) : null;
        }
        // Cutting one character from a.b.* leaves a.b., so a.b.D and a.b.D$E match, but a.b.c.D is
        // rejected because a dot follows the prefix.
        if (r.from.endsWith(".*")) {
            String from = r.from.substring(0, r.from.length() - 1), to = r.to.substring(0, r.to.length() - 1);
            return name.startsWith(from) && name.indexOf('.', from.length()) < 0 ? to + name.substring(from.length()) : null;
        }
        // An exact rule also covers nested classes: a.b.C$Inner becomes to plus $Inner, while
        // a.b.CX is left alone.
        return name.equals(r.from) || name.startsWith(r.from + "$") ? r.to + name.substring(r.from.length()) : null;
    }

    static void readJar(byte[] jar, Map<String, byte[]> into) throws IOException {
        for (Map.Entry<String, byte[]> e : unzip(jar).entrySet()) {
            String n = e.getKey();
            // Keys are internal names, so a/b/C.class becomes a/b/C. META-INF entries and
            // module-info are skipped, and a later duplicate replaces an earlier one.
            if (n.endsWith(".class") && !n.startsWith("META-INF/") && !n.endsWith("module-info.class")) {
                into.put(n.substring(0, n.length() - 6), e.getValue());
            }
        }
    }

    /**
     * Reads the whole archive into memory and skips directory entries; a repeated entry name keeps
     * its last contents.
     */
    static Map<String, byte[]> unzip(byte[] zip) throws IOException {
        Map<String, byte[]> entries = new HashMap<>();
        try (ZipInputStream in = new ZipInputStream(new ByteArrayInputStream(zip))) {
            for (ZipEntry e; (e = in.getNextEntry()) != null; ) {
                if (!e.isDirectory()) entries.put(e.getName(), in.readAllBytes());
            }
        }
        return entries;
    }
}
