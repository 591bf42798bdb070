package uplay.SMSCenter;

/** Service to chat: a message could not be sent (valueChanged), or the account state changed. */
interface ISMSChatCallback {
    void valueChanged(int value);
    void adapterRefresh(boolean isActive, String smsLeft, String smsLeftSNG, String smsLeftFlash);
}
