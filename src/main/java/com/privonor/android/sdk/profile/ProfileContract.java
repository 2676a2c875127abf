/*
 * Pairs the profile presenter with its view, which receives the loaded profile data and the tab to
 * open first.
 */
package com.privonor.android.sdk.profile;

import com.privonor.android.sdk.BasePresenter;
import com.privonor.android.sdk.BaseView;
import com.privonor.android.sdk.data.localization.Utils;

interface ProfileContract {

    interface ProfilePresenter extends BasePresenter {
    }

    interface ProfileView extends BaseView<ProfilePresenter> {
        void onProfileLoaded(Utils utils, int startTab);
    }

}
