/*
 * Each step feeds the next: the AAR loop gathers the resource folders and manifest packages that
 * the aapt command takes, aapt writes the R sources and app.ap_, and the properties file then
 * points Robolectric at that app.ap_ and the app manifest. rewritePlugin copies a jar entry by
 * entry and passes each class file to rewriteClass, which walks the constant pool and changes only
 * its UTF-8 strings.
 */
import java.io.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.util.*;
import java.util.regex.*;
import java.util.stream.*;
import java.util.zip.*;

/**
 * The Android part of the Maven build, run at initialize with the project's root as its argument:
 * unpacks each AAR that dependency:copy-dependencies put under target/aars (its classes into
 * target/classes, or target/test-classes for the test scope), makes R and target/app.ap_ with aapt,
 * rewrites the Android Extensions compiler plugin for the unshaded Kotlin compiler, and writes the
 * config through which Robolectric finds the app.
 */
public class AndroidPrepare {
    static final String FRAMEWORK = "/usr/share/android-framework-res/framework-res.apk";

    public static void main(String[] args) throws Exception {
        Path root = Paths.get(args[0]).toAbsolutePath(), target = root.resolve("target");
        List<String> resDirs = new ArrayList<>(), packages = new ArrayList<>();
        Pattern packageAttribute = Pattern.compile("package=\"([^\"]+)\"");
        // Test-scope AARs still give aapt their res folders but not their package, so aapt writes
        // no extra R class for them.
        for (String scope : new String[] {"compile", "runtime", "test"}) {
            Path dir = target.resolve("aars").resolve(scope);
            if (!Files.isDirectory(dir)) continue;
            Path classes = target.resolve(scope.equals("test") ? "test-classes" : "classes");
            for (Path aar : list(dir)) {
                if (!aar.toString().endsWith(".aar")) continue;
                Path out = dir.resolve(aar.getFileName().toString().replace(".aar", ""));
                unzip(Files.newInputStream(aar), out);
                Path jar = out.resolve("classes.jar");
                // All AARs of a scope unpack into one classes folder, and list sorts them by name,
                // so a class found in two of them ends up as the copy from the later AAR.
                if (Files.exists(jar)) unzip(Files.newInputStream(jar), classes);
                Path res = out.resolve("res");
                if (Files.isDirectory(res) && list(res).size() > 0) resDirs.add(res.toString());
                // An AAR without AndroidManifest.xml makes readAllBytes throw and stops the build;
                // only the first package attribute is taken.
                Matcher m = packageAttribute.matcher(new String(Files.readAllBytes(out.resolve("AndroidManifest.xml")), StandardCharsets.UTF_8));
                if (m.find() && !scope.equals("test")) packages.add(m.group(1));
            }
        }

        Path rDir = target.resolve("generated-sources/r");
        Files.createDirectories(rDir);
        // An earlier -S folder wins over a later one, so the app's own res overrides the
        // libraries', and --auto-add-overlay lets library folders add resources the app lacks.
        List<String> aapt = new ArrayList<>(Arrays.asList("aapt", "package", "-f", "-m", "--auto-add-overlay",
                "--non-constant-id", "-M", root + "/src/main/AndroidManifest.xml", "-S", root + "/src/main/res"));
        for (String res : resDirs) { aapt.add("-S"); aapt.add(res); }
        // --extra-packages makes aapt write the same R class again in each library package, so
        // library code that refers to its own R compiles.
        aapt.addAll(Arrays.asList("-A", root + "/src/main/assets", "-I", FRAMEWORK, "--extra-packages",
                String.join(":", packages), "-J", rDir.toString(), "-F", target + "/app.ap_"));
        // inheritIO sends aapt's output into the build log; a non-zero exit stops the build with
        // the whole command line.
        Process process = new ProcessBuilder(aapt).inheritIO().start();
        if (process.waitFor() != 0) throw new IllegalStateException("aapt failed: " + aapt);

        rewritePlugin(target.resolve("kotlin-android-extensions-original.jar"), target.resolve("kotlin-android-extensions.jar"));

        // Robolectric looks for this file on the test classpath, which target/test-classes is part
        // of.
        Path config = target.resolve("test-classes/com/android/tools/test_config.properties");
        Files.createDirectories(config.getParent());
        Files.write(config, ("android_resource_apk=" + target + "/app.ap_\n"
                + "android_merged_manifest=" + root + "/src/main/AndroidManifest.xml\n").getBytes(StandardCharsets.UTF_8));
    }

