/*
 * Runs on the handler's thread after the phone number has been sent for registration. It reads the
 * shared InternetRequest.status and info left by that request.
 */
package uplay.SMSCenter;

import android.widget.Toast;

import uplay.SMSCenter.Preferences_A.Preferences;
import uplay.common.Dialogs;

class RegisterResult implements Runnable {
    final SMSClient.Register owner;

    RegisterResult(SMSClient.Register owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        if (InternetRequest.status.equals("ERROR")) {
            if (InternetRequest.info.equals("Device limit is reached")) {
                //Ошибка
                Dialogs.YesDialog(owner.context,
                        "Ошибка",
                        "На Вашем аккаунте уже зарегистрировано 2 устройства. Вам необходимо удалить одно из устройств, чтобы зарегистрировать новое.",
                        null, -1);
            } else Toast.makeText(owner.context, "Ошибка при регистрации номера", Toast.LENGTH_SHORT).show();
        } else {
            // On success the number is saved under "number", where the confirm-code dialog reads
            // it back.
            Preferences pref = new Preferences(owner.context);
            pref.setString("number", owner.phoneNo);
            Toast.makeText(owner.context, "Запрос отправлен", Toast.LENGTH_SHORT).show();
            // The state is forced to inactive so the status bar keeps prompting until the code
            // step succeeds.
            InternetRequest.status = "ERROR";
            InternetRequest.info = "Accaunt INACTIVE";
            InternetRequest.refreshStatusBars();
        }
    }
}
