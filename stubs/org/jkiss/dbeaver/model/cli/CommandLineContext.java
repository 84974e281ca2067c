// Stand-in for the host platform, which no registry serves: only what this plug-in calls.
package org.jkiss.dbeaver.model.cli;

/**
 * What the command line handlers tell the host about the rest of the run.
 */
public class CommandLineContext {
    private CLIProcessResult.PostAction postAction;

    public CLIProcessResult.PostAction getPostAction() {
        return postAction;
    }

    public void setPostAction(CLIProcessResult.PostAction postAction) {
        this.postAction = postAction;
    }
}
