/*
 * Drives an Android purchase flow by chaining asynchronous API calls. The shop, payment-system and
 * checkout methods each build an RxJava Observable from PaymentApi, using the request parameters
 * kept by sdk.getTarget(), and subscribe a dedicated inner subscriber. Subscribers pass results to
 * the ResultListener and often start the next call: routeCheckout picks shop, payment system or
 * checkout from the initial checkout state, AuthSubscriber picks checkout or order info, and
 * StatusSubscriber resubmits for pending statuses. Network work runs on a new thread and results
 * arrive on the Android main thread. A step stack records navigation for back(), and close()
 * cancels only the most recent subscriber and stops further checkout requests.
 */
package com.privonor.android.sdk.callback;

import android.content.Context;
import android.os.Handler;
import android.util.Log;
import android.util.Pair;

import com.privonor.android.sdk.core.PaymentApi;
import com.privonor.android.sdk.core.RequestParams;
import com.privonor.android.sdk.core.model.ApiError;
import com.privonor.android.sdk.core.model.auth.AuthResult;
import com.privonor.android.sdk.core.model.checkout.InfoType;
import com.privonor.android.sdk.core.model.checkout.PaymentInfo;
import com.privonor.android.sdk.core.model.orders.CountryData;
import com.privonor.android.sdk.core.model.orders.OrderBundle;
import com.privonor.android.sdk.core.model.orders.OrderFields;
import com.privonor.android.sdk.core.model.orders.OrderInfo;
import com.privonor.android.sdk.core.model.orders.OrderSummary;
import com.privonor.android.sdk.core.model.payment.OperationResult;
import com.privonor.android.sdk.core.model.payment.PaymentState;
import com.privonor.android.sdk.core.model.payment.UserConsent;
import com.privonor.android.sdk.core.model.shop.ProductList;
import com.privonor.android.sdk.core.model.shop.ShopResult;
import com.privonor.android.sdk.core.model.shop.items.FavoriteState;
import com.privonor.android.sdk.core.model.shop.items.Item;
import com.privonor.android.sdk.core.model.shop.items.ItemList;
import com.privonor.android.sdk.core.model.shop.items.VirtualItems;
import com.privonor.android.sdk.core.model.utils.CheckoutState;

import retrofit2.Response;
import retrofit2.adapter.rxjava.HttpException;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Stack;

import org.json.JSONException;
import org.json.JSONObject;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func2;
import rx.functions.Func3;
import rx.schedulers.Schedulers;

/**
 * Track in the order execution step (Virtual items / Payment system / Checkout)
 * Initializes user callbacks with ResultListener
 */
public class PaymentController implements Callbacks {
    /**
     * Copied into PaymentApi.setEnabled each time loadShop runs, so a change via setEnabled takes
     * effect on the next shop load.
     */
    private boolean enabled = false;
    /**
     * Holds the request target whose params feed every PaymentApi call; methods write sections
     * into it with put and undo the latest write with rollback.
     */
    Holder sdk;
    /**
     * setCallbacks swaps a null listener for a no-op one, so subscribers can call it without null
     * checks once any constructor that sets callbacks, or start(), has run.
     */
    Callbacks.ResultListener callbacks;
    private Context context;
    /**
     * Navigation history used by back(); pushStep keeps one entry per step except CHECKOUT, which
     * can repeat.
     */
    private Stack<PaymentStep> stepStack;
    /**
     * Only the latest subscriber passed to subscribe() is kept, so earlier in-flight requests are
     * not reached by close().
     */
    private Subscriber subscription;

    /**
     * Set by routeCheckout from the checkout settings; submitPurchase reads its length from shop
     * steps, so the first loadShop result must have been routed before purchasing from the shop.
     */
    private PaymentStep[] steps;
    /**
     * Starts at UTILS, so onCountryChanged before any navigation reloads the whole shop.
     */
    private PaymentStep currentStep = PaymentStep.UTILS;
    /**
     * Last consent returned by purchase(); PaymentStateSubscriber attaches payment errors to it
     * before handing it back to the listener.
     */
    UserConsent consent;
    /**
     * Set only by close(); openCheckout is the only method that checks it.
     */
    private boolean closed = false;


