/*
 * A plain value holder: the constructor stores the four strings as given and each getter returns
 * its own, with no parsing or checks, so null or non-numeric text passes through unchanged.
 */
package rw.hhlinks.gumamurugo;

/**
 * One day of Rwanda's running totals, as strings from the day-by-day response.
 */
public class MyRwandaData {

    private String timelineDate;
    private String cases;
    private String deaths;
    private String recovered;

    public MyRwandaData(String timelineDate, String cases, String deaths, String recovered) {
        this.timelineDate = timelineDate;
        this.cases = cases;
        this.deaths = deaths;
        this.recovered = recovered;
    }

    public String getTimelineDate() {
        return timelineDate;
    }

    public String getCases() {
        return cases;
    }

    public String getDeaths() {
        return deaths;
    }

    public String getRecovered() {
        return recovered;
    }
}
