/*
 * Runs on the handler's thread once DownloadTarifAndroid has fetched the tariff list. On success
 * it turns the reply into three arrays and opens the Alina activity with them; on failure it shows
 * a toast. DownloadTarifAndroid.doInBackground posts it only after tarif_list is assigned, so run
 * always sees a filled reply.
 */
package uplay.SMSCenter;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.widget.Toast;

import uplay.SMSCenter.Alina.Alina;

class DownloadTarifAndroidResult implements Runnable {
    final SMSClient.DownloadTarifAndroid owner;

    DownloadTarifAndroidResult(SMSClient.DownloadTarifAndroid owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        // Reply keys are 1-based while the arrays are 0-based. With Count 2, description_1,
        // price_1, buyaccess_1 and productID_1 go to index 0, and the _2 keys go to index 1. Each
        // item reads "description (price)".
        if (owner.tarif_list.getValue("status").equals("OK")) {
            owner.count = Integer.parseInt(owner.tarif_list.getValue("Count"));
            String[] items = new String[owner.count];
            String[] buyaccsess = new String[owner.count];
            String[] product_id = new String[owner.count];
            for (int i = 0; i < owner.count; i++) {
                items[i] = owner.tarif_list.getValue("description_" + Integer.toString(i + 1)) + " (" + owner.tarif_list.getValue("price_" + Integer.toString(i + 1)) + ")";
                buyaccsess[i] = owner.tarif_list.getValue("buyaccess_" + Integer.toString(i + 1));
                product_id[i] = owner.tarif_list.getValue("productID_" + Integer.toString(i + 1));
            }

            // The three extras are parallel arrays, so index i in each describes the same tariff.
            Intent paymnet = new Intent(owner.context, Alina.class);
            paymnet.putExtra("items", items);
            paymnet.putExtra("buyaccsess", buyaccsess);
            paymnet.putExtra("product_id", product_id);
            try {
                owner.context.startActivity(paymnet);
            } catch (ActivityNotFoundException e) {
                e.printStackTrace();
            }
        } else if (owner.tarif_list.getValue("info").equals("Bad Auth") | owner.tarif_list.getValue("info").equals("Accaunt INACTIVE")) {
            Toast.makeText(owner.context, "Пожалуйста зарегистрируйтесь", Toast.LENGTH_SHORT).show();
        } else
            Toast.makeText(owner.context, "Ошибка! Попробуйте позже.", Toast.LENGTH_SHORT).show();
    }
}
