/*
 * Shows a direct payment: the status fragment goes into the container at once, then the user and
 * the payment info load on an IO thread, and the result fills the summary list and the status text
 * on the main thread. The request parameters come from the starting intent under "arg_params" and
 * are passed on unchanged. The single Rx subscription is kept in a field so that onDestroy can
 * cancel a load still running.
 */
package com.privonor.android.sdk.directpayment;

import android.os.Bundle;
import android.widget.ListView;
import android.widget.TextView;

import com.privonor.android.sdk.BaseActivity;
import com.privonor.android.sdk.R;
import com.privonor.android.sdk.ServiceLocator;
import com.privonor.android.sdk.api.CachedDataSource;
import com.privonor.android.sdk.data.localization.Utils;
import com.privonor.android.sdk.data.model.payment.Payment;
import com.privonor.android.sdk.directpayment.status.DirectPaymentStatusFragment;

import java.util.HashMap;
import java.util.Map;

import rx.Observable;
import rx.Observer;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * Pays with the method picked on the payment methods screen and shows the payment's summary and
 * status.
 */
public class DirectPaymentActivity extends BaseActivity {

    /**
     * Set in onCreate, so onDestroy relies on onCreate having run before it.
     */
    private Subscription subscription;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.privonor_activity_direct_payment);
        showFragment(R.id.container, new DirectPaymentStatusFragment());

        // The extra must be a HashMap or this cast fails; the map is handed to getPaymentInfo as
        // it is.
        final HashMap<String, Object> params = (HashMap<String, Object>) getIntent().getSerializableExtra("arg_params");
        final CachedDataSource repository = ServiceLocator.getDataSource();
        // The labels come with the user, so the user is loaded before the payment is asked for.
        subscription = repository.getUser()
                .flatMap(new Func1<Utils, Observable<Payment>>() {
                    @Override
                    public Observable<Payment> call(Utils utils) {
                        return repository.getPaymentInfo(params);
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Payment>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        // A failed load is only logged; the screen keeps the status fragment with
                        // no summary and no status text.
                        e.printStackTrace();
                    }

                    @Override
                    public void onNext(Payment payment) {
                        showPayment(payment);
                    }
                });
    }

    private void showPayment(Payment payment) {
        // Labels come from the Utils singleton rather than from the payment; the status key is
        // built from the payment's status, e.g. status done looks up direct_payment_status_done,
        // and a missing key gives null, which leaves the text empty.
        Map<String, String> labels = Utils.getInstance().getTranslations();
        ListView summary = (ListView) findViewById(R.id.listView);
        summary.setAdapter(new SummaryAdapter(this, payment.getItems(), labels, payment.getVcImage()));
        ((TextView) findViewById(R.id.tvStatus)).setText(labels.get("direct_payment_status_" + payment.getStatus()));
    }

    @Override
    protected void onDestroy() {
        // Stops the pending load so onNext cannot reach the views of a destroyed screen.
        subscription.unsubscribe();
        super.onDestroy();
    }
}
