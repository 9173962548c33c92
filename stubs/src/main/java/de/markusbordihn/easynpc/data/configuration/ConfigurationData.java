// Stand-in for the Easy NPC mod; not the real library.
package de.markusbordihn.easynpc.data.configuration;

/** An NPC's model configuration; EASY_MODEL_HUMANOID is the humanoid model. */
public final class ConfigurationData {
    public static final ConfigurationData EASY_MODEL_HUMANOID = new ConfigurationData("easy_model_humanoid");

    private final String name;

    private ConfigurationData(String name) { this.name = name; }

    @Override public String toString() { return name; }
}
