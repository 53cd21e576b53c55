/*
 * Runs the home screen, which shows four animated counters for one country, opens a dialog of
 * worldwide totals, and sends card taps to other screens or to a confirmed phone call. fetchData
 * does both the setup and the load, and it runs again after each swipe-to-refresh, so each run
 * builds a new AQuery client, handler and dialog and sets every click listener again. Each fetch
 * picks its network path by API level: AQuery on Android O (26) and below, the shared Volley queue
 * above it. Both paths read the same JSON fields and treat a response with a "message" key as an
 * error that is toasted and logged. Runtime permissions are checked at startup, and the answers
 * come back through onRequestPermissionsResult, told apart by the two request codes.
 */
package rw.hhlinks.gumamurugo;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.daasuu.cat.CountAnimationTextView;

import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends AppCompatActivity {


    /**
     * Base URL of the stats service, read from the gumamurugo.url system property with a built-in
     * default. The paths "countries/Rwanda" and "all" are appended directly, so any value set here
     * must end with a slash.
     */
    public static final String URL = System.getProperty("gumamurugo.url", "https://corona.lmao.ninja/v2/");
    /**
     * Created once in onCreate before the first fetchData, because the Volley paths add their
     * requests to it. A refresh reuses this queue and does not rebuild it.
     */
    private RequestQueue mQueue;
    /**
     * AQuery client for the O-and-below paths. fetchData replaces it on every call before either
     * fetch method runs, and showWorldWideView's fetchStatusWorld uses whichever client is
     * current.
     */
    private AQuery server;
    /**
     * Country counters. fetchData looks them up again on each call, resets them to "-", and a
     * fetch callback then animates them up to the fetched values.
     */
    private CountAnimationTextView todayCasesRw;
    private CountAnimationTextView allCasesRw;
    private CountAnimationTextView activeCasesRw;
    private CountAnimationTextView recoveredCasesRw;
    /**
     * Assigned in fetchData, which runs from onCreate. onPause stops m_Runnable through this
     * handler, so it depends on that first fetchData call having already set it.
     */
    private Handler mHandler;
    /**
     * Worldwide-totals dialog. Each fetchData call replaces it, and showWorldWideView sets its
     * layout again and refills it on every open.
     */
    private Dialog viewWorldWide;

    /**
     * Request codes passed to requestPermissions and matched in onRequestPermissionsResult to pick
     * which pair of toasts applies.
     */
    private static final int NETWORK_PERMISSION_CODE = 100;
    private static final int PHONE_PERMISSION_CODE = 101;

    /**
     * Its only work is to post itself again 1000 ms later on mHandler, so once started it repeats
     * every second until onPause removes it.
     */
    private final Runnable m_Runnable = new Runnable() {
        @Override
        public void run() {
            mHandler.postDelayed(m_Runnable, 1000);
        }
    };
    /**
     * Home-screen cards. fetchData finds each one and gives it a click listener.
     */
    private CardView ahashize;
    private CardView ahandi;
    private CardView ibimenyetso;
    private CardView nakoraiki;
    private CardView minisante;
    private CardView call;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Must run before setContentView, because Android rejects window feature requests once
        // content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getSupportActionBar().hide();


        setContentView(R.layout.activity_main);


        // Must exist before fetchData below, whose Volley path on API levels above O adds its
        // request to this queue.
        mQueue = Volley.newRequestQueue(this);


        //fetching the actual data
        fetchData();

        // to set the swipe layout

        SwipeRefreshLayout swipeRefreshLayout = findViewById(R.id.swipelayout);

        // setting the color scheme
        swipeRefreshLayout.setColorSchemeResources(R.color.lightBlue, R.color.colorYellow, R.color.colorGreen);

        // setting the refresh listener
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

            // Keeps the spinner visible for a fixed 3000 ms, then hides it and reloads. The reload
            // itself is not awaited, so the spinner stops before the new numbers arrive.
            @Override
            public void onRefresh() {
                swipeRefreshLayout.setRefreshing(true);
                // setting the time the layout will stay
                new Handler().postDelayed(new Runnable() {

                    // Runs on the main thread 3000 ms after the pull. Because fetchData rebuilds
                    // the dashboard, the counters drop back to "-" until the new response fills
                    // them.
                    @Override
                    public void run() {
                        // to disable the animation after the refressing process is done

                        swipeRefreshLayout.setRefreshing(false);
                        // fetchData picks the AQuery or the Volley path itself.
                        fetchData();


                    }
                }, 3000);
            }
        });


        // Asked after the screen is set up. Each call prompts only while the permission is denied,
        // and the user's answer arrives later in onRequestPermissionsResult.
        checkPermission(Manifest.permission.INTERNET, NETWORK_PERMISSION_CODE);
        checkPermission(Manifest.permission.CALL_PHONE, PHONE_PERMISSION_CODE);

    }




    /**
     * Sets up the dashboard and starts one load of the country figures. It is called from onCreate
     * and after each swipe refresh, so each call replaces server, mHandler and viewWorldWide with
     * new objects and sets the card listeners again. The counters show "-" until the asynchronous
     * callback fills them.
     */
    public void fetchData() {


        server = new AQuery(this);


        // Starts a runnable that keeps re-posting itself every second

        mHandler = new Handler();
        // Starts the once-per-second m_Runnable chain on the handler just created.
        mHandler.postDelayed(m_Runnable, 1000);


        todayCasesRw = findViewById(R.id.today);
        allCasesRw = findViewById(R.id.all);
        activeCasesRw = findViewById(R.id.active);
        recoveredCasesRw = findViewById(R.id.recovered);


        // The dashes stay when the request fails, when the response carries a "message" key, or
        // when a field is missing. Only a complete response replaces them.
        todayCasesRw.setText("-");
        allCasesRw.setText("-");
        activeCasesRw.setText("-");
        recoveredCasesRw.setText("-");


        // API level 26 and below takes the AQuery path and higher levels take the Volley path.
        // Both fill the same four counters from the same fields with the same animation.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.O) {
            //code for Android Oreo O(26)

            fetchStatusRw(URL, todayCasesRw, allCasesRw, activeCasesRw, recoveredCasesRw);

        } else {
            //code for Android Oreo O(26) + versions
            jsonFetchStatusRw(URL, todayCasesRw, allCasesRw, activeCasesRw, recoveredCasesRw);
        }


        ahashize = this.findViewById(R.id.ahashize);
        // Opens the day-by-day country list screen.
        ahashize.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                final Intent rwandaActivity = new Intent(MainActivity.this, RwandaActivity.class);

                startActivity(rwandaActivity);
            }
        });

        // A new Dialog on each fetchData call. showWorldWideView fills and shows it when the
        // ahandi card is tapped.
        viewWorldWide = new Dialog(this);
        ahandi = this.findViewById(R.id.ahandi);
        // Each tap opens the dialog and starts a new fetch of the global totals.
        ahandi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                showWorldWideView(v);
            }
        });

        ibimenyetso = this.findViewById(R.id.ibimenyetso);
        ibimenyetso.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                final Intent symptomsActivity = new Intent(MainActivity.this, SymptomsActivity.class);

                startActivity(symptomsActivity);
            }
        });


        nakoraiki = this.findViewById(R.id.nakoraiki);
        nakoraiki.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                final Intent adviceActivity = new Intent(MainActivity.this, AdviceActivity.class);

                startActivity(adviceActivity);
            }
        });

        // links to Minister of Health
        minisante = this.findViewById(R.id.moh);

        //setting up the phone call to RBC number
        call = this.findViewById(R.id.hamagara);


        minisante.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                final Intent twitterLink = new Intent(MainActivity.this, TwitterActivity.class);

                startActivity(twitterLink);

            }
        });


        call.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                // Asks before dialing. Confirm closes the dialog and places the call, and cancel only closes it.
                SweetAlertDialog sweetAlertDialog = new SweetAlertDialog(MainActivity.this, SweetAlertDialog.WARNING_TYPE)
                        .setTitleText("Emeza guhamagara kuri RBC")
                        .setContentText("Iyi numero ntago ikinishwa yihamagare ufite ikibazo gifatika gusa.!")
                        .setConfirmText("Yego")
                        .setCancelText("Oya")
                        .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                            @Override
                            public void onClick(SweetAlertDialog sDialog) {

                                sDialog.dismissWithAnimation();
                                // ACTION_CALL dials straight away without the dialer screen, so it
                                // needs the CALL_PHONE permission; while that is denied, it is asked for again.
                                if (ContextCompat.checkSelfPermission(MainActivity.this, Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED) {
                                    Intent callIntent = new Intent(Intent.ACTION_CALL);
                                    callIntent.setData(Uri.parse("tel:114"));
                                    startActivity(callIntent);
                                } else {
                                    // Granting the permission here does not place the call:
                                    // onRequestPermissionsResult only shows a toast, so the user
                                    // has to tap the call card and confirm again.
                                    checkPermission(Manifest.permission.CALL_PHONE, PHONE_PERMISSION_CODE);
                                }
                            }
                        })
                        .setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                            @Override
                            public void onClick(SweetAlertDialog sDialog) {

                                sDialog.cancel();
                            }
                        });

                sweetAlertDialog.show();
            }
        });


    }


    @Override
    protected void onPause() {
        super.onPause();
        // Removes pending posts of m_Runnable from the current handler. Nothing in this class
        // starts it again on resume; only a later fetchData call does.
        mHandler.removeCallbacks(m_Runnable);
    }


    /**
     * Requests the permission only while it is denied. A permission that is already granted gets
     * no prompt, and so no result toast.
     */
    public void checkPermission(String permission, int requestCode) {
        if (ContextCompat.checkSelfPermission(MainActivity.this, permission) == PackageManager.PERMISSION_DENIED) {
            // Requesting the permission
            ActivityCompat.requestPermissions(MainActivity.this, new String[]{permission}, requestCode);
        }
    }

    /**
     * Matches the request code to the permission asked for and toasts the outcome. An empty
     * grantResults, which Android delivers when the request is interrupted, counts as denied. Only
     * index 0 is read, because checkPermission asks for one permission per request.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        if (requestCode == NETWORK_PERMISSION_CODE) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                Toast.makeText(MainActivity.this, "Internet Permission Granted", Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(MainActivity.this, "Internet Permission Denied", Toast.LENGTH_SHORT).show();
            }
        }

        if (requestCode == PHONE_PERMISSION_CODE) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                Toast.makeText(MainActivity.this, "Uburenganzira bwo guhamagara bwatanzwe", Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(MainActivity.this, "Uburenganzira bwo guhamagara buranzwe", Toast.LENGTH_SHORT).show();
            }
        }
    }





    /**
     * Sets the worldwide layout on the reused dialog, starts a fetch of the global totals into its
     * text views, and shows the dialog at once. The views keep the layout's own text until the
     * response arrives. Because setContentView replaces the earlier views, the text views and
     * close listener are bound again on each open.
     */
    public void showWorldWideView(View v) {

        viewWorldWide.setContentView(R.layout.worldwide);
        TextView txtclose = viewWorldWide.findViewById(R.id.closebtn);
        TextView txtAllCases = viewWorldWide.findViewById(R.id.allcasesnumbers);
        TextView txtAllDead = viewWorldWide.findViewById(R.id.alldeadnumbers);
        TextView txtnewCasesToday = viewWorldWide.findViewById(R.id.todayNewCases);
        TextView txtcaseSick = viewWorldWide.findViewById(R.id.currentSickNumbers);
        TextView txtRecovered = viewWorldWide.findViewById(R.id.recoveredNumbers);
        TextView txtNewDead = viewWorldWide.findViewById(R.id.deadNewNumbers);

        // Same API-level split as in fetchData, aimed at the dialog's six text views.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.O) {
            //code for Android Oreo O(26)


            fetchStatusWorld(URL, txtAllCases, txtAllDead, txtnewCasesToday, txtcaseSick, txtRecovered, txtNewDead);

        } else {
            //code for Android Oreo O(26) + versions
            jsonFetchStatusWorld(URL, txtAllCases, txtAllDead, txtnewCasesToday, txtcaseSick, txtRecovered, txtNewDead);
        }


        txtclose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                viewWorldWide.dismiss();

            }
        });


        viewWorldWide.show();
    }


    /**
     * AQuery path for the country figures. It requests baseUrl + "countries/Rwanda" and, in the
     * callback, animates each counter from 0 to its value over 3000 ms. A null object leaves the
     * counters as they are. A "message" key is shown as a toast and logged, and no figures are
     * read.
     */
    public void fetchStatusRw(String baseUrl, final CountAnimationTextView txtToday, final CountAnimationTextView txtAll,
                              final CountAnimationTextView txtActive, final CountAnimationTextView txtRecovered) {

        String baseCountry = baseUrl + "countries/Rwanda";


        server.ajax(baseCountry, null, JSONObject.class, new AjaxCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject object, AjaxStatus status) {
                super.callback(url, object, status);

                if (object != null) {
                    try {
                        if (object.has("message")) {
                            Toast.makeText(MainActivity.this, object.getString("message") + "", Toast.LENGTH_SHORT).show();
                            Log.e("Error", object.getString("message") + "");
                        } else {


                            // All four fields are read before any counter changes, so a missing
                            // field throws JSONException before anything is animated and every
                            // counter keeps its dash.
                            String todayCases = object.getString("todayCases");
                            String allCases = object.getString("cases");
                            String currentSick = object.getString("active");
                            String recoveredCases = object.getString("recovered");

                            // The string values are parsed to int for the animation. For example,
                            // a "todayCases" of "25" makes the counter run from 0 to 25 over 3
                            // seconds.
                            txtToday.setAnimationDuration(3000).countAnimation(0, Integer.parseInt(todayCases));
                            txtAll.setAnimationDuration(3000).countAnimation(0, Integer.parseInt(allCases));
                            txtActive.setAnimationDuration(3000).countAnimation(0, Integer.parseInt(currentSick));
                            txtRecovered.setAnimationDuration(3000).countAnimation(0, Integer.parseInt(recoveredCases));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

            }

        });

    }


    /**
     * AQuery path for the global totals. It requests baseUrl + "all" with the same null and
     * "message" handling as fetchStatusRw, but writes the six figures as plain text without
     * animation and logs three of them.
     */
    public void fetchStatusWorld(String baseUrl, final TextView txtAllCases, final TextView txtAllDead, final TextView txtTodayCases,
                                 final TextView txtCurrentSick, final TextView txtRecovered, final TextView txtTodayDeath) {


        String fetchWorld = baseUrl + "all";


        server.ajax(fetchWorld, null, JSONObject.class, new AjaxCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject object, AjaxStatus status) {
                super.callback(url, object, status);

                if (object != null) {
                    try {
                        if (object.has("message")) {
                            Toast.makeText(MainActivity.this, object.getString("message") + "", Toast.LENGTH_SHORT).show();
                            Log.e("Error", object.getString("message") + "");
                        } else {


                            // All six fields are read before any setText, so a missing field
                            // throws before any view changes.
                            String todayCases = object.getString("todayCases");
                            String allCases = object.getString("cases");
                            String deadCases = object.getString("deaths");
                            String currentSick = object.getString("active");
                            String recoveredCases = object.getString("recovered");
                            String todayDeathCases = object.getString("todayDeaths");

                            txtAllCases.setText(allCases);
                            txtAllDead.setText(deadCases);
                            txtTodayCases.setText(todayCases);
                            txtCurrentSick.setText(currentSick);
                            txtRecovered.setText(recoveredCases);
                            txtTodayDeath.setText(todayDeathCases);

                            Log.d("Today", todayCases);
                            Log.d("All", allCases);
                            Log.d("Recovered", recoveredCases);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

            }

        });


    }


    /**
     * Volley version of fetchStatusRw with the same URL, fields, message check and animations.
     * Volley delivers the listener on the main thread, so the views can be updated directly. A
     * network error is only printed, so the counters keep their dashes.
     */
    public void jsonFetchStatusRw(String baseUrl, final CountAnimationTextView txtToday, final CountAnimationTextView txtAll,
                                  final CountAnimationTextView txtActive, final CountAnimationTextView txtRecovered) {

        String url = baseUrl + "countries/Rwanda";
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET, url, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject object) {


                        if (object != null) {
                            try {
                                if (object.has("message")) {
                                    Toast.makeText(MainActivity.this, object.getString("message") + "", Toast.LENGTH_SHORT).show();
                                    Log.e("Error", object.getString("message") + "");
                                } else {


                                    String todayCases = object.getString("todayCases");
                                    String allCases = object.getString("cases");
                                    String currentSick = object.getString("active");
                                    String recoveredCases = object.getString("recovered");


                                    txtToday.setAnimationDuration(3000).countAnimation(0, Integer.parseInt(todayCases));
                                    txtAll.setAnimationDuration(3000).countAnimation(0, Integer.parseInt(allCases));
                                    txtActive.setAnimationDuration(3000).countAnimation(0, Integer.parseInt(currentSick));
                                    txtRecovered.setAnimationDuration(3000).countAnimation(0, Integer.parseInt(recoveredCases));
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
            }
        });

        mQueue.add(request);

    }


    /**
     * Volley version of fetchStatusWorld. It uses the same "all" URL and writes the same six
     * fields as text into the dialog's views. Network errors are only printed, so the dialog keeps
     * its layout text.
     */
    private void jsonFetchStatusWorld(String baseUrl, final TextView txtAllCases, final TextView txtAllDead,
                                      final TextView txtTodayCases, final TextView txtCurrentSick,
                                      final TextView txtRecovered, final TextView txtTodayDeath) {

        String url = baseUrl + "all";
        final JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET, url, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject object) {


                        if (object != null) {
                            try {
                                if (object.has("message")) {
                                    Toast.makeText(MainActivity.this, object.getString("message") + "", Toast.LENGTH_SHORT).show();
                                    Log.e("Error", object.getString("message") + "");
                                } else {


                                    String todayCases = object.getString("todayCases");
                                    String allCases = object.getString("cases");
                                    String deadCases = object.getString("deaths");
                                    String currentSick = object.getString("active");
                                    String recoveredCases = object.getString("recovered");
                                    String todayDeathCases = object.getString("todayDeaths");

                                    txtAllCases.setText(allCases);
                                    txtAllDead.setText(deadCases);
                                    txtTodayCases.setText(todayCases);
                                    txtCurrentSick.setText(currentSick);
                                    txtRecovered.setText(recoveredCases);
                                    txtTodayDeath.setText(todayDeathCases);

                                    Log.d("Today", todayCases);
                                    Log.d("All", allCases);
                                    Log.d("Recovered", recoveredCases);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
            }
        });

        mQueue.add(request);

    }


}
