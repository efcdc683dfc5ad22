/*
 * Creates a PackageParser, parses a package file and collects its certificates, choosing for each
 * step the member signature that fits the API level. createParser and parsePackage switch at API
 * 21, and collectCertificates switches at API 24. Each nested class declares its signatures
 * against the same PackageParser class. The parser from createParser is the instance passed to
 * parsePackage and, below API 24, to collectCertificates.
 */
package app.hook;

import android.content.pm.PackageParser;
import android.os.Build;
import android.util.DisplayMetrics;

import java.io.File;
import java.util.List;

/**
 * Compat class for {@link PackageParser}
 */
public class PackageParserHelper {
    /**
     * Creates a {@link PackageParser}: the no-argument constructor on API 21 and above,
     * the constructor taking the file's absolute path below.
     */
    public static PackageParser createParser(File packageFile) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            return PackageParserV21.parserConstructor.newInstance();
        } else {
            return PackageParserLegacy.parserConstructor.newInstance(packageFile.getAbsolutePath());
        }
    }

    /**
     * Parses a package with {@code parsePackage(File, int)} on API 21 and above,
     * with {@code parsePackage(File, String, DisplayMetrics, int)} below.
     */
    public static PackageParser.Package parsePackage(PackageParser packageParser, File source, int flags) throws Throwable {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            return PackageParserV21.parsePackage.invokeChecked(packageParser, source, flags);
        } else {
            // Here the String argument is passed as null, and a newly built DisplayMetrics fills
            // the metrics parameter.
            return PackageParserLegacy.parsePackage.invokeChecked(packageParser, source, null, new DisplayMetrics(), flags);
        }
    }

    public static void collectCertificates(PackageParser packageParser, PackageParser.Package pkg, int flags) throws Throwable {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // Static method on API 24 and above
            PackageParserV24.collectCertificates.invokeChecked(pkg, flags);
        } else {
            // Below API 24 the method is called on the parser instance, with the package and flags
            // as its arguments.
            PackageParserLegacy.collectCertificates.invokeChecked(packageParser, pkg, flags);
        }
    }

    static class PackageParserLegacy {

        static final Class<?> TYPE = ClassLookup.resolve(PackageParserLegacy.class, "android.content.pm.PackageParser");

        @ParamTypes(String.class)
        static ConstructorRef<PackageParser> parserConstructor;

        /**
         * The parameter types are given as specs because the package type is named by its class
         * name, PackageParser$Package, next to a plain int.
         */
        @ParamSpecs({
                @ParamSpec(className = "android.content.pm.PackageParser$Package"),
                @ParamSpec(type = int.class)
        })
        static MethodRef<Void> collectCertificates;

        @ParamTypes({File.class,
                String.class,
                DisplayMetrics.class,
                int.class})
        static MethodRef<PackageParser.Package> parsePackage;

        private PackageParserLegacy() {}
    }

    static class PackageParserV21 {
        static final Class<?> TYPE = ClassLookup.resolve(PackageParserV21.class, "android.content.pm.PackageParser");

        /**
         * This reference is declared without parameter types; createParser calls it with no
         * arguments.
         */
        static ConstructorRef<PackageParser> parserConstructor;

        @ParamTypes({File.class,
                int.class})
        static MethodRef<PackageParser.Package> parsePackage;

        private PackageParserV21() {}
    }

    static class PackageParserV24 {
        static final Class<?> TYPE = ClassLookup.resolve(PackageParserV24.class, "android.content.pm.PackageParser");

        /**
         * Typed as StaticMethodRef rather than MethodRef. It is invoked with only the package and
         * flags, with no parser instance.
         */
        @ParamSpecs({
                @ParamSpec(className = "android.content.pm.PackageParser$Package"),
                @ParamSpec(type = int.class)
        })
        static StaticMethodRef<Void> collectCertificates;

        private PackageParserV24() {}
    }

    /**
     * Gives access to the protectedBroadcasts string list on a parsed package.
     */
    public static class PackageParserPackage {
        public static final Class<?> TYPE = ClassLookup.resolve(PackageParserPackage.class, "android.content.pm.PackageParser$Package");

        public static FieldRef<List<String>> protectedBroadcasts;
    }
}
