/*
 * Runs on the main thread as a SafeTask and moves the full-screen controller on through
 * onBackAction, but only if the controller's closed flag is still unset, so a close that happened
 * before the task ran takes precedence.
 */
package com.elvovia.ad;

/**
 * Moves a full-screen ad on when its video has ended, unless it was closed meanwhile.
 */
public final class AdvanceTask extends SafeTask {
    private final FullScreenAdActivityController controller;

    public AdvanceTask(FullScreenAdActivityController controller) {
        this.controller = controller;
    }

    @Override
    public void execute() {
        if (!controller.closed.get()) {
            controller.onBackAction();
        }
    }
}
