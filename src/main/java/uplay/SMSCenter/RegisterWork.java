/*
 * Adapts Register to ProgressThread: work sends the registration request and returns false.
 */
package uplay.SMSCenter;

class RegisterWork implements ProgressThreadMainProc {
    final SMSClient.Register owner;

    RegisterWork(SMSClient.Register owner) {
        this.owner = owner;
    }

    @Override
    public boolean work() {
        owner.doInBackground("");
        return false;
    }
}
