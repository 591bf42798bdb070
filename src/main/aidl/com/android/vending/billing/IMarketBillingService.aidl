package com.android.vending.billing;

import android.os.Bundle;

/** The Market's in-app billing service, as the app calls it. */
interface IMarketBillingService {
    Bundle sendBillingRequest(in Bundle bundle);
}
