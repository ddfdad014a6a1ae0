/*
 * Asks the consent SDK whether the user is in the EEA and stores the ad-personalization choice as
 * "ads_const" in the "pref_ads" preference, which AlbumActivity reads when building its banner
 * request. onCreate starts an asynchronous consent info update. Its callback either opens the
 * consent dialog, for EEA or unknown locations, or stores 0 directly. The dialog's two buttons
 * store 0 for personalized or 1 for non-personalized ads, then close the screen.
 */
package epic.screen.record;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.ads.consent.ConsentInfoUpdateListener;
import com.google.ads.consent.ConsentInformation;
import com.google.ads.consent.ConsentStatus;

public class ChangeConsent_Activity extends AppCompatActivity {
    TextView txtConcent;
    SharedPreferences spref;
    /**
     * Created once in onCreate and shared by the update callback and both dialog buttons.
     */
    SharedPreferences.Editor editor;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.change_consent);

        spref = getSharedPreferences("pref_ads", MODE_PRIVATE);
        editor = spref.edit();

        txtConcent = (TextView) findViewById(R.id.txtConcent);
        ConsentInformation consentInformation = ConsentInformation.getInstance(this);
        String[] publisherIds = {"pub-0000000000000000"};
        // The result arrives later through the listener, so txtConcent and editor are assigned
        // before the request is made.
        consentInformation.requestConsentInfoUpdate(publisherIds, new ConsentInfoUpdateListener() {
            @Override
            public void onConsentInfoUpdated(ConsentStatus consentStatus) {
                // User's consent status successfully updated.
                ConsentInformation consentInformation = ConsentInformation.getInstance(getBaseContext());
                // True for an unknown location as well, so those users also get the dialog.
                if (consentInformation.isRequestLocationInEeaOrUnknown()) {
                    txtConcent.setText("You are in EEA Country ");
                    showdailog();
                } else {
                    txtConcent.setText("You are not in EEA Country ");
                    // Outside the EEA personalized ads are stored without asking, and the screen
                    // stays open showing the status text.
                    editor.putInt("ads_const", 0);
                    editor.commit();
                }

            }
            // On failure nothing is stored and no dialog appears, so any earlier value stays in
            // effect.
            @Override
            public void onFailedToUpdateConsentInfo(String errorDescription) {

                /*User's consent status failed to update.*/

            }
        });
    }

    private void showdailog() {
        final Dialog dialog = new Dialog(this);
        dialog.setContentView(R.layout.consent_form_epic);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Only outside taps are blocked; the choice is meant to be made with one of the two
        // buttons.
        dialog.setCanceledOnTouchOutside(false);


        LinearLayout lin_yes = (LinearLayout) dialog.findViewById(R.id.lin_yes);
        LinearLayout
                lin_no = (LinearLayout) dialog.findViewById(R.id.lin_no);

        TextView textView = (TextView) dialog.findViewById(R.id.txt_privacy);
        String text = "<a href='http://privacy.example'>Learn how our partners will collect and use data under our Privacy Policy.</a>";
        textView.setText(Html.fromHtml(text));
        // The tap opens the in-app privacy screen rather than following the anchor in the HTML
        // text.
        textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(ChangeConsent_Activity.this, Privacy_Policy_activity.class);
                // If the privacy screen is already in the task, activities above it are cleared
                // and it is brought forward.
                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(i);
            }
        });

        lin_yes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // commit writes synchronously, so the value is stored before finish returns to the
                // previous screen.
                editor.putInt("ads_const", 0);
                editor.commit();
                Toast.makeText(getApplicationContext(), "PERSONALIZED", Toast.LENGTH_SHORT).show();
                dialog.dismiss();
                finish();
            }
        });
        lin_no.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // A value of 1 makes AlbumActivity add the non-personalized extra to its ad
                // request.
                editor.putInt("ads_const", 1);
                editor.commit();
                Toast.makeText(getApplicationContext(), "NON PERSONALIZED", Toast.LENGTH_SHORT).show();
                dialog.dismiss();
                finish();
            }
        });

        dialog.show();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }
}
