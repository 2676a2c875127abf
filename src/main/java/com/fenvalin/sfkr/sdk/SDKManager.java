/*
 * Acts as the bridge between the Unity game and the platform SDK wrappers. The game calls its
 * public methods, and results return through UnityPlayer.UnitySendMessage to the "SDK_Object" game
 * object. Init must run first, because it takes the current Unity activity and builds the
 * wrappers; most other methods dereference those fields. Login records the chosen platform in
 * loginType. The Google or Facebook flow then stores the account with SetUserInfo and calls
 * OnLoginSuccess, which tags the result with that platform's channel id.
 */
package com.fenvalin.sfkr.sdk;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.util.Log;

import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.firebase.iid.FirebaseInstanceId;
import com.fenvalin.sfkr.sdk.Downloader.ObbDownloaderSDK;
import com.unity3d.player.UnityPlayer;

import org.json.JSONException;
import org.json.JSONObject;

public class SDKManager extends UnityBaseSDK {

    private static final String TAG = "Unity";
    /**
     * Created on first use with no locking.
     */
    private static SDKManager _instance;

    private GoogleSDK _googleSDK;
    private FacebookSDK _facebookSDK;
    private ObbDownloaderSDK _obbDownloaderSDK;

    private PrivonorSDK _privonorMineSDK;
    private KochavaSDK _kochavaSDK;
    private AiHelpSDK _aiHelpSDK;

    /**
     * Maps a login platform to the channel id that the game receives in OnLoginSuccess.
     */
    private enum LoginChannel {
        Google_Sign("pf_android_googleplay_sshg10"),
        Goole_Pay("payload_googleplay"),
        Facebook_Sign("pf_android_facebook_sshg");
        private String channelId;
        private LoginChannel(String channelId) {
            this.channelId = channelId;
        }
    }

    private final String LOGINTYPE_GOOGLE = "google";
    private final String LOGINTYPE_FACEBOOK = "facebook";
    /**
     * Set by Login and read by Logout and OnLoginSuccess; while it is empty, OnLoginSuccess sends
     * nothing.
     */
    private String loginType = "";

    /**
     * Filled by SetUserInfo from whichever sign-in succeeded, and read when OnLoginSuccess builds
     * its message.
     */
    private String _idToken = "";
    private String _userName = "";
    private String _uid = "";
    private String mFacebookUrl = "https://www.facebook.com/";




    public static SDKManager getInstance() {
        if(_instance == null) {
            _instance = new SDKManager();
        }
        return _instance;
    }

    public SDKManager() {
        _notifyUrl = "";
    }


    //Implement the common method
    @Override
    public void Init() {
        Log.d(TAG, "SDKManager Init");

        super.Init();
        // The wrappers receive the activity that super.Init() has just taken from UnityPlayer, so
        // that call must come first.
        _googleSDK = new GoogleSDK(_activity);
        _facebookSDK = new FacebookSDK(_activity);
        _obbDownloaderSDK = new ObbDownloaderSDK(_activity);
        _obbDownloaderSDK.checkXAPKZipFiles_Export();

        _privonorMineSDK = new PrivonorSDK(_activity);
        _kochavaSDK = new KochavaSDK(_activity);
        _aiHelpSDK = new AiHelpSDK(_activity);

        // The _aiHelpSDK wrapper is built before this point because SetFirebaseToken drops the
        // token while that field is null; getToken can return null before a token exists, and
        // setUserId ignores null.
        String token = FirebaseInstanceId.getInstance().getToken();
        Log.d(TAG, "SDKManager Init token:" + token);
        SetFirebaseToken(token);
    }

    @Override
    public void Share(String title, String description, String url) {
        _facebookSDK.shareLink(title, description, url);
    }

    @Override
    public void Login(String platform) {
       // Stored before dispatch, so an unknown platform is remembered too, and a later
       // OnLoginSuccess then returns without sending anything.
       loginType = platform;
        Log.d(TAG, "SDKManager::Login loginType:|" + loginType +"|"+ "  |" +LOGINTYPE_FACEBOOK+ "|" + "  " + loginType.equals(LOGINTYPE_FACEBOOK));
        if(loginType.equals(LOGINTYPE_GOOGLE)) {
            _googleSDK.signIn();
        }
        else if(loginType.equals(LOGINTYPE_FACEBOOK)){
            _facebookSDK.login();
        }else {
            Log.d(TAG, "SDKManager::Login not have platform width:" + platform);
        }
    }

