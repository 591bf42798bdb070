package uplay.SMSCenter.Service;

import uplay.SMSCenter.ISMSChatCallback;
import uplay.SMSCenter.ISMSClientCallback;

/** Binder API of SMSService: sending, the MMS monitor, callbacks and recipient look-ups. */
interface ISMSService {
    void SetNotifyStep(int to);
    void StartMonitor(String mMessageUri, String id);
    void Send(String Message, String phoneNo, int send_mode, boolean isFlash);
    void registerCallback(ISMSChatCallback cb);
    void unregisterCallback(ISMSChatCallback cb);
    String getRecipientName(String param);
    String recipientIdToIdentifier(String param);
    String getFirstAddress(String param);
    List<String> getIDs(String param);
    String addressTorecipientId(String param);
    long recipientIdToContactID(String param);
    String recipientIdToPhone(String param);
    void registerClientCallback(ISMSClientCallback cb);
    void unregisterClientCallback(ISMSClientCallback cb);
    void InternetRequestInit();
}