    /**
     * Leaves context, sdk, stepStack and callbacks unset, so the flow methods need one of the
     * other constructors.
     */
    public PaymentController() {}

    /**
     * Does not set callbacks; start() fills them from the target's listener.
     */
    protected PaymentController(Context context, Holder sdk) {
        this.context = context;
        this.sdk = sdk;
        stepStack = new Stack<>();
    }

    public PaymentController(Context context, Holder sdk, Callbacks.ResultListener callbacks) {
        this(context, sdk);
        setCallbacks(callbacks);
    }

    /**
     * Entry point: takes the listener configured on the target, then begins with the shop load
     * that routes the rest of the flow.
     */
    public void start() {
        setCallbacks(sdk.getTarget().getResultListener());
        loadShop();
    }

    /**
     * Pushes the requested step first, so submitPurchase files the params under the section that
     * belongs to that step.
     */
    public void navigate(HashMap<String, Object> params, PaymentStep nextStep) {
        pushStep(nextStep);
        submitPurchase(params);
    }

    /**
     * Stores params in the section that matches the current step, then opens the next stage. For
     * example, from SHOP with steps {SHOP, PAYMENT, CHECKOUT} the params go to PURCHASE and the
     * payment system opens; with {SHOP, CHECKOUT} checkout opens directly.
     */
    public void submitPurchase(HashMap<String, Object> params) {
        PaymentStep nextStep = PaymentStep.CHECKOUT;

        switch (getCurrentStep()) {
            case CHECKOUT:
                sdk.getTarget().put(RequestParams.Section.XPS, params);
                nextStep = PaymentStep.CHECKOUT;
                break;
            case PAYMENT:
                sdk.getTarget().put(RequestParams.Section.PAYMENT_SYSTEM, params);
                nextStep = PaymentStep.CHECKOUT;
                break;
            case SHOP_P:
            case SHOP_VI:
            case SHOP_S:
            case SHOP:
            case UTILS:
                sdk.getTarget().put(RequestParams.Section.PURCHASE, params);
                // Three steps mean routeCheckout found neither a purchase nor a payment system
                // preset, so the payment system must still be chosen.
                nextStep = steps.length == 3 ? PaymentStep.PAYMENT : PaymentStep.CHECKOUT;
                break;
        }
        // nextStep is only ever PAYMENT or CHECKOUT here, so one of these two requests always
        // starts.
        switch (nextStep) {
            case PAYMENT:  openPaymentSystem(); break;
            case CHECKOUT: openCheckout(); break;
        }
    }

    /**
     * Pops the current step, restores the previous one and rolls back the target params once per
     * restored step. Earlier CHECKOUT entries are skipped by recursion: the stack [UTILS, SHOP_VI,
     * CHECKOUT, CHECKOUT] ends at SHOP_VI after two rollbacks. No request is issued, and popping
     * the last entry leaves currentStep unchanged.
     */
    public void back() {
        if (!stepStack.isEmpty()) {
            stepStack.pop();
            if (!stepStack.isEmpty()) {
                currentStep = stepStack.peek();
                sdk.getTarget().rollback();
                if (currentStep == PaymentStep.CHECKOUT) {
                    back();
                }
            }
        }
    }

    /**
     * Writes the country into the TOKEN section, then repeats the request for the current step so
     * its data reflects the new country. The load methods push their step again, which pushStep
     * ignores for steps already on the stack.
     */
    public void onCountryChanged(String country) {
        sdk.getTarget().put(RequestParams.Section.TOKEN, "country", country);
        switch (currentStep) {
            case UTILS:
            case SHOP: loadShop(); break;
            case SHOP_P: loadPhysicalProducts(); break;
            case SHOP_S: loadSubscriptions(); break;
            case SHOP_VI: loadVirtualItems(); break;
            case PAYMENT: openPaymentSystem(); break;
            case CHECKOUT: openCheckout(); break;
        }
    }

