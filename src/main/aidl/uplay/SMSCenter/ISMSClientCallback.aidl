package uplay.SMSCenter;

/** Service to conversation list. */
interface ISMSClientCallback {
    void adapterRefresh();
}
