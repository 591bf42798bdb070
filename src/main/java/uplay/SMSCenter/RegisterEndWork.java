/*
 * Adapts RegisterEnd to ProgressThread, handing the stored params (the code at index 0) to
 * doInBackground on the worker.
 */
package uplay.SMSCenter;

class RegisterEndWork implements ProgressThreadMainProc {
    final SMSClient.RegisterEnd owner;
    private final String[] params;

    RegisterEndWork(SMSClient.RegisterEnd owner, String[] params) {
        this.owner = owner;
        this.params = params;
    }

    @Override
    public boolean work() {
        owner.doInBackground(params);
        return false;
    }
}
