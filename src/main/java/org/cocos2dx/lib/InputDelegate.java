/*
 * Contract for an input dialog controller with init, show and hide, plus five confirm-action name
 * strings. The names are declared twice, as interface constants and as constants of the Companion
 * singleton that the interface's Companion field points to.
 */
package org.cocos2dx.lib;

public interface InputDelegate  {
    String ACTION_DONE = "done";
    String ACTION_GO = "go";
    String ACTION_NEXT = "next";
    String ACTION_SEARCH = "search";
    String ACTION_SEND = "send";
    public static final Companion Companion = InputDelegate.Companion.$$INSTANCE;

    public void hide();

    public void init();

    /**
     * Here confirmHold comes before multiline, the reverse of the parameter order in
     * EditTextWidget.show.
     */
    public void show(String title, int maxLength, boolean confirmHold, boolean multiline, String content, String confirmType);


    public static final class Companion {
        public static final Companion $$INSTANCE = new Companion();
        public static final String ACTION_DONE = "done";
        public static final String ACTION_GO = "go";
        public static final String ACTION_NEXT = "next";
        public static final String ACTION_SEARCH = "search";
        public static final String ACTION_SEND = "send";

        private Companion() {

        }
    }
}
