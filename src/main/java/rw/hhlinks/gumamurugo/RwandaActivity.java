/*
 * Shows a one-column list of day-by-day records for one country, fetched once when the screen
 * opens. onCreate builds the request queue, progress dialog and empty list, starts the fetch, and
 * then attaches the adapter that wraps that same list. The fetch uses AQuery on API level 26 and
 * below and Volley above it. Both read an array of daily objects, turn each one into a
 * MyRwandaData of day, confirmed, deaths and recovered, add it to the shared list and refresh the
 * adapter. An empty or failed response shows a toast and leaves the list empty.
 */
package rw.hhlinks.gumamurugo;

import android.app.ProgressDialog;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;
import com.android.volley.toolbox.Volley;
import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RwandaActivity extends AppCompatActivity {

    private AQuery server;
    /**
     * Base URL from the gumamurugo.dayone.url system property, with a built-in default. "Rwanda"
     * is appended directly, so any value set here must end with a slash.
     */
    public static final String URL = System.getProperty("gumamurugo.dayone.url", "https://api.covid19api.com/dayone/country/");
    private RequestQueue requestQueue;
    private RecyclerView recyclerView;
    /**
     * Backing list shared by reference with rwandaAdapter. Fetch callbacks add to it and then
     * notify the adapter, so it has to be the same instance the adapter holds.
     */
    private List<MyRwandaData> myRwandaDataList;
    private GridLayoutManager gridLayoutManager;
    private RwandaAdapter rwandaAdapter;
    /**
     * Shown while a fetch runs. On the AQuery path AQuery manages it, and jsonFetchData shows and
     * dismisses it itself.
     */
    private ProgressDialog progressDialog;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rwanda);

        //setting up the toolbar

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        server = new AQuery(this);


        requestQueue = Volley.newRequestQueue(this);
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Ihangane birigutunganwa...");


        recyclerView = findViewById(R.id.rwanda_recycler_view);
        recyclerView.setHasFixedSize(true);

        // Created before the fetch starts, so a callback always has a list to add rows to.
        myRwandaDataList = new ArrayList<>();


        // API level 26 and below fetch through AQuery, higher levels through Volley. Both fill
        // myRwandaDataList with the same fields.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.O) {
            //code for Android Oreo O(26)

            fetchData(URL);

        } else {
            //code for Android Oreo O(26) + versions
            jsonFetchData(URL);
        }


        // A span count of 1 makes the grid a single column.
        gridLayoutManager = new GridLayoutManager(this, 1);


        recyclerView.setLayoutManager(gridLayoutManager);


        // Attached after the fetch has started. The Volley listener is delivered later on the main
        // thread, after onCreate has returned, so rwandaAdapter is already set when it runs.
        rwandaAdapter = new RwandaAdapter(this, myRwandaDataList);
        recyclerView.setAdapter(rwandaAdapter);
    }


    public void fetchData(String baseUrl) {

        String baseCountry = baseUrl + "Rwanda";


        // server.progress(progressDialog) returns an AQuery that shows the dialog for this request
        // and dismisses it when the request finishes.
        AQuery query = server.progress(progressDialog);


        query.ajax(baseCountry, null, JSONArray.class, new AjaxCallback<JSONArray>() {
            @Override
            public void callback(String url, JSONArray array, AjaxStatus status) {
                super.callback(url, array, status);

                Log.d("TheArray", array + "");

                // a failed request delivers no array, and only toasts
                if (array == null) {
                    Toast.makeText(server.getContext(), "Nta makuru ahari !!!", Toast.LENGTH_SHORT).show();
                    return;
                }


                // An empty array only toasts, and the list stays empty.
                if (array.length() == 0) {
                    Toast.makeText(server.getContext(), "Nta makuru ahari !!!", Toast.LENGTH_SHORT).show();
                }

                else {
                    try {

                        for (int i = 0; i < array.length(); i++) {
                            Log.d("thelength", array.length() + "");


                            JSONObject jsonObject = array.getJSONObject(i);
                            Log.d("thefobject", jsonObject + "");


                            final String date = jsonObject.getString("Date");


                            // Keeps only the part before "T"; for example, a Date of the form
                            // YYYY-MM-DDThh:mm:ssZ becomes YYYY-MM-DD.
                            String day = date.substring(0, date.indexOf("T"));

                            //checking the string
                            Log.d("theftime", day);


                            final String confirmedCases = jsonObject.getString("Confirmed");
                            final String deaths = jsonObject.getString("Deaths");

                            //recovered cases
                            final String recovered = jsonObject.getString("Recovered");
                            final int activeCases = jsonObject.getInt("Active");


                            // Rows are added in array order. A JSONException stops the loop, and
                            // the rows added before it stay in the list.
                            MyRwandaData myRwandaData = new MyRwandaData(day, confirmedCases, deaths, recovered);

                            myRwandaDataList.add(myRwandaData);
                            rwandaAdapter.notifyDataSetChanged();

                        }


                    } catch (JSONException e) {
                        e.printStackTrace();
                    }


                }

            }

        });

    }


    /**
     * Volley path. It shows the progress dialog before queuing the request and dismisses it first
     * in both the response and the error listener, so the dialog closes however the request ends.
     */
    public void jsonFetchData(String baseUrl) {

        progressDialog.show();


        String url = baseUrl + "Rwanda";
        final JsonArrayRequest request = new JsonArrayRequest(Request.Method.GET, url, null,
                new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray array) {
                        progressDialog.dismiss();


                        try {
                            // Same empty-array toast as fetchData. Each object is then parsed and
                            // added in array order, with the same date trimming.
                            if (array.length() == 0) {
                                Toast.makeText(server.getContext(), "Nta makuru ahari !!!", Toast.LENGTH_SHORT).show();
                            }

                            else {

                                for (int i = 0; i < array.length(); i++) {
                                    Log.d("thelength", array.length() + "");


                                    JSONObject jsonObject = array.getJSONObject(i);
                                    Log.d("thefobject", jsonObject + "");


                                    final String date = jsonObject.getString("Date");


                                    String day = date.substring(0, date.indexOf("T"));

                                    //checking the string
                                    Log.d("theftime", day);


                                    final String confirmedCases = jsonObject.getString("Confirmed");
                                    final String deaths = jsonObject.getString("Deaths");

                                    //recovered cases
                                    final String recovered = jsonObject.getString("Recovered");
                                    final int activeCases = jsonObject.getInt("Active");


                                    MyRwandaData myRwandaData = new MyRwandaData(day, confirmedCases, deaths, recovered);

                                    myRwandaDataList.add(myRwandaData);
                                    rwandaAdapter.notifyDataSetChanged();

                                }
                            }


                        } catch (JSONException e) {
                            e.printStackTrace();
                        }


                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On error the dialog closes, the list stays empty and the user is told.
                progressDialog.dismiss();
                Toast.makeText(server.getContext(), "Nta makuru ahari !!!", Toast.LENGTH_SHORT).show();
                error.printStackTrace();
            }
        });

        requestQueue.add(request);

    }


}
