/*
 * Parses subscription JSON with Api.GSON and checks what the models derive from it: the status and
 * its label, whether the subscription renews, the offer kind of a plan, and the rows of the
 * details and payment sections. details appends fields to one fixed active monthly subscription,
 * while offer parses a bare plan and reads its offer type.
 */
package com.privonor.android.sdk.data.model;

import static org.junit.Assert.assertEquals;

import com.privonor.android.sdk.StandIn;
import com.privonor.android.sdk.data.api.Api;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/**
 * Subscription status, plan offer kinds, and the rows the details screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class SubscriptionRulesTest {

    /**
     * An active monthly subscription charged 5 EUR with a next charge date; every details call
     * starts from it.
     */
    private static final String BASE = "\"name\": \"VIP\", \"status\": \"active\", \"period\": {\"count\": 1, \"unit\": \"month\"},"
            + " \"date_next_charge\": \"2030-06-01T12:00:00+0000\", \"charge\": {\"amount\": 5, \"currency\": \"EUR\"}";

    @Before
    public void setUp() throws Exception {
        // the labels come with the user
        StandIn.start();
    }

    private static SubscriptionDetails details(String more) {
        // The extra text starts with a comma and may repeat a base key such as status; the status
        // cases show that the later value is the one read.
        return Api.GSON.fromJson("{" + BASE + more + "}", SubscriptionDetails.class);
    }

    private static OfferType offer(String json) {
        return Api.GSON.fromJson(json, SubscriptionOffer.class).getOfferType();
    }

    @Test
    public void statusMapsTheServersWordsAndOnlyNonRenewingStopsRenewal() {
        // Each case gives the server's word, the expected enum name and the expected label; an
        // unmapped word such as canceled gives UNKNOWN for both.
        String[][] cases = {{"active", "ACTIVE", "Active"}, {"non_renewing", "NON_RENEWING", "Not renewing"},
                {"freeze", "FREEZE", "On hold"}, {"canceled", "UNKNOWN", "UNKNOWN"}};
        for (String[] c : cases) {
            SubscriptionDetails sub = details(", \"status\": \"" + c[0] + "\"");
            assertEquals(c[1], sub.getStatus().name());
            assertEquals(c[2], sub.getStatusName());
            // Only non_renewing turns renewal off; freeze and an unknown word still count as
            // renewing.
            assertEquals(!c[0].equals("non_renewing"), sub.isAutoRenewing());
        }
    }

    @Test
    public void specialTermsComeBeforeTheOfferKind() {
        // A plan at full price with no hold dates, left unclosed so that each case can add its own
        // fields.
        String plan = "{\"price\": 5, \"full_price\": 5, \"hold_dates\": []";
        // A lower price, a hold reason or any hold date each make the plan SPECIAL_OFFER whatever
        // offer_kind says; here a price of 4 against a full_price of 5 wins over best_deal.
        assertEquals(OfferType.SPECIAL_OFFER, offer("{\"price\": 4, \"full_price\": 5, \"hold_dates\": [], \"offer_kind\": \"best_deal\"}"));
        assertEquals(OfferType.SPECIAL_OFFER, offer(plan + ", \"hold_reason\": \"trial\"}"));
        assertEquals(OfferType.SPECIAL_OFFER, offer("{\"price\": 5, \"full_price\": 5, \"hold_dates\": [\"2030-01-01\"]}"));
        assertEquals(OfferType.BEST_DEAL, offer(plan + ", \"offer_kind\": \"best_deal\"}"));
        assertEquals(OfferType.RECOMMENDED, offer(plan + ", \"offer_kind\": \"recommended\"}"));
        // offer_kind must match exactly, case included, so Best_Deal falls to NONE, just as a
        // missing offer_kind does.
        assertEquals(OfferType.NONE, offer(plan + ", \"offer_kind\": \"Best_Deal\"}"));
        assertEquals(OfferType.NONE, offer(plan + "}"));
        // With no hold_dates key at all the plan still reads as BEST_DEAL, so a missing list
        // counts as having no dates.
        assertEquals(OfferType.BEST_DEAL, offer("{\"price\": 5, \"full_price\": 5, \"offer_kind\": \"best_deal\"}"));
    }

    @Test
    public void rowsGrowWithPlanChangeHoldAndOfferDates() {
        // The base alone gives four rows; the third is the period, built from count 1 and unit
        // month, and the fourth is the next charge date in month/day/year form.
        List<String[]> rows = details("").getDetailRows();
        assertEquals(4, rows.size());
        assertEquals("Period", rows.get(2)[0]);
        assertEquals("1 month", rows.get(2)[1]);
        assertEquals("06/01/2030", rows.get(3)[1]);

        // Each optional object adds one row after the base four, giving seven; a from/to pair is
        // shown as two dates joined by a dash.
        rows = details(", \"next_period_plan_change\": {\"plan_name\": \"VIP year\", \"plan_price\": \"2030-06-01T12:00:00+0000\"},"
                + " \"scheduled_hold_dates\": {\"from\": \"2030-02-01T12:00:00+0000\", \"to\": \"2030-02-09T12:00:00+0000\"},"
                + " \"offer_type\": {\"from\": \"2030-03-01T12:00:00+0000\", \"to\": \"2030-03-31T12:00:00+0000\"}").getDetailRows();
        assertEquals(7, rows.size());
        assertEquals("VIP year 06/01/2030", rows.get(4)[1]);
        assertEquals("02/01/2030 — 02/09/2030", rows.get(5)[1]);
        assertEquals("Hold", rows.get(6)[0]);
        assertEquals("03/01/2030 — 03/31/2030", rows.get(6)[1]);
    }

    @Test
    public void paymentRowsNameTheMethodOnlyWhenThereIsOne() {
        // Without payment_method there are two rows, and the first shows the charge with the euro
        // sign before the amount.
        List<String[]> without = details("").getPaymentRows();
        assertEquals(2, without.size());
        assertEquals("€5", without.get(0)[1]);

        // With a method present, a row joining payment_method and payment_visible_name with a
        // space comes first, making three rows.
        List<String[]> rows = details(", \"payment_method\": \"Card\", \"payment_visible_name\": \"**** 1\"").getPaymentRows();
        assertEquals(3, rows.size());
        assertEquals("Card **** 1", rows.get(0)[1]);
    }
}
