// Stand-in for Fabric Loader (not served by any registry): one entry of a mod's depends/recommends/suggests/conflicts/
// breaks. A version matches if it meets any one requirement; a requirement is operators (>=, >, <=, <, =, or none for
// an exact version, * for any) separated by spaces, all of which must hold.
package net.fabricmc.loader.api.metadata;

import java.util.List;

import net.fabricmc.loader.api.Version;

public final class ModDependency {
    public enum Kind { DEPENDS, RECOMMENDS, SUGGESTS, CONFLICTS, BREAKS }

    private final String modId;
    private final Kind kind;
    private final List<String> requirements;

    public ModDependency(String modId, Kind kind, List<String> requirements) {
        this.modId = modId;
        this.kind = kind;
        this.requirements = List.copyOf(requirements);
    }

    public String getModId() { return modId; }
    public Kind getKind() { return kind; }
    public List<String> getVersionRequirements() { return requirements; }

    public boolean matches(Version version) {
        return requirements.stream().anyMatch(requirement -> meets(requirement, version));
    }

    private static boolean meets(String requirement, Version version) {
        for (String predicate : requirement.trim().split("\\s+")) {
            if (predicate.equals("*")) continue;
            String operator = predicate.replaceAll("^([<>=]*).*$", "$1");
            int c = version.compareTo(Version.parse(predicate.substring(operator.length())));
            boolean holds = switch (operator) {
                case ">=" -> c >= 0;
                case ">" -> c > 0;
                case "<=" -> c <= 0;
                case "<" -> c < 0;
                case "", "=" -> c == 0;
                default -> throw new IllegalArgumentException("Unknown version operator in " + predicate);
            };
            if (!holds) return false;
        }
        return true;
    }
}
