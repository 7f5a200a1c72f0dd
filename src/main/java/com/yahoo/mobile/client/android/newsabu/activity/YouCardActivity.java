/*
 * Screen that hosts a YouCardFragment for a card uuid passed in the launching intent. It keeps
 * that uuid across recreation and reports it back to the caller with result code 56 when the user
 * goes back.
 */
package com.yahoo.mobile.client.android.newsabu.activity;

import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;

import com.yahoo.mobile.client.android.newsabu.R;
import com.yahoo.mobile.client.android.newsabu.fragment.youcard.YouCardFragment;

import org.apache.commons.lang3.StringUtils;

public class YouCardActivity extends AppCompatActivity {

    @Nullable
    private String uuid = null;

    @Override
    public void onCreate(@Nullable final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_youcard);

        if(savedInstanceState == null) {
            final Intent intent = getIntent();

            // The uuid is assigned even when it is empty, but the fragment is only added for a
            // non-empty uuid. With no extras the uuid stays null.
            if (intent.getExtras() != null && !StringUtils.isEmpty(uuid = intent.getStringExtra("KEY_UUID"))) {
                final FragmentManager fm = getSupportFragmentManager();
                final YouCardFragment youCardFragment = YouCardFragment.getInstance(uuid);
                fm.beginTransaction().replace(R.id.youcard_container, youCardFragment).commit();
            }
        } else {
            // The fragment manager restores the fragment itself here, and a null saved uuid comes
            // back as the empty default.
            uuid = savedInstanceState.getString("KEY_UUID", "");
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("KEY_UUID", uuid);
    }

    @Override
    public void onBackPressed() {
        final Intent intent = getIntent();
        intent.putExtra("KEY_UUID", uuid);
        // Set before super.onBackPressed, which finishes the activity and delivers the result.
        setResult(56, intent);
        super.onBackPressed();
    }
}
