/*
 * Finishes as soon as it is created, returning RESULT_OK and its launching intent to the caller.
 */
package com.brivevia.limit;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

public class AdminPolicyComplianceActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The intent goes back unchanged, so the caller receives its own extras as the result
        // data.
        setResult(RESULT_OK, getIntent());
        finish();
    }
}
