// Stand-in for Fabric Loader (not served by any registry): a mod version such as 0.0.15 or 1.2.0-beta.1, compared
// part by part (numbers as numbers); a pre-release comes before its release.
package net.fabricmc.loader.api;

public final class Version implements Comparable<Version> {
    private final String text;

    private Version(String text) {
        this.text = text;
    }

    public static Version parse(String text) {
        // Blank or null text throws IllegalArgumentException here, while Fabric Loader's
        // Version.parse reports text it cannot parse with its checked VersionParsingException.
        if (text == null || text.isBlank()) throw new IllegalArgumentException("Empty version");
        return new Version(text.trim());
    }

    public String getFriendlyString() {
        return text;
    }

    @Override
    public int compareTo(Version other) {
        String[] a = core(text).split("\\."), b = core(other.text).split("\\.");
        for (int i = 0; i < Math.max(a.length, b.length); i++) {
            String x = i < a.length ? a[i] : "0", y = i < b.length ? b[i] : "0";
            int c = x.matches("\\d+") && y.matches("\\d+") ? Long.compare(Long.parseLong(x), Long.parseLong(y)) : x.compareTo(y);
            if (c != 0) return c;
        }
        String p = pre(text), q = pre(other.text);
        if (p.isEmpty() != q.isEmpty()) return p.isEmpty() ? 1 : -1;
        return p.compareTo(q);
    }

    private static String core(String version) {
        return version.split("[-+]", 2)[0];
    }

    private static String pre(String version) {
        String withoutBuild = version.split("\\+", 2)[0];
        int dash = withoutBuild.indexOf('-');
        return dash < 0 ? "" : withoutBuild.substring(dash + 1);
    }

    @Override
    public String toString() {
        return text;
    }
}
