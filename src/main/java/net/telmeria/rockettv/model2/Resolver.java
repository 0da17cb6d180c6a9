/*
 * Answers analytics lookups from one default account, a map of accounts by environment context and
 * two string maps by code. The two string maps are null until set, and the lookups guard against
 * that by returning null. The variants map starts empty, so resolveVariant falls back to the
 * default until accounts are added.
 */
package net.telmeria.rockettv.model2;

import java.io.Serializable;
import java.util.HashMap;

/**
 * The analytics settings: the default account, error messages by code (overrides), provider codes
 * by player error code (fallbacks) and accounts by user environment context.
 */
public class Resolver implements Serializable {

    private Variant defaultVariant;
    private HashMap<String, String> overrides;
    private HashMap<String, String> fallbacks;

    public void setDefaultVariant(Variant defaultVariant) {
        this.defaultVariant = defaultVariant;
    }

    public void setOverrides(HashMap<String, String> overrides) {
        this.overrides = overrides;
    }

    public void setFallbacks(HashMap<String, String> fallbacks) {
        this.fallbacks = fallbacks;
    }

    /**
     * Starts empty. putVariant replaces any account already stored under the same context.
     */
    private HashMap<String, Variant> variants = new HashMap<>();

    public void putVariant(String key, Variant variant) {
        variants.put(key, variant);
    }

    /**
     * The analytics account for the user's environment context, or the default one.
     */
    public Variant resolveVariant(String context) {
        // A null context skips the map lookup. An unknown context also finds nothing, and both
        // cases fall back to defaultVariant.
        Variant variant = context != null ? variants.get(context) : null;
        // Returns null only when no context match exists and no default account was ever set.
        return variant != null ? variant : defaultVariant;
    }

    /**
     * The error message configured for an error code, or null.
     */
    public String resolveOverride(String code) {
        // Null when the map was never set or has no entry for the code, so callers cannot tell
        // these two cases apart.
        return overrides != null ? overrides.get(code) : null;
    }

    /**
     * The provider error code configured for a player error code, or null.
     */
    public String resolveFallback(String code) {
        return fallbacks != null ? fallbacks.get(code) : null;
    }

    /**
     * An analytics account: whether analytics is on and the account code (name).
     */
    public static class Variant implements Serializable {

        private boolean enabled;
        private String name;

        public boolean getEnabled() {
            return enabled;
        }

        public void setEnabled(boolean enabled) {
            this.enabled = enabled;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }
    }
}