    /**
     * CHECKOUT is pushed every time, because each checkout response is a separate screen that
     * back() unwinds. Other steps are pushed only once, while currentStep always moves to the
     * requested step.
     */
    private void pushStep(PaymentStep nextStep) {
        if (!stepStack.contains(nextStep) || nextStep == PaymentStep.CHECKOUT) {
            stepStack.push(nextStep);
        }
        currentStep = nextStep;
    }

    private PaymentStep getCurrentStep() {
        return currentStep;
    }

    public void setEnabled(boolean isEnabled) {
        this.enabled = isEnabled;
    }


    /**
     * combineLatest emits only after both the checkout state and the country list have arrived,
     * and it emits again if either source emits later; each emission reaches PairSubscriber.
     */
    private void loadShop() {
        pushStep(PaymentStep.UTILS);
        PaymentApi.setEnabled(enabled);
        Observable<CheckoutState> state = PaymentApi.getCheckoutState(sdk.getTarget().getParams());
        Observable<CountryData> country = PaymentApi.getCountries(sdk.getTarget().getParams());
        Observable<Pair<CheckoutState, CountryData>> observable = Observable.combineLatest(state, country, new Func2<CheckoutState, CountryData, Pair<CheckoutState, CountryData>>() {
            @Override
            public Pair<CheckoutState, CountryData> call(CheckoutState checkoutState, CountryData checkoutCountry) {
                return new Pair<>(checkoutState, checkoutCountry);
            }
        });
        subscribe(createCheckoutSubscriber(), observable);
    }

    private Subscriber<Pair<CheckoutState, CountryData>> createCheckoutSubscriber() {
        return new PairSubscriber();
    }

    /**
     * Both flags set means checkout can open at once; only the purchase set means a payment system
     * must be chosen first; otherwise the shop is shown.
     */
    private void routeCheckout(CheckoutState result) {
        if (result.getSettings().isPurchaseSet() && result.getSettings().isPaymentSystemSet()) {
            openCheckout();
            steps = new PaymentStep[]{PaymentStep.CHECKOUT};
        } else if (result.getSettings().isPurchaseSet()) {
            openPaymentSystem();
            steps = new PaymentStep[]{PaymentStep.PAYMENT, PaymentStep.CHECKOUT};
        } else {
            // With several groups, the listener chooses one through onShopGroups; with a single
            // group its items are loaded directly.
            if (result.getGroups().size() > 1) {
                notifyMultipleItems(result);
            } else {
                // Type 0 loads virtual items, 1 subscriptions and 2 physical products; any other
                // type starts no request.
                switch (((CheckoutState.Group) result.getGroups().get(0)).getType()) {
                    case 0: loadVirtualItems(); break;
                    case 1: loadSubscriptions(); break;
                    case 2: loadPhysicalProducts(); break;
                }
            }
            // steps records the remaining stages, and submitPurchase uses its length to decide
            // whether PAYMENT comes before CHECKOUT.
            if (!result.getSettings().isPaymentSystemSet()) {
                steps = new PaymentStep[]{PaymentStep.SHOP, PaymentStep.PAYMENT, PaymentStep.CHECKOUT};
            } else {
                steps = new PaymentStep[]{PaymentStep.SHOP, PaymentStep.CHECKOUT};
            }
        }
    }

    /**
     * Sends the caller's map as-is, not the target params; the result is only logged.
     */
    public void setFavorite(Map<String, Object> params) {
        Observable<FavoriteState> observable = PaymentApi.setFavorite(params);
        subscribe(createFavoriteSubscriber(), observable);
    }

    private Subscriber<FavoriteState> createFavoriteSubscriber() {
        return new ErrorHandlingSubscriber<FavoriteState>() {
            @Override
            public void onCompleted() {}

            @Override
            public void onNext(FavoriteState favoriteState) {
                logFavorite(favoriteState);
            }

            public void logFavorite(FavoriteState favorite) {
                Log.d("XPaymentController", "setFavoriteSub onNext " + favorite.toString());
            }
        };
    }

    /**
     * Purchases and payment status both arrive through ItemsSubscriber as a flat list.
     */
    public void loadPurchases() {
        Observable<ItemList> observable = PaymentApi.getPurchases(sdk.getTarget().getParams());
        subscribe(createResultSubscriber(), observable);
    }

