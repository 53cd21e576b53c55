/*
 * Shows the fixed symptoms layout and turns on the action bar's up button.
 */
package rw.hhlinks.gumamurugo;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

public class SymptomsActivity extends AppCompatActivity
{
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_symptoms);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }
}
