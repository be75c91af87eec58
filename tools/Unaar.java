/*
 * Prepares a build tree so an Android app can be compiled and tested on a desktop JVM. main runs
 * four steps in order: it unpacks library AARs into class and resource directories, copies the app
 * sources and the stubs tree into a fresh source directory while honouring an exclude list, links
 * resources with aapt2 into R.java files and a resource APK, and writes a properties file naming
 * the manifest, assets and that APK. Library classes that also have a source under
 * stubs/android/src are dropped from the unpacked jars, so each class reaches the compilers once.
 * Marker files and compiled resource zips let repeat runs skip AARs that have not changed.
 */
import java.io.*;
import java.nio.file.*;
import java.util.*;
import java.util.stream.*;
import java.util.zip.*;

/**
 * Build step run by Maven (exec-maven-plugin) before the compilers:
 * 1. explodes each AAR of BUILD/aar: classes.jar and libs/*.jar into BUILD/classes (META-INF/*.kotlin_module
 *    kept, so Kotlin sees the libraries' extension functions), res/ and AndroidManifest.xml into BUILD/aar/NAME;
 *    the AARs of BUILD/aar-test go to BUILD/test-libs-classes;
 * 2. copies src/main/java and the stand-ins of stubs/android/src to BUILD/src, leaving out the paths listed in build-excludes.txt (or in the file
 *    that the environment variable ELREVAN_EXCLUDES names);
 * 3. runs aapt2 over the libraries' res and src/main/res: R.java of every package into BUILD/src, and the
 *    resource APK BUILD/resources.ap_ (with src/main/assets) that Robolectric loads;
 * 4. writes com/android/tools/test_config.properties for Robolectric into BUILD/robolectric-config.
 * Usage: java tools/Unaar.java BASEDIR BUILD AAPT2 FRAMEWORK_RES_APK
 */
public class Unaar {
    public static void main(String[] args) throws Exception {
        Path base = Paths.get(args[0]).toAbsolutePath();
        Path build = Paths.get(args[1]).toAbsolutePath();
        String aapt2 = args[2];
        String framework = args[3];

        // This set must exist before any explode call, because unjar checks each class entry
        // against it.
        Set<String> standIns = standInClasses(base.resolve("stubs/android/src"));
        List<Path> aars = listAars(build.resolve("aar"));
        // Main AARs keep their resources under BUILD/aar/NAME for the link step; test AARs pass a
        // null resDir, so only their classes are taken.
        for (Path aar : aars) explode(aar, build.resolve("aar").resolve(stem(aar)), build.resolve("classes"), standIns);
        for (Path aar : listAars(build.resolve("aar-test"))) explode(aar, null, build.resolve("test-libs-classes"), standIns);

        // This must run before link: it wipes BUILD/src, which is also where aapt2 writes the
        // R.java files.
        copySources(base, build.resolve("src"));

        Path manifest = base.resolve("src/main/AndroidManifest.xml");
        Path res = base.resolve("src/main/res");
        // Without a manifest or a res directory aapt2 is not run, yet the config below still names
        // resources.ap_.
        if (Files.exists(manifest) && Files.isDirectory(res)) {
            link(base, build, aars, aapt2, framework);
        }

        Path cfg = build.resolve("robolectric-config/com/android/tools/test_config.properties");
        Files.createDirectories(cfg.getParent());
        // The paths written here are absolute because base and build were made absolute at the
        // start.
        Files.writeString(cfg, "android_merged_manifest=" + manifest + "\n"
                + "android_merged_assets=" + base.resolve("src/main/assets") + "\n"
                + "android_resource_apk=" + build.resolve("resources.ap_") + "\n"
                + "android_custom_package=com.elrevan\n");
    }

    static List<Path> listAars(Path dir) throws IOException {
        if (!Files.isDirectory(dir)) return List.of();
        try (Stream<Path> s = Files.list(dir)) {
            // Sorting fixes the order in which link later adds each library's -R argument.
            return s.filter(p -> p.toString().endsWith(".aar")).sorted().collect(Collectors.toList());
        }
    }

    static String stem(Path aar) {
        String n = aar.getFileName().toString();
        // Drops the four characters of ".aar"; every caller passes a name from listAars, for
        // example "core-1.2.aar" becomes "core-1.2".
        return n.substring(0, n.length() - 4);
    }

