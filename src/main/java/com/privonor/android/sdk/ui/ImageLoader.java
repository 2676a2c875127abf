/*
 * Loads remote images into ImageViews through one shared instance and keeps decoded bitmaps in a
 * map keyed by URL. A cache hit sets the bitmap at once on the calling thread. A miss downloads
 * over HTTPS on a new thread with RxJava, decodes the stream and delivers the result on the
 * Android main thread, where it is cached and shown. Entries are only ever added to the map. The
 * class also holds an X509TrustManager that forwards every check to the platform default manager.
 */
package com.privonor.android.sdk.ui;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.HashMap;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class ImageLoader {

    /**
     * volatile so that the double-checked locking in getInstance publishes a fully constructed
     * object to other threads.
     */
    private static volatile ImageLoader instance;

    // Certificate checks are delegated to the platform's default trust store.
    final X509TrustManager trustManager = new X509TrustManager() {
        // Both checks fetch the default manager anew on every call, so a failure to obtain it
        // surfaces as a CertificateException from the check itself.
        @Override public void checkClientTrusted(
                X509Certificate[] chain,
                String authType) throws CertificateException {
            platformTrustManager().checkClientTrusted(chain, authType);
        }
        @Override public void checkServerTrusted(
                X509Certificate[] chain,
                String authType) throws CertificateException {
            platformTrustManager().checkServerTrusted(chain, authType);
        }
        @Override public X509Certificate[] getAcceptedIssuers() {
            return new X509Certificate[] {};
        }
    };

    /**
     * Initialising the factory with a null KeyStore selects the system's default trusted
     * certificates. The first X509TrustManager returned is used. A factory error or a missing X509
     * manager becomes a CertificateException, which fits the check methods' signatures.
     */
    private static X509TrustManager platformTrustManager() throws CertificateException {
        try {
            TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            factory.init((KeyStore) null);
            for (TrustManager manager : factory.getTrustManagers()) {
                if (manager instanceof X509TrustManager) {
                    return (X509TrustManager) manager;
                }
            }
        } catch (GeneralSecurityException e) {
            throw new CertificateException(e);
        }
        throw new CertificateException("No default X509TrustManager available");
    }

    /**
     * The unsynchronised read serves the common case without locking. The second read inside the
     * lock stops two threads that both saw null from each creating an instance.
     */
    public static ImageLoader getInstance() {
        ImageLoader localInstance = instance;
        if (localInstance == null) {
            synchronized (ImageLoader.class) {
                localInstance = instance;
                if (localInstance == null) {
                    instance = localInstance = new ImageLoader();
                }
            }
        }
        return localInstance;
    }

    /**
     * Keyed by the exact URL string. It is read on the thread that calls loadImage and written
     * only on the main thread.
     */
    private HashMap<String, Bitmap> bitmapCache = new HashMap<>();

    public void loadImage(ImageView imageView, String url){
        // A null URL or the literal "https:null" returns without touching the ImageView.
        if (url == null || "https:null".equals(url)) return;
        // A hit is applied synchronously, with no network work.
        if (bitmapCache.containsKey(url)){
            imageView.setImageBitmap(bitmapCache.get(url));
        } else {
            // subscribeOn starts a new thread for each download. observeOn moves onNext to the
            // main thread, so both the ImageView and the cache are updated only there.
            Observable
                    .create(new Observable.OnSubscribe<Bitmap>() {
                        @Override
                        public void call(Subscriber subscriber) {
                            emitBitmap(subscriber);
                        }

                        public void emitBitmap(Subscriber<? super Bitmap> subscriber) {
                            subscriber.onStart();
                            // try-with-resources closes the stream whether or not decoding
                            // succeeds; only an IOException is routed to onError.
                            try (InputStream in = info.guardianproject.netcipher.NetCipher.getHttpsURLConnection(url).getInputStream()) {
                                // decodeStream returns null for data it cannot decode; that null
                                // is still emitted but not cached.
                                Bitmap bitmap = BitmapFactory
                                        .decodeStream(in);
                                subscriber.onNext(bitmap);
                                subscriber.onCompleted();
                            } catch (IOException e) {
                                subscriber.onError(e);
                            }
                        }
                    })
                    .subscribeOn(Schedulers.newThread())
                    .cache()
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Subscriber<Bitmap>() {
                        @Override
                        public void onCompleted() {

                        }

                        @Override
                        public void onError(Throwable e) {
                            // A failed download is only printed; the ImageView keeps whatever it
                            // showed before.
                            e.printStackTrace();
                        }

                        @Override
                        public void onNext(Bitmap bitmap) {
                            showBitmap(bitmap);
                        }

                        public void showBitmap(Bitmap bitmap) {
                            // Cached on the main thread after observeOn, which is why the plain
                            // HashMap needs no locking; a failed decode is tried again next time.
                            if (bitmap != null) bitmapCache.put(url, bitmap);
                            // A null bitmap from a failed decode clears the ImageView.
                            imageView.setImageBitmap(bitmap);
                        }
                    });
        }
    }
}
