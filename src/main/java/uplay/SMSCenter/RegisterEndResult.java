/*
 * Runs on the handler's thread after the confirmation code has been sent. It reads the shared
 * static InternetRequest.status and info that the request left behind. Every error branch shows
 * its own message, then forces the shared state to ERROR with info "Accaunt INACTIVE" and
 * refreshes the status bars, so the UI keeps offering registration. Success stores the number and
 * re-initialises InternetRequest both here and in the bound service.
 */
package uplay.SMSCenter;

import android.os.RemoteException;
import android.widget.Toast;

import uplay.common.Dialogs;

class RegisterEndResult implements Runnable {
    final SMSClient.RegisterEnd owner;

    RegisterEndResult(SMSClient.RegisterEnd owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        if (InternetRequest.status.equals("ERROR")) {
            if (InternetRequest.info.equals("Bad Pwd")) {
                Toast.makeText(owner.context, "Не верный код подтверждения", Toast.LENGTH_SHORT).show();
                InternetRequest.status = "ERROR";
                InternetRequest.info = "Accaunt INACTIVE";
                InternetRequest.refreshStatusBars();
            } else if (InternetRequest.info.equals("Device limit is reached")) {
                // A null listener and id -1 make this a plain one-button notice.
                Dialogs.YesDialog(owner.context,
                        "Ошибка",
                        "На Вашем аккаунте уже зарегистрировано 2 устройства. Вам необходимо удалить одно из устройств, чтобы зарегистрировать новое.",
                        null, -1);
                InternetRequest.status = "ERROR";
                InternetRequest.info = "Accaunt INACTIVE";
                InternetRequest.refreshStatusBars();
            } else {
                Toast.makeText(owner.context, "Ошибка!", Toast.LENGTH_SHORT).show();
                InternetRequest.status = "ERROR";
                InternetRequest.info = "Accaunt INACTIVE";
                InternetRequest.refreshStatusBars();
            }
        } else {
            Toast.makeText(owner.context, "Номер подтвержден", Toast.LENGTH_SHORT).show();
            // The confirmed number goes under "phoneNumber". The "number" key written by
            // RegisterResult only carries the pending number between the two registration steps.
            SMSClient.pref.setString("phoneNumber", owner.phoneNo);
            InternetRequest.Init(owner.context);
            try {
                // smsService is the static binder set in SMSClient's service connection. A
                // RemoteException is only logged, so the local re-init still stands.
                SMSClient.smsService.InternetRequestInit();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }
}
