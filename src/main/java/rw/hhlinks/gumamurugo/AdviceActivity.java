/*
 * Shows the advice screen: it turns on the up arrow in the action bar and plays the advice GIF
 * from the drawable resources in the view laid out by activity_advice.
 */
package rw.hhlinks.gumamurugo;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.medialablk.easygifview.EasyGifView;

public class AdviceActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_advice);

        //setting up the toolbar

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);


        EasyGifView gifImg = this.findViewById(R.id.easyGifView);
        gifImg.setGifFromResource(R.drawable.advice);
    }
}
