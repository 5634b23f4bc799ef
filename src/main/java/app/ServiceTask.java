/*
 * Starts or stops the ActivityController held in WebViewState: index 0 calls start and any other
 * index calls stop.
 */
package app;

public final class ServiceTask implements Runnable {
    public final int index;
    public final WebViewState state;

    public ServiceTask(WebViewState state, int index) {
        this.index = index;
        this.state = state;
    }

    @Override
    public final void run() {
        switch (this.index) {
            case 0:
                // The controller is created from WebViewState.activity on first use, so a stop
                // before any start still builds one before stopping it.
                if (this.state.controller == null) {
                    this.state.controller = new ActivityController(WebViewState.activity);
                }
                this.state.controller.start();
                return;
            default:
                if (this.state.controller == null) {
                    this.state.controller = new ActivityController(WebViewState.activity);
                }
                this.state.controller.stop();
                return;
        }
    }
}
