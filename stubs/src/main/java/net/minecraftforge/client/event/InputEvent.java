// Stand-in for the host API (compile surface); not the real library.
package net.minecraftforge.client.event;

import net.minecraftforge.eventbus.api.Event;


public class InputEvent extends Event {
    public static class Key extends InputEvent {
        public int getAction() { return 0; }
        public int getKey() { return 0; }
        public int getModifiers() { return 0; }
        public int getScanCode() { return 0; }
    }
    public static abstract class MouseButton extends InputEvent {
        public int getAction() { return 0; }
        public int getButton() { return 0; }
        public static class Pre extends InputEvent.MouseButton {
        }
    }
}
