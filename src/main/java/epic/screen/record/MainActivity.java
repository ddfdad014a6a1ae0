/*
 * Home screen that sends taps on four tiles to the record, editor, settings and album screens,
 * showing an interstitial ad first when one is loaded. Each tap stores its destination in ad_code,
 * and the shared ad listener reads that field after the ad closes or fails to load, then starts
 * the matching screen. ads_const, read from the "pref_ads" preferences in onCreate, chooses
 * between a plain request and one carrying the "npa" extras, for both the interstitial and the
 * banner. The options menu offers consent, share, rate, contact and privacy actions, and share and
 * rate only run when isOnline reports a network.
 */
package epic.screen.record;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

public class MainActivity extends AppCompatActivity {

    /**
     * Preferences file "pref_ads", read once in onCreate to fill ads_const.
     */
    SharedPreferences spref;
    Context mContext;
    Toolbar toolbar;
    RelativeLayout rel_record, rel_editor;
    LinearLayout lin_setting, lin_album;
    TextView txt_record, txt_editor, txt_setting, txt_album;
    TextView txt_record1,txt_editor1;
    RelativeLayout layout;
    /**
     * Single interstitial reused for every tile tap and reloaded after each close.
     */
    InterstitialAd mInterstitialAd;
    /**
     * Zero selects a request without extras, and any other value adds the non-personalized bundle.
     * It is assigned only in onCreate, so a change saved elsewhere applies the next time this
     * activity is created.
     */
    int ads_const;

    /**
     * Destination picked by the last tile tap: 1 record, 2 editor, 3 settings, 4 album. The
     * initial 0 matches no branch in the listener, so nothing is opened for it.
     */
    int ad_code = 0;
    SharedPreferences mPrefs;

    /**
     * Builds a new Bundle on every call with "npa" set to "1", the AdMob adapter extra that asks
     * for non-personalized ads.
     */
    public Bundle getNonPersonalizedAdsBundle() {
        Bundle extras = new Bundle();
        extras.putString("npa", "1");

        return extras;
    }

