package com.gardelio.activities;

import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import app.misc.BaseActivity;

import logging.Logger2;

import com.gardelio.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

/**
 * Lists the third-party libraries this build uses, one row each with its licence name. The rows
 * are read from res/raw/third_party_licenses.txt, one line per library.
 */
public class ThirdPartyLicensesActivity extends BaseActivity {

    public ListView licensesList;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        licensesList = new ListView(this);
        licensesList.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, readLicenses()));
        setContentView(licensesList);
    }

    /**
     * Returns the non-blank lines of the licences resource. A read failure is logged and the rows
     * read so far are kept.
     */
    public ArrayList<String> readLicenses() {
        ArrayList<String> rows = new ArrayList<>();
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(
                getResources().openRawResource(R.raw.third_party_licenses), StandardCharsets.UTF_8))) {
            String line;
            while ((line = reader.readLine()) != null) {
                if (!line.trim().isEmpty()) {
                    rows.add(line.trim());
                }
            }
        } catch (IOException e) {
            Logger2.log.logException(e);
        }
        return rows;
    }
}
