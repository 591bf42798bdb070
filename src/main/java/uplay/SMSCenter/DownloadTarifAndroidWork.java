/*
 * Adapts DownloadTarifAndroid to ProgressThread: work runs the tariff fetch and returns false.
 */
package uplay.SMSCenter;

class DownloadTarifAndroidWork implements ProgressThreadMainProc {
    final SMSClient.DownloadTarifAndroid owner;

    DownloadTarifAndroidWork(SMSClient.DownloadTarifAndroid owner) {
        this.owner = owner;
    }

    @Override
    public boolean work() {
        owner.doInBackground("");
        return false;
    }
}