    /** Class names (as paths, no extension) that a stand-in in stubs/android/src replaces. */
    static Set<String> standInClasses(Path stubs) throws IOException {
        Set<String> names = new HashSet<>();
        if (!Files.isDirectory(stubs)) return names;
        try (Stream<Path> s = Files.walk(stubs)) {
            for (Path p : s.filter(Files::isRegularFile).collect(Collectors.toList())) {
                // Backslashes become slashes so names match zip entry names on any OS, for example
                // com/x/Foo.java becomes com/x/Foo.
                String rel = stubs.relativize(p).toString().replace('\\', '/');
                names.add(rel.replaceAll("\\.(java|kt)$", ""));
            }
        }
        return names;
    }

    static void explode(Path aar, Path resDir, Path classesDir, Set<String> standIns) throws IOException {
        Path marker = classesDir.resolve(".unaar/" + stem(aar));
        // The AAR is skipped when its marker is at least as new as it is; a newer AAR file or a
        // deleted marker forces a fresh extract.
        if (Files.exists(marker) && Files.getLastModifiedTime(marker).compareTo(Files.getLastModifiedTime(aar)) >= 0) return;
        try (ZipFile zip = new ZipFile(aar.toFile())) {
            for (ZipEntry e : Collections.list(zip.entries())) {
                String name = e.getName();
                // classes.jar and every jar under libs/ unpack into the same directory, so a later
                // entry overwrites a same-named file from an earlier one.
                if (name.equals("classes.jar") || (name.startsWith("libs/") && name.endsWith(".jar"))) {
                    try (InputStream in = zip.getInputStream(e)) { unjar(in, classesDir, standIns); }
                } else if (resDir != null && !e.isDirectory()
                        && (name.startsWith("res/") || name.equals("AndroidManifest.xml") || name.equals("R.txt"))) {
                    Path out = resDir.resolve(name);
                    Files.createDirectories(out.getParent());
                    try (InputStream in = zip.getInputStream(e)) { Files.copy(in, out, StandardCopyOption.REPLACE_EXISTING); }
                }
            }
        }
        if (resDir != null) {
            // core names android:lStar (API 31), which the framework resources of this aapt2 lack.
            Path values = resDir.resolve("res/values/values.xml");
            if (Files.exists(values)) {
                String s = Files.readString(values);
                // Only this exact spelling is rewritten, to a float attribute named android_lStar;
                // the result no longer matches, so running this again changes nothing.
                String t = s.replace("<attr name=\"android:lStar\"/>", "<attr format=\"float\" name=\"android_lStar\"/>");
                if (!t.equals(s)) Files.writeString(values, t);
            }
        }
        Files.createDirectories(marker.getParent());
        // The marker is written only after every step above succeeded, so an exception leaves no
        // marker and the next run retries.
        Files.writeString(marker, "");
    }

    static void unjar(InputStream raw, Path dir, Set<String> standIns) throws IOException {
        ZipInputStream in = new ZipInputStream(raw);
        for (ZipEntry e; (e = in.getNextEntry()) != null; ) {
            String name = e.getName();
            // module-info.class is dropped both at the jar root and inside any subdirectory.
            if (e.isDirectory() || name.equals("module-info.class") || name.endsWith("/module-info.class")) continue;
            // Other META-INF content, such as manifests and signature files, is dropped; only
            // .kotlin_module files are kept.
            if (name.startsWith("META-INF/") && !name.endsWith(".kotlin_module")) continue;
            // For com/x/Foo$Bar.class the cut falls at '$', giving com/x/Foo, so a stub of Foo
            // also removes its nested classes; for com/x/Foo.class the cut strips ".class".
            int cut = name.indexOf('$') >= 0 ? name.indexOf('$') : name.length() - ".class".length();
            if (name.endsWith(".class") && standIns.contains(name.substring(0, cut))) continue;
            Path out = dir.resolve(name);
            Files.createDirectories(out.getParent());
            // Files.copy stops at the end of the current entry, because ZipInputStream reports end
            // of stream there.
            Files.copy(in, out, StandardCopyOption.REPLACE_EXISTING);
        }
    }

    static void copySources(Path base, Path dest) throws IOException {
        // Wiping first stops files that were deleted or newly excluded from lingering in the
        // output.
        deleteTree(dest);
        copySources(base, base.resolve("src/main/java"), dest);
        // Stand-ins for outside code that no registry serves here.
        Path stubs = base.resolve("stubs/android/src");
        // Stub files are copied second, so they replace files at the same relative path from
        // src/main/java.
        if (Files.isDirectory(stubs)) copySources(base, stubs, dest);
    }

