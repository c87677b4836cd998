// Rewrites the support-library references of classes that an AAR built against the old support
// library brings (SmartRefreshLayout 2.0.5 on Maven Central) to their AndroidX names, in place,
// the way Android's jetifier does. Run after tools/android-resources.sh unpacked the AAR classes.
// Usage: java -cp <asm + asm-commons> tools/Jetify.java <classes dir> <package path prefix>...
import org.objectweb.asm.ClassReader;
import org.objectweb.asm.ClassWriter;
import org.objectweb.asm.commons.ClassRemapper;
import org.objectweb.asm.commons.Remapper;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

/**
 * Renames support-library types in compiled classes to their AndroidX or Material names by passing
 * each class file through an ASM remapper and writing it back in place.
 */
public class Jetify {
    /**
     * Keys are prefixes of JVM internal names (slash-separated). A key ending in "/" moves a whole
     * package. The other keys name one class, and they also catch names that merely start with it,
     * such as nested classes: android/support/v4/view/ViewPager$OnPageChangeListener becomes
     * androidx/viewpager/widget/ViewPager$OnPageChangeListener.
     */
    static final Map<String, String> PREFIXES = Map.ofEntries(
            Map.entry("android/support/annotation/", "androidx/annotation/"),
            Map.entry("android/support/design/widget/AppBarLayout", "com/google/android/material/appbar/AppBarLayout"),
            Map.entry("android/support/design/widget/CoordinatorLayout", "androidx/coordinatorlayout/widget/CoordinatorLayout"),
            Map.entry("android/support/v4/app/Fragment", "androidx/fragment/app/Fragment"),
            Map.entry("android/support/v4/content/ContextCompat", "androidx/core/content/ContextCompat"),
            Map.entry("android/support/v4/view/animation/FastOutSlowInInterpolator", "androidx/interpolator/view/animation/FastOutSlowInInterpolator"),
            Map.entry("android/support/v4/view/ViewPager", "androidx/viewpager/widget/ViewPager"),
            Map.entry("android/support/v4/view/", "androidx/core/view/"),
            Map.entry("android/support/v4/widget/NestedScrollView", "androidx/core/widget/NestedScrollView"),
            Map.entry("android/support/v7/widget/RecyclerView", "androidx/recyclerview/widget/RecyclerView"));

    public static void main(String[] args) throws Exception {
        Path root = Path.of(args[0]);
        Remapper remapper = new Remapper() {
            @Override
            public String map(String name) {
                // longest matching prefix wins (ViewPager before the v4/view/ catch-all)
                String best = null;
                // Map.ofEntries gives no iteration order, so the loop scans every key instead of
                // taking the first hit. For example, android/support/v4/view/ViewCompat matches
                // only the v4/view/ key and maps to androidx/core/view/ViewCompat.
                for (String p : PREFIXES.keySet()) {
                    if (name.startsWith(p) && (best == null || p.length() > best.length())) {
                        best = p;
                    }
                }
                return best == null ? name : PREFIXES.get(best) + name.substring(best.length());
            }
        };
        int n = 0;
        // args[0] is the classes root, and each later argument is a package path under it. A path
        // that is not a directory is skipped silently, so a mistyped prefix simply rewrites
        // nothing.
        for (int i = 1; i < args.length; i++) {
            Path dir = root.resolve(args[i]);
            if (!Files.isDirectory(dir)) {
                continue;
            }
            List<Path> classes;
            // Files.walk keeps directories open until its stream is closed. The paths are
            // collected first, so no file is rewritten while the walk is still running.
            try (var s = Files.walk(dir)) {
                classes = s.filter(p -> p.toString().endsWith(".class")).collect(Collectors.toList());
            }
            for (Path c : classes) {
                byte[] in = Files.readAllBytes(c);
                ClassReader reader = new ClassReader(in);
                // With flags 0 the writer computes neither frames nor max stack and locals. The
                // remapper only renames, so the values read from the input are carried through.
                ClassWriter writer = new ClassWriter(0);
                reader.accept(new ClassRemapper(writer, remapper), 0);
                byte[] out = writer.toByteArray();
                // Only files whose bytes changed are written back, and n counts those for the
                // final message.
                if (!java.util.Arrays.equals(in, out)) {
                    Files.write(c, out);
                    n++;
                }
            }
        }
        System.out.println("Jetify: " + n + " classes rewritten to AndroidX names");
    }
}
