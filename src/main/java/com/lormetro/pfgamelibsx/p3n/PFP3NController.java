/*
 * Drives a modal web-view fragment for native game code and answers its device queries. The static
 * methods call into one shared instance. presentWebView and dismissWebView toggle
 * mWebViewPresented under a lock and post the show or dismiss to the main thread through a
 * host-supplied PFP3NFragmentController. loadHTMLAndBaseURL posts page content to the fragment,
 * which is built lazily. The host must call setContext, setDisplay and setFragmentController
 * first: without them, orientation returns an empty string, screen sizes return -1 and presenting
 * only logs an error. When the fragment reports a click, the link is fetched on a background task
 * and its body is turned into a market link.
 */
package com.lormetro.pfgamelibsx.p3n;

import android.content.Context;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;

import java.io.IOException;
import java.io.InputStream;
import java.util.Locale;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;

public class PFP3NController implements PFP3NFragment.P3NActionListener {

    /**
     * Created when the class loads; every static entry point routes through this one object, so
     * the flags and references below are shared by all callers.
     */
    private static final PFP3NController sInstance = new PFP3NController();
    private static final String LOG_TAG="PFP3NController";
    private static final String FRAGMENT_TAG="P3NFragment";
    /**
     * Diagonal in inches at or above which getDeviceModel reports "tablet".
     */
    private static final double MINIMUM_TABLET_SCREEN_SIZE=6.0;

    /**
     * Bound to the main looper, so runnables posted here run on the UI thread whichever thread
     * calls the static methods.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());
    private PFP3NFragment mFragment;
    private PFP3NFragmentController mFragmentController;
    /**
     * True from the moment a show is queued until a dismiss is queued; it keeps a second show or a
     * second dismiss from being posted.
     */
    private boolean mWebViewPresented;
    private Context mContext;
    private Display mDisplay;

    private PFP3NController() {
        mWebViewPresented=false;
        mFragmentController = null;
    }

    private PFP3NFragment getP3NFragment() {
        // Lazily create the fragment so it is not built together
        // with the PFP3NController instance.
        if( mFragment == null ) {
            // The controller registers itself as listener, so close and click links in the page
            // come back to onCloseRequested and onAppDetailRequested.
            mFragment = new PFP3NFragment();
            mFragment.setActionListener(this);
        }
        return mFragment;
    }

    public static PFP3NController getInstance() {
        return sInstance;
    }

    public void setContext(Context context) {
        mContext = context;
    }

	public void setFragmentController(PFP3NFragmentController controller) {
		mFragmentController = controller;
	}

    public void setDisplay(Display display) {
        mDisplay = display;
    }