    public void loadPaymentStatus() {
        Observable<ItemList> observable = PaymentApi.getPaymentStatus(sdk.getTarget().getParams());
        subscribe(createResultSubscriber(), observable);
    }

    private Subscriber<ItemList> createResultSubscriber() {
        return new ItemsSubscriber();
    }

    /**
     * SHOP is pushed here so back() and onCountryChanged return to group selection.
     */
    private void notifyMultipleItems(CheckoutState result) {
        pushStep(PaymentStep.SHOP);
        callbacks.onShopGroups(result);
    }

    /**
     * The shop loaders each push their own step before the request, so onCountryChanged can reload
     * the same list.
     */
    public void loadVirtualItems() {
        pushStep(PaymentStep.SHOP_VI);
        Observable<VirtualItems> observable = PaymentApi.getVirtualItems(sdk.getTarget().getParams());
        subscribe(createVirtualItemSubscriber(), observable);
    }

    private Subscriber<VirtualItems> createVirtualItemSubscriber() {
        return new VirtualItemSubscriber();
    }

    public void loadPhysicalProducts() {
        pushStep(PaymentStep.SHOP_P);
        Observable<ProductList> observable = PaymentApi.getPhysicalProducts(sdk.getTarget().getParams());
        subscribe(createProductSubscriber(), observable);
    }

    private Subscriber<ProductList> createProductSubscriber() {
        return new ProductSubscriber();
    }

    public void loadSubscriptions() {
        pushStep(PaymentStep.SHOP_S);
        Observable<ShopResult> observable = PaymentApi.getSubscriptions(sdk.getTarget().getParams());
        subscribe(createSubscriptionSubscriber(), observable);
    }

    private Subscriber<ShopResult> createSubscriptionSubscriber() {
        return new SubscriptionSubscriber();
    }

    /**
     * The purchase params stay in the target for later calls; the response is a consent that
     * ConsentSubscriber either confirms automatically or hands to the listener.
     */
    public void purchase(HashMap<String, Object> params) {
        sdk.getTarget().put(RequestParams.Section.PURCHASE, params);
        Observable<UserConsent> observable = PaymentApi.purchase(sdk.getTarget().getParams());
        subscribe(createConsentSubscriber(), observable);
    }

    private Subscriber<UserConsent> createConsentSubscriber() {
        return new ConsentSubscriber();
    }

    /**
     * A null map keeps whatever PAYMENT_SYSTEM section is already stored; ConsentSubscriber relies
     * on this after adding dont_ask_again.
     */
    public void payWithPaymentSystem(HashMap<String, Object> params) {
        if (params != null) {
            sdk.getTarget().put(RequestParams.Section.PAYMENT_SYSTEM, params);
        }
        Observable<PaymentState> observable = PaymentApi.getPaymentState(sdk.getTarget().getParams());
        subscribe(createPaymentStateSubscriber(), observable);
    }

    private Subscriber<PaymentState> createPaymentStateSubscriber() {
        return new PaymentStateSubscriber();
    }

    /**
     * The operation id goes into the XPS section so the result request refers to the payment just
     * started.
     */
    private void pollOperation(long operationId) {
        sdk.getTarget().put(RequestParams.Section.XPS, "operation_id", operationId);
        Observable<OperationResult> observable = PaymentApi.getOperationResult(sdk.getTarget().getParams());
        subscribe(createPollResultSubscriber(), observable);
    }

    private Subscriber<OperationResult> createPollResultSubscriber() {
        return new ResultSubscriber();
    }

    public void loadOrderInfo() {
        Observable<OrderInfo> observable = PaymentApi.getOrderInfo(sdk.getTarget().getParams());
        subscribe(createOrderInfoSubscriber(), observable);
    }

    private Subscriber<OrderInfo> createOrderInfoSubscriber() {
        return new OrderInfoSubscriber();
    }

