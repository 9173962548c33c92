/*
 * Checks DialogueLoader against the dialogue resource file. dialogueFile parses that file on its
 * own into branches keyed by the G/A initials of their header lines, each holding its numbered
 * variants as lists of lines. The first test compares the loader's picks with that parse for one,
 * two and three pressed keys. The second test defines DialogueLoader afresh in its own class
 * loader, which serves the same file with blank lines removed, and calls maxVariantCount through
 * reflection so the fresh class is the one asked.
 */
package com.tacz.deadeye.compat;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

import com.tacz.deadeye.compat.NpcInteraction.Reaction;

/** J15: the dialogue file loads as 8 branches of 50 variants, and the keys pressed so far pick the branch and step. */
class DialogueLoaderTest {
    private static final String DIALOGUE_PATH = "/assets/tacz_deadeye/dialogue/rdr2_neutral_interactions_400.txt";

    /** The file read plainly: branch ("GAG") to its variants, each the six lines in order. */
    static Map<String, List<List<String>>> dialogueFile() throws IOException {
        Map<String, List<List<String>>> branches = new LinkedHashMap<>();
        // Stays null until the first header line sets it, and then names the branch that the
        // variant and text lines below are added to.
        List<List<String>> variants = null;
        try (InputStream in = DialogueLoaderTest.class.getResourceAsStream(DIALOGUE_PATH)) {
            for (String line : new String(in.readAllBytes(), StandardCharsets.UTF_8).split("\n")) {
                if (line.contains("→")) {
                    // Each word is cut to its first letter, then every character except G and A is
                    // dropped: a header whose words start G, A and G, with other words starting
                    // with neither, becomes "GAG".
                    variants = branches.computeIfAbsent(line.replaceAll("(\\w)\\w+", "$1").replaceAll("[^GA]", ""), key -> new ArrayList<>());
                } else if (line.matches("\\d+\\.")) {
                    // A line that is only a number and a period, such as "12.", opens a new empty
                    // variant in the current branch.
                    variants.add(new ArrayList<>());
                } else if (!line.isBlank()) {
                    // Any other non-blank line adds the text after its first colon, trimmed, to
                    // the newest variant; a line with no colon is kept whole, since indexOf gives
                    // -1.
                    variants.get(variants.size() - 1).add(line.substring(line.indexOf(':') + 1).trim());
                }
            }
        }
        return branches;
    }

    @Test
    void pressedKeysPickTheBranchAndStepOfTheVariant() throws IOException {
        Map<String, List<List<String>>> file = dialogueFile();
        // Header order in the file must give the eight keys in this order, since the loader picks
        // by file order.
        assertEquals(List.of("GGG", "GGA", "GAG", "GAA", "AGG", "AGA", "AAG", "AAA"), List.copyOf(file.keySet()));
        assertEquals(50, DialogueLoader.maxVariantCount(), "all 400 variants loaded");

        // The first branch in file order that starts with the keys so far gives the line for the last key.
        DialogueLoader.DialogueLine first = DialogueLoader.selectExchange(List.of(Reaction.ANTAGONIZE), 7);
        // A lone ANTAGONIZE takes the first branch starting with A, "AGG".
        assertEquals(List.of(first.playerLine(), first.npcLine()), file.get("AGG").get(7).subList(0, 2));
        DialogueLoader.DialogueLine second = DialogueLoader.selectExchange(List.of(Reaction.GREET, Reaction.ANTAGONIZE), 12);
        assertEquals(List.of(second.playerLine(), second.npcLine()), file.get("GAG").get(12).subList(2, 4));
        DialogueLoader.DialogueLine third = DialogueLoader.selectExchange(List.of(Reaction.ANTAGONIZE, Reaction.GREET, Reaction.ANTAGONIZE), -3);
        assertEquals(List.of(third.playerLine(), third.npcLine()), file.get("AGA").get(47).subList(4, 6), "a negative state wraps");
    }

    @Test
    void variantsWithNoBlankLineBetweenThemAllLoad() throws Exception {
        byte[] compact;
        try (InputStream in = DialogueLoaderTest.class.getResourceAsStream(DIALOGUE_PATH)) {
            // Replacing each "\n\n" with "\n" removes the blank line between variants.
            compact = new String(in.readAllBytes(), StandardCharsets.UTF_8).replace("\n\n", "\n").getBytes(StandardCharsets.UTF_8);
        }
        // The loader defined afresh, reading the same file with its blank lines taken out.
        String loaderName = DialogueLoader.class.getName();
        ClassLoader parent = DialogueLoaderTest.class.getClassLoader();
        ClassLoader compactLoader = new ClassLoader(parent) {
            @Override protected Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
                // Only DialogueLoader and the classes nested in it are defined anew; others come
                // from the parent, so shared types stay the same classes.
                if (!name.startsWith(loaderName)) return super.loadClass(name, resolve);
                Class<?> loaded = findLoadedClass(name);
                // A class already defined here is returned, since defining the same name twice in
                // one loader throws.
                if (loaded != null) return loaded;
                try (InputStream in = parent.getResourceAsStream(name.replace('.', '/') + ".class")) {
                    // The bytes come from the parent's copy of the class file, so the fresh class
                    // has the same code but its own static state, loaded through this loader.
                    byte[] bytes = in.readAllBytes();
                    return defineClass(name, bytes, 0, bytes.length);
                } catch (IOException exception) {
                    throw new ClassNotFoundException(name, exception);
                }
            }

            @Override public InputStream getResourceAsStream(String name) {
                // The loader is asked for the path without its leading slash, so "/" is added back
                // to compare.
                return DIALOGUE_PATH.equals("/" + name) ? new ByteArrayInputStream(compact) : super.getResourceAsStream(name);
            }
        };
        // Reflection is needed: a direct call would go to the parent's class, which loaded the
        // original file.
        Method count = compactLoader.loadClass(loaderName).getDeclaredMethod("maxVariantCount");
        count.setAccessible(true);
        assertEquals(50, count.invoke(null), "all 400 variants loaded");
    }
}