    // C R E A T I N G   /   D E L E T I N G
    // F R A G M E N T
	private synchronized void showP3NFragment() {
        // The flag is set before the post, so a second call made before the runnable runs finds it
        // true and does nothing. With no fragment controller the flag stays false, so a later call
        // can try again.
        if( !mWebViewPresented ) {
            if( mFragmentController == null ) {
                Log.e(LOG_TAG, "Could not present P3N fragment because " + LOG_TAG + " is not properly initialized");
            } else {
                mWebViewPresented = true;
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        mFragmentController.showModalFragment(getP3NFragment(), FRAGMENT_TAG);
                    }
                });
            }
        }
    }

    private synchronized void removeP3NFragment() {
        if( mWebViewPresented ) {
            if( mFragmentController == null ) {
                Log.e(LOG_TAG, "Could not remove P3N fragment because " + LOG_TAG + " is in a bad state");
            } else {
                mWebViewPresented = false;
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Blanks the page first so the reused fragment does not show old content
                        // on its next present, then tells native code, then removes the fragment
                        // by the same tag it was shown with.
                        getP3NFragment().clearHTML();
                        NativeCommunicator.onP3NFragmentDismissed();
                        mFragmentController.dismissModalFragment(FRAGMENT_TAG);
                    }
                });
            }
        }
    }

    // P3N W E B V I E W
    private void loadInstanceHTMLAndBaseURL(final String HTML, final String baseUrl) {
        // Posted to the main thread; if the fragment has no view yet, it keeps the strings and
        // onCreateView loads them.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                getP3NFragment().loadHTMLAndBaseURL(HTML, baseUrl);
            }
        });
    }

    // P 3 N   V I A   C O C O S 2 D X
    private String getInstanceDeviceOrientation() {
        String orientationString = "";
        if( mContext == null ) {
            Log.e(LOG_TAG, "Could not determine the device orientation because the context is null");
        } else {
            // Portrait maps to "portrait"; landscape and any other value, such as undefined, map
            // to "landscape".
            switch( mContext.getResources().getConfiguration().orientation ) {
                case Configuration.ORIENTATION_PORTRAIT:
                    orientationString = "portrait";
                    break;
                case Configuration.ORIENTATION_LANDSCAPE:
                    orientationString = "landscape";
                    break;
                default:
                    orientationString = "landscape";
                    break;
            }
        }
        return orientationString;
    }
	private String getOSVersion()
	{
		return Build.VERSION.RELEASE;
	}
    private String getInstanceDeviceType() {
        // Example: 1080x1920 px at 480 dpi gives 2.25 by 4.0 inches, a diagonal of about 4.59, so
        // the result is "phone". 1600x2560 px at 320 dpi gives 5 by 8 inches, a diagonal of about
        // 9.43, so the result is "tablet".
        return screenSizeIsBiggerThan(MINIMUM_TABLET_SCREEN_SIZE) ? "tablet" : "phone";
    }

    private boolean screenSizeIsBiggerThan(double screen_size) {
        double w = getScreenWidth();
        double h = getScreenHeight();
        // With no display both sides are -1, giving a diagonal of about 1.41, so the device reads
        // as a phone.
        double diagonal = Math.sqrt(w*w + h*h);
        return diagonal >= screen_size;
    }

    private double getScreenWidth() {
        double width = -1;
        if( mDisplay == null ) {
            Log.e(LOG_TAG, "Could not determine screen width because the Display is null");
        } else {
            DisplayMetrics metrics = new DisplayMetrics();
            mDisplay.getMetrics(metrics);
            // Pixels divided by dots per inch gives inches; the cast keeps the division in
            // floating point.
            width = (double) metrics.widthPixels / metrics.densityDpi;
        }
        return width;
    }

    private double getScreenHeight() {
        double height = -1;
        if( mDisplay == null ) {
            Log.e(LOG_TAG, "Could not determine screen height because the Display is null");
        } else {
            DisplayMetrics metrics = new DisplayMetrics();
            mDisplay.getMetrics(metrics);
            height = (double) metrics.heightPixels / metrics.densityDpi;
        }
        return height;
    }

    private int getScreenWidthInPixels() {
        int width = -1;
        if( mDisplay == null ) {
            Log.e(LOG_TAG, "Could not determine screen width because the Display is null");
        } else {
            DisplayMetrics metrics = new DisplayMetrics();
            mDisplay.getMetrics(metrics);
            width = metrics.widthPixels;
        }
        return width;
    }

    private int getScreenHeightInPixels() {
        int height = -1;
        if( mDisplay == null ) {
            Log.e(LOG_TAG, "Could not determine screen height because the Display is null");
        } else {
            DisplayMetrics metrics = new DisplayMetrics();
            mDisplay.getMetrics(metrics);
            height = metrics.heightPixels;
        }
        return height;
    }

    private String getInstanceLanguageCode() {
        // Only the language part of the default locale, such as "en", with no country.
        return Locale.getDefault().getLanguage();
    }

    /*
     *******************************************************************************************************************
     *******************************************************************************************************************
     * S T A T I C
     * I T ' S  S T A T I C   S O   Y O U  C A N  C A L L  I T  F R O M  C  C + +  H E R E
     *******************************************************************************************************************
     *******************************************************************************************************************
     */

    public static interface PFP3NFragmentController {
        /**
         * Both methods are called on the main thread with FRAGMENT_TAG, so the tag given to
         * dismiss matches the one given to show.
         */
        public void showModalFragment(Fragment fragment, String tag);
        public void dismissModalFragment(String tag);
    }

    // W E B   V I E W   M E T H O D S
    public static void presentWebView() {
        PFP3NController.getInstance().showP3NFragment();
    }

    public static void dismissWebView() {
        PFP3NController.getInstance().removeP3NFragment();
    }

    public static void loadHTMLAndBaseURL(String html, String baseUrl) {
        PFP3NController.getInstance().loadInstanceHTMLAndBaseURL(html, baseUrl);
    }

    // fetch device orientation, known values: portrait || landscape
    public static String getDeviceOrientation() {
        return PFP3NController.getInstance().getInstanceDeviceOrientation();
    }

    public static String getDeviceOSVersion()
    {
    	return PFP3NController.getInstance().getOSVersion();
    }
    // fetch device model, known values: tablet || phone
    public static String getDeviceModel() {
        return PFP3NController.getInstance().getInstanceDeviceType();
    }

    public static int getDeviceWidth() {
        return PFP3NController.getInstance().getScreenWidthInPixels();
    }

    public static int getDeviceHeight() {
        return PFP3NController.getInstance().getScreenHeightInPixels();
    }

    public static String getLanguageCode() {
        return PFP3NController.getInstance().getInstanceLanguageCode();
    }

    // P 3 N   W E B   V I E W   A C T I O N S
    public void onCloseRequested() {
        // Reached when the page navigates to a link containing "close"; it takes the same path as
        // dismissWebView.
        removeP3NFragment();
    }

    /**
     * url is the clicked link passed in by PFP3NFragment. It is fetched in the
     * background, and the response body is turned into a Play Store link.
     */
    public void onAppDetailRequested(String url, String storeCode) {
        if( mContext == null ) {
            Log.e(LOG_TAG, "Tried to open app store with null context");
        } else {
            // A new task is built on every call, since an AsyncTask runs only once. The store code
            // is set before execute so that onPostExecute can read it.
            LongRunningGetIO lio = new LongRunningGetIO();
            lio.mStoreCode = storeCode;
            lio.execute(url);
        }
    }

    private class LongRunningGetIO extends AsyncTask<String, Void, String>
    {
        public String mStoreCode;
        /**
         * Reads the body in 4096-byte chunks until read returns no more bytes, decoding each chunk
         * with the platform default charset.
         */
        protected String getASCIIContentFromEntity(HttpEntity entity)
                throws IllegalStateException, IOException
        {
            InputStream in = entity.getContent();
            StringBuffer out = new StringBuffer();
            int n = 1;
            while (n>0) {
                byte[] b = new byte[4096];
                n =  in.read(b);
                if(n>0) out.append(new String(b, 0, n));
            }
            in.close();
            return out.toString();
        }

        @Override
        protected String doInBackground(String... urls)
        {
            // Runs on a worker thread, and only the first URL is fetched.
            HttpClient httpClient = new DefaultHttpClient();
            HttpContext localContext = new BasicHttpContext();
            HttpGet httpGet = new HttpGet(urls[0]);
            String text = "";
            try {
                HttpResponse response = httpClient.execute(httpGet, localContext);
                HttpEntity entity = response.getEntity();
                text = getASCIIContentFromEntity(entity);
            } catch (Exception e) {
                // On any failure, null is handed to onPostExecute, which then opens no store link.
                text = null;

            } finally {
                // Closes the connection, also when the read above threw.
                httpClient.getConnectionManager().shutdown();
            }
            return text;
        }
        protected void onPostExecute(String storeUrl)
        {
            Log.d(LOG_TAG, "app store tag: " + storeUrl);
            if (storeUrl != null && mStoreCode.equalsIgnoreCase("play"))
            {
                String app_id = storeUrl.replace("https://play.google.com/store/apps/details?id=", "");
                Log.d(LOG_TAG, "App ID is: " + app_id);
                String marketID = "market://details?id=" + app_id;
                NativeCommunicator.openURL(marketID);
            }
            else if(mStoreCode.equalsIgnoreCase("amazon"))
            {
            }
        }
    }
}
