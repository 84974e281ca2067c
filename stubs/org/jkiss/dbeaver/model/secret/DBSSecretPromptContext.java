// Stand-in for the host platform, which no registry serves: only what this plug-in calls.
package org.jkiss.dbeaver.model.secret;

/**
 * Secret prompts are disabled for the code that runs inside {@link #runWithoutPrompts}.
 */
public class DBSSecretPromptContext {
    private static final ThreadLocal<Boolean> PROMPT_DISABLED = ThreadLocal.withInitial(() -> false);

    public static boolean isPromptDisabled() {
        return PROMPT_DISABLED.get();
    }

    public static void runWithoutPrompts(Runnable runnable) {
        PROMPT_DISABLED.set(true);
        try {
            runnable.run();
        } finally {
            PROMPT_DISABLED.set(false);
        }
    }
}