    /**
     * The three results are packed into an Object[] in the fixed order summary, fields, countries,
     * which CombinedSubscriber casts by index; reordering here breaks those casts.
     */
    public void loadPaymentData() {
        Observable<OrderSummary> orderObservable = PaymentApi.getOrderSummary(sdk.getTarget().getParams());
        Observable<OrderFields> fieldsObservable = PaymentApi.getOrderFields(sdk.getTarget().getParams());
        Observable<CountryData> countriesObservable = PaymentApi.getCountries(sdk.getTarget().getParams());
        Observable<Object> observable = Observable.combineLatest(orderObservable, fieldsObservable, countriesObservable, new Func3<OrderSummary, OrderFields, CountryData, Object>() {
            @Override
            public Object call(OrderSummary orderInfo, OrderFields fields, CountryData countries) {
                return new Object[]{orderInfo, fields, countries};
            }
        });
        subscribe(createCombinedSubscriber(), observable);
    }

    private Subscriber<Object> createCombinedSubscriber() {
        return new CombinedSubscriber();
    }

    /**
     * AuthSubscriber decides the next request: checkout when authorized, otherwise order info.
     */
    private void openPaymentSystem() {
        Observable<AuthResult> observable = PaymentApi.getAuth(sdk.getTarget().getParams());
        subscribe(createAuthSubscriber(), observable);
    }

    private Subscriber<AuthResult> createAuthSubscriber() {
        return new AuthSubscriber();
    }

    /**
     * Skipped once close() has run, so delayed status tasks and chained subscribers stop at this
     * call.
     */
    protected void openCheckout() {
        if (!closed) {
            Observable<PaymentInfo> observable = PaymentApi.getPaymentInfo(sdk.getTarget().getParams());
            subscribe(createStatusSubscriber(), observable);
        }
    }

    private Subscriber<PaymentInfo> createStatusSubscriber() {
        return new StatusSubscriber();
    }

    /**
     * Records the subscriber for close(), runs the request on a new thread and delivers callbacks
     * on the Android main thread, where the Handler in StatusSubscriber needs a looper.
     */
    private void subscribe(Subscriber subscriber, Observable observable) {
        this.subscription = subscriber;
        observable.subscribeOn(Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread()).subscribe(subscriber);
    }

    /**
     * Marks the controller closed and unsubscribes the most recent subscriber, which stops its
     * pending callbacks.
     */
    public void close() {
        closed = true;
        if (subscription != null) {
            subscription.unsubscribe();
        }
    }

    /**
     * A null listener becomes a no-op implementation, so results are dropped silently instead of
     * failing.
     */
    private void setCallbacks(ResultListener callbacks) {
        if (callbacks != null) {
            this.callbacks = callbacks;
        } else {
            this.callbacks = new ResultListener() {
                @Override
                public void onResult(Pair<CheckoutState, CountryData> result) {

                }

                @Override
                public void onResult(OrderInfo orderInfo) {

                }

                @Override
                public void onResult(OrderBundle bundle) {

                }

                @Override
                public void onResult(ApiError error) {

                }

                @Override
                public void onResult(ProductList result) {

                }

                @Override
                public void onResult(ShopResult result) {

                }

                @Override
                public void onResult(CheckoutState result) {

                }

                @Override
                public void onResult(OperationResult result) {

                }

                @Override
                public void onResult(UserConsent agreement) {

                }

                @Override
                public void onResult(PaymentInfo info) {

                }

                @Override
                public void onResult(ArrayList<Object> result) {

                }

                @Override
                public void onShopGroups(CheckoutState result) {

                }
            };
        }
    }

    /**
     * UTILS is the initial load, SHOP is group selection, the SHOP_ variants are item lists, then
     * PAYMENT and CHECKOUT.
     */
    public enum PaymentStep {
        UTILS,
        SHOP,
        SHOP_VI,
        SHOP_P,
        SHOP_S,
        PAYMENT,
        CHECKOUT
    }


    // Subscribers

    abstract class ErrorHandlingSubscriber<T> extends Subscriber<T> {
        @Override
        public void onCompleted() {}