    /**
     * Builds a request that matches the stored consent choice and loads it into the interstitial.
     */
    private void requestNewInterstitial()
    {
        // Runs once during setup and again after every close, so a fresh ad can be ready for the
        // next tap; a failed load is not retried here.
        if (ads_const == 0) {
            AdRequest adRequest = new AdRequest.Builder()
                    .addTestDevice("SEE_YOUR_LOGCAT_TO_GET_YOUR_DEVICE_ID")
                    .build();
            mInterstitialAd.loadAd(adRequest);
        } else {
            AdRequest adRequest = new AdRequest.Builder()
                    .addTestDevice("SEE_YOUR_LOGCAT_TO_GET_YOUR_DEVICE_ID")
                    .addNetworkExtrasBundle(AdMobAdapter.class, getNonPersonalizedAdsBundle()).build();
            mInterstitialAd.loadAd(adRequest);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // Title text is hidden and the up arrow is shown; pressing the arrow reaches the
        // android.R.id.home case, which finishes this activity.
        toolbar = (Toolbar) findViewById(R.id.toolBar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        mContext = MainActivity.this;

        spref = getSharedPreferences("pref_ads", MODE_PRIVATE);
        // A missing key gives 0, so the default request is used until another value is stored.
        ads_const = spref.getInt("ads_const", 0);

        // Container with id adView; the banner is created in code and added into it.
        layout = (RelativeLayout) findViewById(R.id.adView);
        // Created even when ads are off, so the click handlers always reach the isLoaded check.
        // With no load started, isLoaded stays false and each tap opens its screen directly.
        mInterstitialAd = new InterstitialAd(this);

        // All ad setup sits in one try block: an exception skips the rest of it, such as the
        // banner, while onCreate goes on to wire the views.
        if (Epic_const.isActive_adMob) {
            try {
                mInterstitialAd.setAdUnitId(Epic_const.INTRESTITIAL_AD_PUB_ID);

                // One listener serves all four tiles, choosing the destination from ad_code when
                // the callback runs rather than when it is registered.
                mInterstitialAd
                        .setAdListener(new AdListener() {
                            @Override
                            public void onAdClosed() {
                                // The next ad is requested before navigating, so a later tap can
                                // show it once it has loaded.
                                requestNewInterstitial();

                                // These branches repeat the tile handlers, including the "flag"
                                // extra of 1 for the editor, so the user lands on the same screen
                                // whether or not an ad was shown.
                                if (ad_code == 1) {
                                    Intent mIntent = new Intent(MainActivity.this, ScreenRecordActivity.class);
                                    mIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                    startActivity(mIntent);
                                }

                                if (ad_code == 2) {
                                    Intent mIntent = new Intent(MainActivity.this, VideoEditorMainActivity.class);
                                    mIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                    mIntent.putExtra("flag", 1);
                                    startActivity(mIntent);
                                }

                                if (ad_code == 3) {
                                    Intent mIntent = new Intent(MainActivity.this, SettingActivity.class);
                                    mIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                    startActivity(mIntent);
                                }

                                if (ad_code == 4) {
                                    Intent mIntent = new Intent(MainActivity.this, AlbumActivity.class);
                                    mIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                    startActivity(mIntent);
                                }
                            }

                            @Override
                            public void onAdFailedToLoad(int i) {
                                // Fires when a load fails and starts the screen chosen by ad_code
                                // in the same way as onAdClosed; with ad_code still 0 from the
                                // field initializer, nothing opens.
                                super.onAdFailedToLoad(i);

                                if (ad_code == 1) {
                                    Intent mIntent = new Intent(MainActivity.this, ScreenRecordActivity.class);
                                    mIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                    startActivity(mIntent);
                                }

                                if (ad_code == 2) {
                                    Intent mIntent = new Intent(MainActivity.this, VideoEditorMainActivity.class);
                                    mIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                    mIntent.putExtra("flag", 1);
                                    startActivity(mIntent);
                                }

                                if (ad_code == 3) {
                                    Intent mIntent = new Intent(MainActivity.this, SettingActivity.class);
                                    mIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                    startActivity(mIntent);
                                }

                                if (ad_code == 4) {
                                    Intent mIntent = new Intent(MainActivity.this, AlbumActivity.class);
                                    mIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                    startActivity(mIntent);
                                }
                            }
                        });
                // First interstitial load, made only after the listener is attached so that its
                // callbacks are received.
                requestNewInterstitial();

                // Banner request follows the same ads_const choice as the interstitial; unlike the
                // interstitial request, it names no test device.
                if (ads_const == 0) {
                    AdView adView = new AdView(this);
                    AdSize adSize = AdSize.SMART_BANNER;
                    adView.setAdSize(adSize);
                    adView.setAdUnitId(Epic_const.BANNER_AD_PUB_ID);
                    layout.addView(adView);

                    AdRequest adRequest = new AdRequest.Builder().build();
                    adView.loadAd(adRequest);
                } else {
                    AdView adView = new AdView(this);
                    AdSize adSize = AdSize.SMART_BANNER;
                    adView.setAdSize(adSize);
                    adView.setAdUnitId(Epic_const.BANNER_AD_PUB_ID);
                    layout.addView(adView);
                    AdRequest adRequest = new AdRequest.Builder().addNetworkExtrasBundle(AdMobAdapter.class, getNonPersonalizedAdsBundle()).build();
                    adView.loadAd(adRequest);
                }
            } catch (Exception e) {

            }
        }

        mPrefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());

        rel_record = (RelativeLayout) findViewById(R.id.rel_record);
        rel_editor = (RelativeLayout) findViewById(R.id.rel_editor);

        lin_setting = (LinearLayout) findViewById(R.id.lin_setting);
        lin_album = (LinearLayout) findViewById(R.id.lin_album);

        txt_record = (TextView) findViewById(R.id.txt_record);
        txt_editor = (TextView) findViewById(R.id.txt_editor);
        txt_setting = (TextView) findViewById(R.id.txt_setting);
        txt_album = (TextView) findViewById(R.id.txt_album);
        txt_record1 = (TextView) findViewById(R.id.txt_record1);
        txt_editor1 = (TextView) findViewById(R.id.txt_editor1);

        // The typeface is loaded from assets once and shared by all six labels.
        Typeface typFace = Typeface.createFromAsset(mContext.getAssets(), "verdana.ttf");
        txt_record.setTypeface(typFace);
        txt_editor.setTypeface(typFace);
        txt_setting.setTypeface(typFace);
        txt_album.setTypeface(typFace);
        txt_record1.setTypeface(typFace);
        txt_editor1.setTypeface(typFace);

        // Sets ad_code before showing, because navigation is deferred to the listener. Example:
        // with an ad loaded, a tap sets ad_code to 1, shows the ad, and onAdClosed later opens
        // ScreenRecordActivity; with none loaded, the screen opens at once.
        rel_record.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ad_code = 1;
                if (mInterstitialAd == null) {
                    Intent rec = new Intent(MainActivity.this, ScreenRecordActivity.class);
                    rec.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(rec);
                } else {
                    if (mInterstitialAd.isLoaded()) {

                        mInterstitialAd.show();

                    } else {
                        Intent rec = new Intent(MainActivity.this, ScreenRecordActivity.class);
                        rec.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(rec);
                    }
                }
            }
        });

        // Same pattern with ad_code 2; both direct paths and the listener pass "flag" = 1 to the
        // editor.
        rel_editor.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ad_code = 2;
                if (mInterstitialAd == null) {
                    Intent rec = new Intent(MainActivity.this, VideoEditorMainActivity.class);
                    rec.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    rec.putExtra("flag", 1);
                    startActivity(rec);
                } else {
                    if (mInterstitialAd.isLoaded()) {

                        mInterstitialAd.show();

                    } else {
                        Intent rec = new Intent(MainActivity.this, VideoEditorMainActivity.class);
                        rec.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        rec.putExtra("flag", 1);
                        startActivity(rec);
                    }
                }
            }
        });

        // Same pattern with ad_code 3 for the settings screen.
        lin_setting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ad_code = 3;
                if (mInterstitialAd == null) {
                    Intent rec = new Intent(MainActivity.this, SettingActivity.class);
                    rec.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(rec);
                } else {
                    if (mInterstitialAd.isLoaded()) {

                        mInterstitialAd.show();

                    } else {
                        Intent rec = new Intent(MainActivity.this, SettingActivity.class);
                        rec.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(rec);
                    }
                }
            }
        });

        // Same pattern with ad_code 4 for the album screen.
        lin_album.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ad_code = 4;
                if (mInterstitialAd == null) {
                    Intent rec = new Intent(MainActivity.this, AlbumActivity.class);
                    rec.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(rec);
                } else {
                    if (mInterstitialAd.isLoaded()) {

                        mInterstitialAd.show();

                    } else {
                        Intent rec = new Intent(MainActivity.this, AlbumActivity.class);
                        rec.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(rec);
                    }
                }
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Closes this activity after the default back handling has run.
        finish();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Handled items return true to consume the event, and unknown ids fall through to the
        // superclass.
        switch (item.getItemId()) {

            case R.id.change_consent:

                Intent consentIntent = new Intent(this, ChangeConsent_Activity.class);
                startActivity(consentIntent);

                return true;

            case R.id.share:
                // Shares a text line with a store link built from this app's package name; when
                // offline, a toast appears instead.
                if (isOnline()) {
                    Intent intent = new Intent(Intent.ACTION_SEND);
                    intent.setType("text/plain");
                    intent.putExtra(Intent.EXTRA_TEXT, "Hi! I'm using a great Screen Record application. Check it out:"
                            + "http://play.google.com/store/apps/details?id=" + mContext.getPackageName());
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(Intent.createChooser(intent, "Share with Friends"));
                } else {
                    Toast.makeText(getApplicationContext(), "No Internet Connection..", Toast.LENGTH_SHORT).show();
                }

                return true;

            case R.id.rate:
                // Opens the store page for this package in a new task when online; otherwise a
                // toast is shown.
                if (isOnline()) {
                    Intent rateIntent = new Intent(Intent.ACTION_VIEW,
                            Uri.parse("http://play.google.com/store/apps/details?id=" + mContext.getPackageName()));
                    rateIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    rateIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(rateIntent);
                } else {
                    Toast.makeText(getApplicationContext(), "No Internet Connection..", Toast.LENGTH_SHORT).show();
                }
                return true;

            case R.id.contact:
                Intent i = new Intent(Intent.ACTION_SEND);
                // The message/rfc822 type limits the chooser to mail apps; the subject and body
                // are left empty.
                i.setType("message/rfc822");
                i.putExtra(Intent.EXTRA_EMAIL, new String[]{"contact@mail.example"});
                i.putExtra(Intent.EXTRA_SUBJECT, "");
                i.putExtra(Intent.EXTRA_TEXT, "");
                // If no activity can handle the chooser, the ActivityNotFoundException is caught
                // and nothing is shown.
                try {
                    startActivity(Intent.createChooser(i, "Send mail..."));
                } catch (ActivityNotFoundException ex) {
                }
                return true;
            case R.id.privacy:
                Intent privacypolicy = new Intent(this,Privacy_Policy_activity.class);
                privacypolicy.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(privacypolicy);
                return true;

            // Up arrow from the toolbar closes this screen.
            case android.R.id.home:
                finish();
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Returns true only when an active network exists and is connected or connecting; a null
     * active network gives false.
     */
    public boolean isOnline() {
        ConnectivityManager cm =
                (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        return netInfo != null && netInfo.isConnectedOrConnecting();
    }
}
