// Stand-in for Minecraft (not served by any registry): chat text, literal or translated through Language.
package net.minecraft.network.chat;

import net.minecraft.locale.Language;

import java.util.Arrays;
import java.util.Objects;

public final class Component {
    private final String text;
    private final String key;
    private final Object[] args;

    private Component(String text, String key, Object[] args) {
        this.text = text;
        this.key = key;
        this.args = args;
    }

    public static Component literal(String text) {
        return new Component(Objects.requireNonNull(text), null, new Object[0]);
    }

    public static Component translatable(String key, Object... args) {
        return new Component(null, Objects.requireNonNull(key), args.clone());
    }

    public static Component empty() {
        return literal("");
    }

    /** The text as shown: a translated key is looked up in the loaded languages and formatted with its arguments. */
    public String getString() {
        if (key == null) return text;
        Object[] shown = Arrays.stream(args).map(arg -> arg instanceof Component component ? component.getString() : arg).toArray();
        String pattern = Language.getInstance().getOrDefault(key);
        try {
            // String.format also accepts specifiers such as %d or %.2f, while Minecraft's
            // translations format only %s and %1$s-style arguments and show the raw pattern for
            // any other.
            return String.format(pattern, shown);
        } catch (java.util.IllegalFormatException malformed) {
            return pattern;
        }
    }

    public String key() {
        return key;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof Component that && Objects.equals(text, that.text) && Objects.equals(key, that.key) && Arrays.equals(args, that.args);
    }

    @Override
    public int hashCode() {
        return Objects.hash(text, key, Arrays.hashCode(args));
    }

    @Override
    public String toString() {
        return getString();
    }
}
