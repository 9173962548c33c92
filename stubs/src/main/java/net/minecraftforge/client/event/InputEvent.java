// Stand-in for the host API; not the real library.
package net.minecraftforge.client.event;

import net.minecraftforge.eventbus.api.Event;

/** Raw input, posted by `Minecraft.keyPress` / `mouseClick`. */
public class InputEvent extends Event {
    /** A key pressed (1), released (0) or repeated (2), after the key mappings saw it. */
    public static class Key extends InputEvent {
        private final int key;
        private final int scanCode;
        private final int action;
        private final int modifiers;

        public Key(int key, int scanCode, int action, int modifiers) {
            this.key = key;
            this.scanCode = scanCode;
            this.action = action;
            this.modifiers = modifiers;
        }

        public int getKey() { return key; }
        public int getScanCode() { return scanCode; }
        public int getAction() { return action; }
        public int getModifiers() { return modifiers; }
    }

    public static abstract class MouseButton extends InputEvent {
        private final int button;
        private final int action;
        private final int modifiers;

        protected MouseButton(int button, int action, int modifiers) {
            this.button = button;
            this.action = action;
            this.modifiers = modifiers;
        }

        public int getButton() { return button; }
        public int getAction() { return action; }
        public int getModifiers() { return modifiers; }

        /** Before the game handles the click; cancelling it stops the game from seeing it. */
        public static class Pre extends InputEvent.MouseButton {
            public Pre(int button, int action, int modifiers) { super(button, action, modifiers); }
        }

        /** After the game handled the click. */
        public static class Post extends InputEvent.MouseButton {
            public Post(int button, int action, int modifiers) { super(button, action, modifiers); }
        }
    }
}
