/*
 * Shows the files in the recordings folder on external storage as a grid of video thumbnails, with
 * a banner ad above them. onCreate reads the "ads_const" preference to decide whether the banner
 * request carries the non-personalized flag. It then reads the folder listing once into fileList.
 * That array is shared by the adapter, which builds one thumbnail per position, and by the item
 * click handler, which turns a position back into a full path for ShareActivity. A missing or
 * empty folder shows the empty-state text instead of the grid.
 */
package epic.screen.record;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.media.ThumbnailUtils;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import java.io.File;

public class AlbumActivity extends AppCompatActivity {
    GridView gridView;
    TextView txtNoCre;
    Context context;
    /**
     * Intent extra key for the chosen file's path; ShareActivity must read the same key.
     */
    private final static String FILEPATH = "filepath";
    private static final String MEDIA_PATH = "/sdcard/EpicScreenRecorder";
    String[] fileList = null;
    /**
     * Unlike MEDIA_PATH, this ends in a slash so names from the folder listing append directly,
     * e.g. "clip.mp4" becomes "/sdcard/EpicScreenRecorder/clip.mp4".
     */
    String FILE_PATH = "/sdcard/EpicScreenRecorder/";
    LinearLayout ll_back;
    RelativeLayout layout;

    /**
     * 0 means a plain ad request and any other value adds the non-personalized extra; it reads as
     * 0 when the preference was never written.
     */
    int ads_const;
    SharedPreferences spref;

    /**
     * The "npa" value of "1" asks AdMob for non-personalized ads; this bundle is attached only
     * when ads_const is not 0.
     */
    public Bundle getNonPersonalizedAdsBundle() {
        Bundle extras = new Bundle();
        extras.putString("npa", "1");
        return extras;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //set layout of album activity
        setContentView(R.layout.activity_album);

        //Context of album activity
        context = this;

        // Same preference file and key that ChangeConsent_Activity writes after the consent
        // choice.
        spref = getSharedPreferences("pref_ads", MODE_PRIVATE);
        ads_const = spref.getInt("ads_const", 0);
        layout = (RelativeLayout) findViewById(R.id.adView);
        // Ads load only when the global switch is on, and any exception is swallowed so an ad
        // failure does not stop the screen from opening.
        if (Epic_const.isActive_adMob) {
            try {

                // Both branches set up the same smart banner; only the request differs.
                if (ads_const == 0) {
                    AdView mAdView = new AdView(this);
                    AdSize adSize = AdSize.SMART_BANNER;
                    mAdView.setAdSize(adSize);
                    mAdView.setAdUnitId(Epic_const.BANNER_AD_PUB_ID);
                    layout.addView(mAdView);
                    AdRequest adRequest = new AdRequest.Builder().build();
                    mAdView.loadAd(adRequest);
                } else {
                    AdView mAdView = new AdView(this);
                    AdSize adSize = AdSize.SMART_BANNER;
                    mAdView.setAdSize(adSize);
                    mAdView.setAdUnitId(Epic_const.BANNER_AD_PUB_ID);
                    layout.addView(mAdView);
                    AdRequest adRequest = new AdRequest.Builder()
                            .addNetworkExtrasBundle(AdMobAdapter.class, getNonPersonalizedAdsBundle())
                            .build();
                    mAdView.loadAd(adRequest);
                }
            } catch (Exception e) {

            }
        }

        ll_back = (LinearLayout) findViewById(R.id.ll_back);
        ll_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        gridView = (GridView) findViewById(R.id.gridview);
        // File.list returns null when the path is not a directory or cannot be read, so fileList
        // stays null in those cases.
        File fileFol = new File(MEDIA_PATH);
        if (fileFol.isDirectory()) {
            fileList = fileFol.list();
        }

        txtNoCre = (TextView) findViewById(R.id.txtNoCre);
        Typeface custom_font = Typeface.createFromAsset(context.getAssets(), "verdana.ttf");
        txtNoCre.setTypeface(custom_font);

        //if Folder has No Videos show the message, otherwise show the grid
        if (fileList == null || fileList.length == 0) {
            // A missing folder leaves fileList null; an empty folder gives a zero-length array.
            txtNoCre.setVisibility(View.VISIBLE);
            gridView.setVisibility(View.GONE);
        } else {
            txtNoCre.setVisibility(View.GONE);
            gridView.setVisibility(View.VISIBLE);
            for (int k = 0; k < fileList.length; k++) {
                //To Display All Video File Name
                Log.e("Video:" + k + " File name", fileList[k]);
            }
        }

        // With no listing the grid gets no adapter and stays hidden behind the empty-state text.
        if (fileList != null) {
            gridView.setAdapter(new ImageAdapter(this, fileList));
        }

        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View v,
                                    int position, long id) {
                // The position indexes fileList directly, which matches the grid because the
                // adapter was built from the same array in the same order.
                String path = FILE_PATH + fileList[position];
                Intent intent = new Intent(AlbumActivity.this, ShareActivity.class);
                intent.putExtra(FILEPATH, path);
                startActivity(intent);
            }
        });
    }

    //thumb_nail
    public class ImageAdapter extends BaseAdapter {

        private Context context;
        private final String[] VideoValues;

        public ImageAdapter(Context context, String[] videoValues) {
            this.context = context;
            this.VideoValues = videoValues;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            View gridView;

            // A recycled cell is reused instead of inflating a new one for every scrolled
            // position.
            if (convertView == null) {
                gridView = inflater.inflate(R.layout.gridlayout, null);
            } else {
                gridView = convertView;
            }

            //set Thumb Nail to Image View
            Bitmap bitmap = ThumbnailUtils.createVideoThumbnail(FILE_PATH + fileList[position], MediaStore.Images.Thumbnails.MINI_KIND);
            // The thumbnail above is decoded from the video file on each getView call, so a reused
            // cell gets the image for its new position.
            ImageView imageView = (ImageView) gridView.findViewById(R.id.grid_item_image);
            // A null bitmap, for a file that yields no frame, clears the image so a reused cell
            // does not keep the previous position's thumbnail.
            if (bitmap != null) {

                System.out.println("THUMBNAIL");
                imageView.setImageBitmap(bitmap);
            } else {
                System.out.println("NO THUMB NAIL");
                imageView.setImageBitmap(null);
            }

            return gridView;
        }

        @Override
        public int getCount() {
            // Item count follows the array passed in, one cell per folder entry.
            return VideoValues.length;
        }

        @Override
        public Object getItem(int position) {
            // No item objects are exposed; the click handler works from fileList and the position
            // instead.
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }


}