        /**
         * For an HTTP error, the error body is read line by line and parsed as JSON into an
         * ApiError. If reading or parsing fails, the ApiError from the default constructor is
         * still delivered. Any other error becomes a fixed ApiError code, so the listener always
         * gets onResult(ApiError).
         */
        @Override
        public void onError(Throwable error) {
            if (error instanceof HttpException) {
                Response<?> response = ((HttpException) error).response();
                ApiError result = new ApiError();
                try (BufferedReader reader = new BufferedReader(new InputStreamReader(response.errorBody().byteStream()))) {
                    StringBuilder out = new StringBuilder();
                    // Every line, the last one included, gets the platform line separator; JSON
                    // parsing treats it as whitespace.
                    String newLine = System.getProperty("line.separator");
                    String line;
                    while ((line = reader.readLine()) != null) {
                        out.append(line);
                        out.append(newLine);
                    }
                    result.parse(new JSONObject(out.toString()));
                } catch (IOException | JSONException e) {
                    e.printStackTrace();
                }
                callbacks.onResult(result);
            } else {
                ApiError message = new ApiError("1000-0003", "Something is going wrong");
                callbacks.onResult(message);
            }
        }
    }

    /**
     * Passes the pair to the listener before routing, so the listener sees the checkout state and
     * countries before any shop or checkout result.
     */
    class PairSubscriber extends ErrorHandlingSubscriber<Pair<CheckoutState, CountryData>> {
        @Override
        public void onNext(Pair<CheckoutState, CountryData> pair) {
            handle(pair);
        }

        public void handle(Pair<CheckoutState, CountryData> result) {
            callbacks.onResult(result);
            routeCheckout(result.first);
        }
    }

    class StateSubscriber extends ErrorHandlingSubscriber<CheckoutState> {
        @Override
        public void onNext(CheckoutState checkoutState) {
            handle(checkoutState);
        }

        public void handle(CheckoutState result) {
            callbacks.onResult(result);
            routeCheckout(result);
        }
    }

    /**
     * Copies the items into an ArrayList<Object> to match the listener's list overload.
     */
    class ItemsSubscriber extends ErrorHandlingSubscriber<ItemList> {
        @Override
        public void onNext(ItemList result) {
            handle(result);
        }

        public void handle(ItemList result) {
            ArrayList<Object> list = new ArrayList<>();
            for (Item virtualItem: result.getItems()) {
                list.add(virtualItem);
            }
            callbacks.onResult(list);
        }
    }

    /**
     * Passes only the item collection of the response, not the wrapper.
     */
    class VirtualItemSubscriber extends ErrorHandlingSubscriber<VirtualItems> {
        @Override
        public void onNext(VirtualItems result) {
            handle(result);
        }

        public void handle(VirtualItems result) {
            callbacks.onResult(result.getItems());
        }
    }

    class ProductSubscriber extends ErrorHandlingSubscriber<ProductList> {
        @Override
        public void onNext(ProductList result) {
            handle(result);
        }

        public void handle(ProductList result) {
            callbacks.onResult(result);
        }
    }

    class SubscriptionSubscriber extends ErrorHandlingSubscriber<ShopResult> {
        @Override
        public void onNext(ShopResult result) {
            handle(result);
        }

        public void handle(ShopResult result) {
            callbacks.onResult(result);
        }
    }

    /**
     * A confirmed consent proceeds straight to payment with dont_ask_again set to 1; otherwise the
     * listener gets the consent to ask the user.
     */
    class ConsentSubscriber extends ErrorHandlingSubscriber<UserConsent> {
        @Override
        public void onNext(UserConsent result) {
            handle(result);
        }

        public void handle(UserConsent result) {
            consent = result;
            if (consent.isConfirmed()) {
                sdk.getTarget().put(RequestParams.Section.PAYMENT_SYSTEM, "dont_ask_again", 1);
                payWithPaymentSystem(null);
            } else {
                callbacks.onResult(result);
            }
        }
    }

    /**
     * On success, the payment's operation is polled for its result. On failure, the error is
     * attached to the stored consent and the consent is delivered again; if purchase() never
     * stored a consent, the failure is not reported.
     */
    class PaymentStateSubscriber extends ErrorHandlingSubscriber<PaymentState> {
        @Override
        public void onNext(PaymentState result) {
            handle(result);
        }