    static void copySources(Path base, Path src, Path dest) throws IOException {
        List<String> excludes = new ArrayList<>();
        String override = System.getenv("ELREVAN_EXCLUDES");
        // A non-empty ELREVAN_EXCLUDES replaces build-excludes.txt; the list is reread for each
        // source tree and its entries are relative to that tree.
        Path list = override != null && !override.isEmpty() ? Paths.get(override) : base.resolve("build-excludes.txt");
        if (Files.exists(list)) {
            for (String line : Files.readAllLines(list)) {
                line = line.trim();
                if (!line.isEmpty() && !line.startsWith("#")) excludes.add(line);
            }
        }
        try (Stream<Path> s = Files.walk(src)) {
            for (Path p : s.filter(Files::isRegularFile).collect(Collectors.toList())) {
                String rel = src.relativize(p).toString().replace('\\', '/');
                // An entry ending in "/" skips a whole prefix, any other entry one exact path:
                // "com/x/" skips com/x/A.java, while "com/x/A.java" skips only that file.
                boolean skip = excludes.stream().anyMatch(x -> x.endsWith("/") ? rel.startsWith(x) : rel.equals(x));
                if (skip) continue;
                Path out = dest.resolve(rel);
                Files.createDirectories(out.getParent());
                Files.copy(p, out, StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.COPY_ATTRIBUTES);
            }
        }
    }

    static void deleteTree(Path dir) throws IOException {
        if (!Files.exists(dir)) return;
        try (Stream<Path> s = Files.walk(dir)) {
            // Reverse order puts children before their parent, so each directory is already empty
            // when it is deleted.
            for (Path p : s.sorted(Comparator.reverseOrder()).collect(Collectors.toList())) Files.delete(p);
        }
    }

    static void link(Path base, Path build, List<Path> aars, String aapt2, String framework) throws Exception {
        Path flat = build.resolve("flat");
        Files.createDirectories(flat);
        List<String> cmd = new ArrayList<>(List.of(aapt2, "link", "-o", build.resolve("resources.ap_").toString(),
                "-I", framework, "--manifest", base.resolve("src/main/AndroidManifest.xml").toString(),
                "--auto-add-overlay", "--java", build.resolve("src").toString()));
        Set<String> packages = new TreeSet<>();
        for (Path aar : aars) {
            Path dir = build.resolve("aar").resolve(stem(aar));
            Path m = dir.resolve("AndroidManifest.xml");
            if (Files.exists(m)) {
                // Only the first package attribute found is used; these names go to
                // --extra-packages so an R class is also written for each library package.
                java.util.regex.Matcher pm = java.util.regex.Pattern.compile("package=\"([^\"]+)\"").matcher(Files.readString(m));
                if (pm.find()) packages.add(pm.group(1));
            }
            Path res = dir.resolve("res");
            if (!Files.isDirectory(res)) continue;
            Path zip = flat.resolve(stem(aar) + ".zip");
            // The compiled zip is reused unless it is missing or older than the AAR it came from.
            if (!Files.exists(zip) || Files.getLastModifiedTime(zip).compareTo(Files.getLastModifiedTime(aar)) < 0) {
                Files.deleteIfExists(zip);
                run(List.of(aapt2, "compile", "--dir", res.toString(), "-o", zip.toString()));
            }
            cmd.add("-R");
            cmd.add(zip.toString());
        }
        Path app = flat.resolve("zz-app.zip");
        // App resources are recompiled on every run, since no timestamp check covers src/main/res.
        Files.deleteIfExists(app);
        run(List.of(aapt2, "compile", "--dir", base.resolve("src/main/res").toString(), "-o", app.toString()));
        cmd.add("-R");
        cmd.add(app.toString());
        // The app package is taken out so it is never passed as an extra package.
        packages.remove("com.elrevan");
        if (!packages.isEmpty()) {
            cmd.add("--extra-packages");
            cmd.add(String.join(":", packages));
        }
        Path assets = base.resolve("src/main/assets");
        if (Files.isDirectory(assets)) {
            cmd.add("-A");
            cmd.add(assets.toString());
        }
        run(cmd);
    }

    static void run(List<String> cmd) throws Exception {
        Process p = new ProcessBuilder(cmd).inheritIO().start();
        // With inheritIO the tool's output goes straight to the console; a nonzero exit stops the
        // build and puts the full command line in the message.
        if (p.waitFor() != 0) throw new IllegalStateException("failed (" + p.exitValue() + "): " + String.join(" ", cmd));
    }
}