    @Override
    public void Logout() {
        if(loginType.equals(LOGINTYPE_GOOGLE)) {
        }
        else if(loginType.equals(LOGINTYPE_FACEBOOK)){
            _facebookSDK.logout();
        }
        // Whatever the platform, the game is told through OnLogout; only Facebook also ends its
        // SDK session.
        OnLogout();
    }

    public void InitMHelper(String publicKey, String productInfos){
        _googleSDK.initPublicKey(publicKey, productInfos);
    }

    @Override
    public void Pay(int productId, int num, int price, String notifyUrl, String roleName) {
        // Only productId and notifyUrl reach the purchase; num, price and roleName are ignored
        // here.

        _activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The purchase is started on the activity's UI thread, whatever thread Pay is
                // called on.
                _googleSDK.buyItem(productId, notifyUrl);
            }
        });

    }



    public void PrivonorPay(String shopParams){
        _privonorMineSDK.openShop(shopParams);
    }



    public void FaceBookLogout(){
        _facebookSDK.logout();
    }

    public void SetUserInfo(String googleIdToken, String uName, String userID){
        _idToken = googleIdToken;
        _userName = uName;
        _uid = userID;
    }

    @Override
    public void OnLoginSuccess() {
        Log.d(TAG, "SDKManager::OnLoginSuccess");
        String channelid = "";
        // An unknown or empty loginType returns early with no message. After Login("google"),
        // channelid, channeluid and channellabel all carry Google_Sign's id.
        if (loginType.equals(LOGINTYPE_GOOGLE)) {
            channelid = LoginChannel.Google_Sign.channelId;
        }else if (loginType.equals(LOGINTYPE_FACEBOOK)) {
            channelid = LoginChannel.Facebook_Sign.channelId;
        }
        else{
            return;
        }


        JSONObject jsonobj = new JSONObject();
        try {
            jsonobj.put("username", _userName);
            jsonobj.put("uid", _uid);
            jsonobj.put("channelid", channelid);
            jsonobj.put("productcode", "");
            jsonobj.put("token", _idToken);

            jsonobj.put("channeluid", channelid);
            jsonobj.put("customparams", "");
            jsonobj.put("channellabel", channelid);
            Log.d(TAG, "SDKManager OnLoginSuccess jsonobj");
            // username, uid and token come from the last SetUserInfo call; productcode and
            // customparams are always empty.
            UnityPlayer.UnitySendMessage(UNITY_OBJECT, "OnLoginSuccess", jsonobj.toString());
        } catch (JSONException e) {
            Log.d(TAG, "OnLoginSuccess logintype:" + loginType + "  error:" + e.getMessage());
        }
    }

    public void OnGoogleIabPurchaseFinished(String inAppData, String signature, String tag, String price)
    {
        JSONObject jsonobj = new JSONObject();
        try {
            jsonobj.put("purchaseData", inAppData);
            jsonobj.put("dataSignature", signature);
            jsonobj.put("payload", tag);
            Log.d(TAG, "OnGoogleIabPurchaseFinished");
            // Revenue goes to the _kochavaSDK and Facebook wrappers before the game is told. A
            // non-numeric price makes logPurchase throw NumberFormatException, which this catch
            // does not handle, so the message to the game is not sent.
            _kochavaSDK.trackRevenue(price);
            _facebookSDK.logPurchase(price);
            UnityPlayer.UnitySendMessage(UNITY_OBJECT, "OnGoogleIabPurchaseFinishdSuccess", jsonobj.toString());
        } catch (JSONException e) {
            Log.d(TAG, "OnGoogleIabPurchaseFinished error:" + e.getMessage());
        }
    }

    public void ConsumeGoogleGoogls(){
        _googleSDK.restartIab();
    }


    /**
     * The game receives the developer payload under "orderId" and the purchase token under
     * "payload", so these keys do not match their source parameters.
     */
    public void OnConsumeFinished(String token, String payload, String productId, String price){
        JSONObject jsonobj = new JSONObject();
        try {
            jsonobj.put("productid", productId);
            // The developer payload goes under "orderId" and the token under "payload".
            jsonobj.put("orderId", payload);
            jsonobj.put("price", price);
            jsonobj.put("payload", token);
            Log.d(TAG, "OnGoogleIabPurchaseFinished");

            UnityPlayer.UnitySendMessage(UNITY_OBJECT, "OnGoogleConsumeFinished", jsonobj.toString());
        } catch (JSONException e) {
            Log.d(TAG, "OnConsumeFinished error:" + e.getMessage());
        }
    }



    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // Results are dispatched by request code, and any other code is ignored.
        Log.d(TAG, "onActivityResult:" + requestCode + "," + resultCode) ;
        // 6666: Google sign-in request, 8888: Google purchase request
        if (requestCode == 6666) {
            GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(data);
            Log.d(TAG, "onActivityResult:GET_TOKEN:success:" + result.getStatus().isSuccess());
            if (result.isSuccess()) {
                // The ID token, display name and account id are stored before OnLoginSuccess,
                // which still needs loginType to be "google" to send the message.
                SetUserInfo(result.getSignInAccount().getIdToken(), result.getSignInAccount().getDisplayName(), result.getSignInAccount().getId());
                Log.d(TAG, "google sign success");
                OnLoginSuccess();
            } else {
                Log.d(TAG, "google sign failed:");
            }
        } else if (requestCode == 8888) {
            // Nothing is handled while iabHelper is null; otherwise the helper's boolean only
            // chooses which line is logged.
            if (_googleSDK.iabHelper == null) {
                return;
            }
            if (!_googleSDK.iabHelper.a(requestCode, resultCode, data)) {
                Log.d(TAG, "google pay is success");
            } else {
                Log.d(TAG, "google pay is failed");
            }
        } else if (requestCode == _facebookSDK.requestCode) {
            // This forwarding is what triggers the login and share callbacks registered in
            // FacebookSDK.
            _facebookSDK.callbackManager.onActivityResult(requestCode, resultCode, data);
        }
    }


    public void OnShareSuccess(){
        UnityPlayer.UnitySendMessage(UNITY_OBJECT, "OnShareSuccess", "Share success");
    }


    public void OnDestroy() {
        _googleSDK.disposeHelper();
    }

    public void onStart() {
        _obbDownloaderSDK.onStart();
    }
    public void onStop() {
        _obbDownloaderSDK.onStop();
    }

    public void setFlagsDownloadOverCellular_Export(){
        _obbDownloaderSDK.setFlagsDownloadOverCellular_Export();
    }

    public void openWifiSetting_Export() {
       _obbDownloaderSDK.openWifiSetting_Export();
    }


    public void setDownloadState_Export (boolean flags){
        _obbDownloaderSDK.setDownloadState_Export(flags);
    }

    public String getObbFilePath_Export() {
        return _obbDownloaderSDK.getObbFilePath_Export();
    }

    public void SetFirebaseToken(String token) {
        Log.d(TAG, "SetFirebaseToken   11111111111111:" + token);
        // The field is null until Init builds the wrapper, so tokens that arrive earlier are
        // dropped.
        if(_aiHelpSDK != null) {
            Log.d(TAG, "SetFirebaseToken   2222222222222:" + token);
            _aiHelpSDK.setUserId(token);
        }
    }

    public void SDKOpenService(String _httpurl, String _httpUser, String _customerid, String _lvl, String _vip) {
        _aiHelpSDK.reportPlayerInfo(_httpurl, _httpUser,_customerid, _lvl, _vip);
    }


    public void OnAiHelpDidReceiveNotification() {
        UnityPlayer.UnitySendMessage(UNITY_OBJECT, "OnAiHelpDidReceiveNotification", "");
    }

    public void SDKOpenUrl( String type, String url ){

        // Any other type does nothing; for "fb", url is treated as a page id and passed to
        // getFacebookPageURL.
        if( type.equals("app")){
            OpenURL(Uri.parse(url));
        }
        else if( type.equals("fb"))
        {
            OpenURL(Uri.parse(getFacebookPageURL(_activity, url)));
        }
    }

    @Override
    public void ReleaseResource() {

    }

    private void OpenURL(Uri uri){
        Intent localIntent = new Intent(Intent.ACTION_VIEW);
        localIntent.setData(uri);
        // startActivity throws ActivityNotFoundException when no app can view the URI.
        _activity.startActivity(localIntent);
    }

    public String getFacebookPageURL(Context context, String strOpenId) {
        PackageManager packageManager = context.getPackageManager();
        try {
            // The installed Facebook app's version code picks the link form. At 3002850 or above,
            // the web page URL is wrapped in a facewebmodal deep link; below that, the id is put
            // in a page deep link.
            int versionCode = packageManager.getPackageInfo("com.facebook.katana", 0).versionCode;
            if (versionCode >= 3002850) { //newer versions of fb app
                return "fb://facewebmodal/f?href=" + mFacebookUrl + strOpenId;
            } else { //older versions of fb app
                return "fb://page/" + strOpenId;
            }
        } catch (PackageManager.NameNotFoundException e) {
            // Without the Facebook app installed, the page's web URL is returned.
            return mFacebookUrl + strOpenId; //normal web url
        }
    }


}
