/*
 * Lets the user put a subscription on hold between two dates, stop it renewing, or cancel it, then
 * sends the chosen change and reports the result. newInstance packs which options are offered and
 * the active-until text into arguments, and onCreate reads them back. onCreateView shows only the
 * offered radio options with translated labels and seeds the two date fields. The button runs
 * submitSelected, which picks one of three requests by the checked option, and each answer is
 * handled on the main thread. On success the target fragment, which must be a
 * SubscriptionDetailsFragment, is refreshed or its activity is finished, and the dialog closes. On
 * an error response the dialog stays open and shows the message.
 */
package com.privonor.android.sdk.profile.managesubscriptions.subscriptiondetails;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.Snackbar;
import android.support.v4.app.DialogFragment;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.privonor.android.sdk.R;
import com.privonor.android.sdk.ServiceLocator;
import com.privonor.android.sdk.data.localization.Utils;
import com.privonor.android.sdk.data.model.ActionResponse;
import com.privonor.android.sdk.ui.SnackbarBuilder;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.Map;

import rx.Observer;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class HoldOrCancelDialog extends DialogFragment implements View.OnClickListener {

    /**
     * Tag for the Log.d output of each response.
     */
    private static final String TAG = "HoldOrCancelDialog";
    private static final String ARG_ACTIVE_UNTIL = "arg_active_until";
    private static final String ARG_IS_HOLD = "arg_is_hold";
    private static final String ARG_IS_CANCEL_AT_RENEW = "arg_is_cancel_at_renew";
    private static final String ARG_IS_CANCEL = "arg_is_cancel";

    /**
     * Replaces {{date}} in the non-renewing success message.
     */
    private String activeUntil;
    /**
     * Each flag shows or hides one radio option together with its description; false hides both.
     */
    private boolean isHold;
    private boolean isCancelAtRenew;
    private boolean isCancel;

    /**
     * Read at submit time to pick which request is sent.
     */
    private RadioGroup radioGroup;
    private TextView fromView;
    private TextView toView;
    /**
     * The hold, non-renewing or cancel request in flight; dropped when the view goes.
     */
    private Subscription subscription;

    /**
     * A public no-argument constructor is needed for the framework to recreate the dialog, so all
     * state goes through arguments instead.
     */
    public HoldOrCancelDialog() {
    }

    static HoldOrCancelDialog newInstance(
            String activeUntil, boolean isHold, boolean isCancelAtRenew, boolean isCancel
    ) {
        HoldOrCancelDialog dialog = new HoldOrCancelDialog();
        Bundle args = new Bundle();
        args.putString(ARG_ACTIVE_UNTIL, activeUntil);
        args.putBoolean(ARG_IS_HOLD, isHold);
        args.putBoolean(ARG_IS_CANCEL_AT_RENEW, isCancelAtRenew);
        args.putBoolean(ARG_IS_CANCEL, isCancel);
        // Arguments are kept across recreation, so the offered options survive a configuration
        // change.
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Requires construction through newInstance, which is where the arguments are set.
        this.activeUntil = getArguments().getString(ARG_ACTIVE_UNTIL);
        this.isHold = getArguments().getBoolean(ARG_IS_HOLD);
        this.isCancelAtRenew = getArguments().getBoolean(ARG_IS_CANCEL_AT_RENEW);
        this.isCancel = getArguments().getBoolean(ARG_IS_CANCEL);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // Drops the dialog's title bar. requestFeature must run before content is added, and
        // DialogFragment adds content only after this method.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.privonor_dialog_hold_or_cancel, container, false);

        radioGroup = (RadioGroup) view.findViewById(R.id.radioGroup);
        RadioButton rbHold = (RadioButton) view.findViewById(R.id.rbHold);
        RadioButton rbCancelAtRenew = (RadioButton) view.findViewById(R.id.rbCancelAtRenew);
        RadioButton rbCancel = (RadioButton) view.findViewById(R.id.rbCancel);
        TextView tvTitle = (TextView) view.findViewById(R.id.tvTitle);
        TextView tvHold = (TextView) view.findViewById(R.id.tvHold);
        fromView = (TextView) view.findViewById(R.id.tvHoldFrom);
        toView = (TextView) view.findViewById(R.id.tvHoldTo);
        TextView tvCancelAtRenew = (TextView) view.findViewById(R.id.tvCancelAtRenew);
        TextView tvCancel = (TextView) view.findViewById(R.id.tvCancel);
        Button btnAction = (Button) view.findViewById(R.id.btnAction);

        // A key missing from the map gives null, which setText shows as empty text.
        Map<String, String> traslations = Utils.getInstance().getTranslations();

        tvTitle.setText(traslations.get("user_hold_subscription_title"));
        // The description line follows its radio option, so both are shown or gone together.
        if (isHold) {
            rbHold.setText(traslations.get("hold_subscription_date_label"));
            tvHold.setText(traslations.get("hold_subscription_date_label_description"));
            rbHold.setVisibility(View.VISIBLE);
            tvHold.setVisibility(View.VISIBLE);
        } else {
            rbHold.setVisibility(View.GONE);
            tvHold.setVisibility(View.GONE);
        }
        if (isCancelAtRenew) {
            rbCancelAtRenew.setText(traslations.get("hold_subscription_dont_renew_label"));
            tvCancelAtRenew.setText(traslations.get("hold_subscription_dont_renew_label_description"));
            rbCancelAtRenew.setVisibility(View.VISIBLE);
            tvCancelAtRenew.setVisibility(View.VISIBLE);
        } else {
            rbCancelAtRenew.setVisibility(View.GONE);
            tvCancelAtRenew.setVisibility(View.GONE);
        }
        if (isCancel) {
            rbCancel.setText(traslations.get("hold_subscription_cancel_label"));
            tvCancel.setText(traslations.get("hold_subscription_cancel_label_description"));
            rbCancel.setVisibility(View.VISIBLE);
            tvCancel.setVisibility(View.VISIBLE);
        } else {
            rbCancel.setVisibility(View.GONE);
            tvCancel.setVisibility(View.GONE);
        }
        btnAction.setText(traslations.get("hold_subscription_confirm"));
        btnAction.setOnClickListener(this);

        // Seeds the hold range as MM/dd/yyyy. The from date is tomorrow, and because the second
        // add stacks on the first, the to date is nine days from today.
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DAY_OF_MONTH, 1);
        updateDateView(calendar, fromView);
        calendar.add(Calendar.DAY_OF_MONTH, 8);
        updateDateView(calendar, toView);
        // Both date fields open a picker through onClick.
        fromView.setOnClickListener(this);
        toView.setOnClickListener(this);

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // A dismissed dialog has no activity, view or dialog left for the answer to reach.
        if (subscription != null) subscription.unsubscribe();
    }

    private void showDatePicker(final TextView view) {
        // The picker opens on today's date, not on the date already shown in the field.
        final Calendar calendar = Calendar.getInstance();
        DatePickerDialog.OnDateSetListener listener = new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker datePicker, int year, int month, int dayOfMonth) {
                // Only the year, month and day are replaced, so the time of day stays as it was
                // when the picker opened.
                calendar.set(Calendar.YEAR, year);
                // Months are 0-based, the same as the picker's month.
                calendar.set(Calendar.MONTH, month);
                calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);

                updateDateView(calendar, view);
            }
        };
        DatePickerDialog datePickerDialog =
                new DatePickerDialog(getActivity(), listener, calendar.get(Calendar.YEAR),
                        calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));

        // Does not block; the field changes only when the user confirms a date.
        datePickerDialog.show();
    }

    /**
     * Locale.US keeps the digits and slashes fixed whatever the device locale is, and submitHold
     * relies on that when it splits the text.
     */
    private void updateDateView(Calendar calendar, TextView view) {
        String format = "MM/dd/yyyy";
        SimpleDateFormat sdf = new SimpleDateFormat(format, Locale.US);
        String formattedDate = sdf.format(calendar.getTime());
        view.setText(formattedDate);
    }

    private void submitHold() {
        // Both fields only ever get their text from updateDateView, so each splits into month, day
        // and year.
        final String from = fromView.getText().toString();
        final String to = toView.getText().toString();
        String[] splitted = from.split("/");
        // Reorders MM/dd/yyyy into yyyy-MM-dd for the request and keeps the zero padding.
        String fromDate = String.format("%s-%s-%s", splitted[2], splitted[0], splitted[1]);
        splitted = to.split("/");
        String toDate = String.format("%s-%s-%s", splitted[2], splitted[0], splitted[1]);

        // "freeze" is the status sent for a hold, and the converted range goes with it.
        subscription = ServiceLocator.getDataSource().changeSubscriptionStatus(fromDate, toDate, "freeze")
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<ActionResponse>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        // A failed call is only printed; the dialog stays open and no message is
                        // shown.
                        e.printStackTrace();
                    }

                    // Each emitted response is handled on the main thread, where the views can be
                    // touched.
                    @Override
                    public void onNext(ActionResponse response) {
                        handleResponse(response);
                    }

                    void handleResponse(ActionResponse response) {
                        Log.d(TAG, response.toString());
                        // Treated as success only when neither an error nor an error description
                        // is present.
                        if (response.getError() == null && response.getErrorDescription() == null) {
                            Map<String, String> translations = Utils.getInstance().getTranslations();
                            String successMessage = translations.get("user_subscription_message_hold");
                            // The raw field texts, still in MM/dd/yyyy, fill the message rather
                            // than the reformatted request dates.
                            successMessage = successMessage.replace("{{date_from}}", from);
                            successMessage = successMessage.replace("{{date_to}}", to);

                            // The success snackbar goes on the target fragment's view, which
                            // remains after this dialog is dismissed. The cast requires the target
                            // to be a SubscriptionDetailsFragment.
                            SnackbarBuilder snackbarBuilder = new SnackbarBuilder(((SubscriptionDetailsFragment)
                                    getTargetFragment()).getView());
                            // LENGTH_INDEFINITE keeps the message up until it is dismissed or
                            // replaced.
                            snackbarBuilder.setText(successMessage)
                                    .setDuration(Snackbar.LENGTH_INDEFINITE)
                                    .setGravity(Gravity.TOP)
                                    .setTextColor(Color.WHITE)
                                    .setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.privonor_purple_m))
                                    .build()
                                    .show();
                            ((SubscriptionDetailsFragment) getTargetFragment()).refresh();
                            // The dialog closes only on success, so an error response leaves the
                            // choices in place for another try.
                            getDialog().dismiss();
                        } else {
                            // Errors show on the dialog's own view, with the response's message
                            // and the error colour.
                            SnackbarBuilder snackbarBuilder = new SnackbarBuilder(getView());
                            snackbarBuilder.setText(response.getMessage())
                                    .setDuration(Snackbar.LENGTH_INDEFINITE)
                                    .setGravity(Gravity.TOP)
                                    .setTextColor(Color.WHITE)
                                    .setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.privonor_error))
                                    .build()
                                    .show();
                        }
                    }
                });
    }

    /**
     * Follows the same flow as submitHold but sends the status "non_renewing"; only the success
     * message differs.
     */
    private void submitNonRenewing() {
        subscription = ServiceLocator.getDataSource().changeSubscriptionStatus("", "", "non_renewing")
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<ActionResponse>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                    }

                    @Override
                    public void onNext(ActionResponse response) {
                        handleResponse(response);
                    }

                    void handleResponse(ActionResponse response) {
                        Log.d(TAG, response.toString());
                        if (response.getError() == null && response.getErrorDescription() == null) {
                            Map<String, String> translations = Utils.getInstance().getTranslations();
                            String successMessage = translations.get("user_subscription_message_non_renewing");
                            // {{date}} becomes the active-until text taken from the arguments.
                            successMessage = successMessage.replace("{{date}}", activeUntil);

                            SnackbarBuilder snackbarBuilder = new SnackbarBuilder(((SubscriptionDetailsFragment)
                                    getTargetFragment()).getView());
                            snackbarBuilder.setText(successMessage)
                                    .setDuration(Snackbar.LENGTH_INDEFINITE)
                                    .setGravity(Gravity.TOP)
                                    .setTextColor(Color.WHITE)
                                    .setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.privonor_purple_m))
                                    .build()
                                    .show();
                            ((SubscriptionDetailsFragment) getTargetFragment()).refresh();
                            getDialog().dismiss();
                        } else {
                            SnackbarBuilder snackbarBuilder = new SnackbarBuilder(getView());
                            // The error text comes from the response's message, not from the
                            // translations.
                            snackbarBuilder.setText(response.getMessage())
                                    .setDuration(Snackbar.LENGTH_INDEFINITE)
                                    .setGravity(Gravity.TOP)
                                    .setTextColor(Color.WHITE)
                                    .setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.privonor_error))
                                    .build()
                                    .show();
                        }
                    }
                });
    }

    /**
     * Follows the same flow with the status "canceled", but success ends the whole details screen.
     */
    private void submitCancel() {
        subscription = ServiceLocator.getDataSource().changeSubscriptionStatus("", "", "canceled")
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<ActionResponse>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                    }

                    @Override
                    public void onNext(ActionResponse response) {
                        handleResponse(response);
                    }

                    void handleResponse(ActionResponse response) {
                        Log.d(TAG, response.toString());
                        if (response.getError() == null && response.getErrorDescription() == null) {
                            Map<String, String> translations = Utils.getInstance().getTranslations();
                            String successMessage = translations.get("user_subscription_message_canceled");
                            // Both name placeholders are removed, and the spaces left at the ends
                            // are trimmed.
                            successMessage = successMessage.replace("{{subscriptionName}}", "")
                                    .replace("{{projectName}}", "").trim();

                            // Kept in a local so that its activity can still be finished after the
                            // dialog is dismissed.
                            SubscriptionDetailsFragment fragment = ((SubscriptionDetailsFragment) getTargetFragment());
                            // Uses a toast rather than a snackbar, because the activity that would
                            // hold a snackbar is finished right after.
                            Toast.makeText(getContext(), successMessage, Toast.LENGTH_LONG).show();
                            getDialog().dismiss();
                            fragment.getActivity().finish();
                        } else {
                            SnackbarBuilder snackbarBuilder = new SnackbarBuilder(getView());
                            snackbarBuilder.setText(response.getMessage())
                                    .setDuration(Snackbar.LENGTH_INDEFINITE)
                                    .setGravity(Gravity.TOP)
                                    .setTextColor(Color.WHITE)
                                    .setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.privonor_error))
                                    .build()
                                    .show();
                        }
                    }
                });
    }

    private void submitSelected() {
        // Returns -1 when nothing is checked, which matches no branch, so the button then does
        // nothing.
        int checkedId = radioGroup.getCheckedRadioButtonId();
        if (checkedId == R.id.rbHold) {
            submitHold();
        } else if (checkedId == R.id.rbCancelAtRenew) {
            submitNonRenewing();
        } else if (checkedId == R.id.rbCancel) {
            submitCancel();
        }
    }

    @Override
    public void onClick(View view) {
        // Only the button and the two date fields have this listener, so any other view reaching
        // here is a date TextView.
        if (view.getId() == R.id.btnAction) {
            submitSelected();
        } else {
            showDatePicker((TextView) view);
        }
    }
}