    static List<Path> list(Path dir) throws IOException {
        try (Stream<Path> s = Files.list(dir)) { return s.sorted().collect(Collectors.toList()); }
    }

    static void unzip(InputStream in, Path dest) throws IOException {
        try (ZipInputStream zip = new ZipInputStream(in)) {
            for (ZipEntry e; (e = zip.getNextEntry()) != null; ) {
                Path p = dest.resolve(e.getName()).normalize();
                if (e.isDirectory()) { Files.createDirectories(p); continue; }
                Files.createDirectories(p.getParent());
                Files.copy(zip, p, StandardCopyOption.REPLACE_EXISTING);
            }
        }
    }

    /**
     * The plugin is built for kotlin-compiler-embeddable, whose IntelliJ classes live under
     * org/jetbrains/kotlin/com/intellij; kotlin-maven-plugin runs the compiler that has them under
     * com/intellij. Each class file's UTF-8 constants are rewritten to that prefix.
     */
    static void rewritePlugin(Path from, Path to) throws IOException {
        try (ZipInputStream in = new ZipInputStream(Files.newInputStream(from));
             ZipOutputStream out = new ZipOutputStream(Files.newOutputStream(to))) {
            for (ZipEntry e; (e = in.getNextEntry()) != null; ) {
                byte[] data = in.readAllBytes();
                // Each entry is written under its name alone, so its other metadata is not carried
                // over; entries other than class files keep their bytes.
                out.putNextEntry(new ZipEntry(e.getName()));
                out.write(e.getName().endsWith(".class") ? rewriteClass(data) : data);
                out.closeEntry();
            }
        }
    }

    /**
     * readUTF and writeUTF use the same 2-byte length and modified UTF-8 as a CONSTANT_Utf8 entry,
     * so a shortened string gets a correct new length, and because pool indices do not move, the
     * bytes after the pool are copied as they are.
     */
    static byte[] rewriteClass(byte[] data) throws IOException {
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(data));
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        out.writeInt(in.readInt());
        out.writeInt(in.readInt());
        int count = in.readUnsignedShort();
        out.writeShort(count);
        // Pool indices start at 1 and run to count - 1.
        for (int i = 1; i < count; i++) {
            int tag = in.readUnsignedByte();
            out.writeByte(tag);
            switch (tag) {
                case 1:
                    String s = in.readUTF();
                    // For example Lorg/jetbrains/kotlin/com/intellij/psi/PsiElement; becomes
                    // Lcom/intellij/psi/PsiElement;, and the dotted form covers names held in
                    // strings.
                    out.writeUTF(s.replace("org/jetbrains/kotlin/com/intellij/", "com/intellij/")
                            .replace("org.jetbrains.kotlin.com.intellij.", "com.intellij."));
                    break;
                // A long or double takes two pool slots, so the index skips one.
                case 5: case 6: out.writeLong(in.readLong()); i++; break;
                // Integer, Float, the three member references, NameAndType, Dynamic and
                // InvokeDynamic each carry 4 bytes.
                case 3: case 4: case 9: case 10: case 11: case 12: case 17: case 18: out.writeInt(in.readInt()); break;
                case 15: out.writeByte(in.readUnsignedByte()); out.writeShort(in.readUnsignedShort()); break;
                // Class, String, MethodType, Module and Package each carry one 2-byte index.
                default: out.writeShort(in.readUnsignedShort());
            }
        }
        out.write(in.readAllBytes());
        return bytes.toByteArray();
    }
}
