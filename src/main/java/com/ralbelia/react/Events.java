/*
 * Event types for the bus, each wrapping one String that is fixed at construction and has no
 * setter. Because the kinds are separate classes, a subscriber picks which message it receives by
 * its parameter type rather than by inspecting the content.
 */
package com.ralbelia.react;

public class Events {
    public static class FragmentActivityMessage {

        private String message;

        public FragmentActivityMessage(String message) {
            this.message = message;
        }

        public String getMessage() {
            return message;
        }
    }

    public static class ActivityFragmentMessage {

        private String message;

        public ActivityFragmentMessage(String message) {
            this.message = message;
        }

        public String getMessage() {
            return message;
        }
    }

    /**
     * This is the type CommunicateModule.sendLinkToNative posts, with the link from JavaScript as
     * its message.
     */
    public static class ActivityActivityMessage {

        private String message;

        public ActivityActivityMessage(String message) {
            this.message = message;
        }

        public String getMessage() {
            return message;
        }
    }
}