        public void handle(PaymentState result) {
            if (result.isSuccess()) {
                pollOperation(result.getOperationId());
            } else {
                if (consent != null) {
                    consent.setError(result.getError());
                    callbacks.onResult(consent);
                }
            }
        }
    }


    class ResultSubscriber extends ErrorHandlingSubscriber<OperationResult> {
        @Override
        public void onNext(OperationResult result) {
            handle(result);
        }

        public void handle(OperationResult result) {
            callbacks.onResult(result);
        }
    }

    /**
     * A ready order goes to the listener; otherwise the summary, fields and countries are loaded
     * so the order can be completed.
     */
    class OrderInfoSubscriber extends ErrorHandlingSubscriber<OrderInfo> {
        @Override
        public void onNext(OrderInfo result) {
            handle(result);
        }

        public void handle(OrderInfo orderInfo) {
            if (orderInfo.isReady()) {
                callbacks.onResult(orderInfo);
            } else {
                loadPaymentData();
            }
        }
    }

    /**
     * The bundle is delivered only for a non-null emission, but PAYMENT is pushed either way, so
     * later submits file params under PAYMENT_SYSTEM.
     */
    class CombinedSubscriber extends ErrorHandlingSubscriber<Object> {
        @Override
        public void onNext(Object result) {
            handle(result);
        }

        public void handle(Object result) {
            if (result != null) {
                Object[] combine = (Object[]) result;
                OrderBundle bundle = new OrderBundle();
                bundle.set((OrderSummary) combine[0]);
                bundle.set((OrderFields) combine[1]);
                bundle.set((CountryData) combine[2]);
                callbacks.onResult(bundle);
            }

            pushStep(PaymentStep.PAYMENT);
        }
    }

    /**
     * When authorized, a fixed pid is written into PAYMENT_SYSTEM before checkout opens; otherwise
     * order data is loaded for the user to fill in.
     */
    class AuthSubscriber extends ErrorHandlingSubscriber<AuthResult> {
        @Override
        public void onNext(AuthResult result) {
            handle(result);
        }

        public void handle(AuthResult result) {
            if (result.isAuthorized()) {
                HashMap<String, Object> params = new HashMap<>();
                params.put("pid", 2760);
                sdk.getTarget().put(RequestParams.Section.PAYMENT_SYSTEM, params);
                openCheckout();
            } else {
                loadOrderInfo();
            }
        }
    }


    /**
     * Each checkout response pushes CHECKOUT. Auto-submit forms are submitted immediately, and
     * since the step is CHECKOUT their params go to XPS before checkout opens again. STATUS
     * responses are delivered, and the "invoice" and "delivering" states schedule a repeat.
     */
    class StatusSubscriber extends ErrorHandlingSubscriber<PaymentInfo> {
        @Override
        public void onNext(PaymentInfo checkoutState) {
            handle(checkoutState);
        }

        public void handle(PaymentInfo result) {

            pushStep(PaymentStep.CHECKOUT);
            if (result.isAutoSubmit()) {
                submitPurchase(result.getForm().getParams());
            } else if (result.getType() == InfoType.STATUS) {
                callbacks.onResult(result);
                boolean isResult = "invoice".equals(result.getStatus().getState());
                isResult |= "delivering".equals(result.getStatus().getState());
                // repeat the status request after 5 seconds for "invoice" and "delivering" states
                if (isResult) {
                    // The no-argument Handler binds to the current thread's looper, which is the
                    // main thread because results are observed there; 5000 ms later the form
                    // params are submitted again.
                    Handler handler = new Handler();
                    HashMap<String, Object> params = result.getForm().getParams();
                    handler.postDelayed(new DelayedStatusTask(params), 5000);
                }
            } else {
                callbacks.onResult(result);
            }
        }
         /**
          * Runs submitPurchase at the moment it fires, so the section and next request depend on
          * the step current then; openCheckout still skips the request once the controller is
          * closed.
          */
         class DelayedStatusTask implements Runnable {
            final HashMap map;

            DelayedStatusTask(HashMap map) {
                this.map = map;
            }

            @Override
            public void run() {
                submitPurchase(map);
            }
        }
    }

}
