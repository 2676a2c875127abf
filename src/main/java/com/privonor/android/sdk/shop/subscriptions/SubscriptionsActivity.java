/*
 * Offers the plans a subscription can change to: the intent gives the subscription id and the
 * current plan's external id, all plans load on an IO thread, and every plan but the current one
 * is listed. The plans field and the shown titles are filled in the same order, so a tapped
 * position picks its plan from plans. A tap sends the plan change, and the screen closes when that
 * call completes.
 */
package com.privonor.android.sdk.shop.subscriptions;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.privonor.android.sdk.BaseActivity;
import com.privonor.android.sdk.R;
import com.privonor.android.sdk.ServiceLocator;
import com.privonor.android.sdk.data.localization.Utils;
import com.privonor.android.sdk.data.model.OfferType;
import com.privonor.android.sdk.data.model.bundle.SubscriptionPlan;
import com.privonor.android.sdk.data.model.response.RecurrentSubscription;

import java.util.ArrayList;
import java.util.List;

import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Lists the plans a subscription can change to; a tap changes the plan and closes the screen.
 */
public class SubscriptionsActivity extends BaseActivity {

    /**
     * Read from the arg_plan_id extra; it is 0 when the extra is absent.
     */
    private long subscriptionId;
    /**
     * Kept in the same order and size as the adapter's titles, so one position indexes both.
     */
    private final List<SubscriptionPlan> plans = new ArrayList<>();

    @Override
    public void setupTitle() {
        setTitle(Utils.getInstance().translate("user_subscription_change_plan"));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Inflated with no parent, since the list itself becomes the content view.
        final ListView listView = (ListView) getLayoutInflater().inflate(R.layout.privonor_list, null);
        setContentView(listView);

        subscriptionId = getIntent().getLongExtra("arg_plan_id", 0);
        final String currentPlan = getIntent().getStringExtra("arg_plan_ext_id");
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Taps can only arrive once the adapter is set, which happens after plans has been
                // filled.
                changePlan(plans.get(position));
            }
        });

        ServiceLocator.getDataSource().getPlans()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<List<SubscriptionPlan>>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                    }

                    @Override
                    public void onNext(List<SubscriptionPlan> list) {
                        List<String> titles = new ArrayList<>();
                        // getIdExternal is called on every plan, so each plan needs an external
                        // id; when currentPlan is null, equals is false and no plan is skipped.
                        for (SubscriptionPlan plan : list) {
                            // The plan the subscription is on is not offered again.
                            if (plan.getIdExternal().equals(currentPlan)) continue;
                            plans.add(plan);
                            // Example: a plan named Gold with formatted price 9.99 and period
                            // month reads "Gold 9.99 / month"; any offer type other than NONE is
                            // added after a space.
                            String title = String.format("%s %s / %s", plan.getName(), plan.getFormattedPrice(), plan.getPeriod());
                            titles.add(plan.getOfferType() == OfferType.NONE ? title : title + " " + plan.getOfferType());
                        }
                        listView.setAdapter(new ArrayAdapter<>(SubscriptionsActivity.this, android.R.layout.simple_list_item_1, titles));
                    }
                });
    }

    private void changePlan(SubscriptionPlan plan) {
        // The new plan is named by its external id, the same id compared with the current plan
        // above.
        ServiceLocator.getDataSource().changeSubscriptionPlan(subscriptionId, plan.getIdExternal())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<RecurrentSubscription>() {
                    @Override
                    public void onCompleted() {
                        // The details screen below reloads on resume and shows the new plan.
                        finish();
                    }

                    @Override
                    public void onError(Throwable e) {
                        // On failure the screen stays open and nothing is shown to the user.
                        e.printStackTrace();
                    }

                    @Override
                    public void onNext(RecurrentSubscription subscription) {

                    }
                });
    }
}
