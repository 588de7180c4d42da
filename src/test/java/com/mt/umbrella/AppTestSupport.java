/*
 * Helpers used across the app's tests. waitFor repeatedly drains Robolectric's main looper and
 * polls a condition until it holds or 20 seconds pass. resetProcessState clears every static
 * singleton and flag the screens read, and tests call it from @After so each test starts fresh.
 * The remaining helpers act on the backend directly: REST calls with the master key to register
 * users, add friends, create and read route records, and psql runs on the server's database to
 * rewrite timestamps or empty the table. They also make layout and tap calls on views. A few
 * helpers reach outside the process, to psql and to the public weather service.
 */
package com.mt.umbrella;

import static org.junit.Assert.fail;

import com.mt.helpful.CityInstance;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.shadows.ShadowLooper;

import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Scanner;
import java.util.UUID;

/** Helpers the tests share: waiting for callbacks, resetting process-wide state, the server's REST API. */
public final class AppTestSupport {
    /**
     * Base URL of the local parse-server; rest appends a path such as
     * "classes/UserLocationRecord".
     */
    public static final String PARSE = "http://localhost:1337/parse/";

    private AppTestSupport() {
    }

    /** A condition to wait for; it may ask the server. */
    public interface Condition {
        boolean holds() throws Exception;
    }

    /** Runs the main looper until the condition holds (background callbacks land there). */
    public static void waitFor(String what, Condition condition) {
        // One 20-second deadline covers all polls, whether the condition is slow or never true.
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end) {
            // Callbacks from background work are posted to the main looper, so it is idled before
            // every check or they would never run.
            ShadowLooper.idleMainLooper();
            try {
                if (condition.holds()) return;
                // A 20 ms pause between polls keeps the loop from hammering the server when the
                // condition makes a REST call.
                Thread.sleep(20);
            } catch (Exception e) {
                // An exception from the condition ends the wait at once as a test failure instead
                // of being retried.
                throw new AssertionError(e);
            }
        }
        fail("timed out waiting for " + what);
    }

    /** Robolectric keeps static state between tests: the next application starts Parse and the lists afresh. */
    public static void resetProcessState() throws Exception {
        // Parse's destroy is not public, so it is reached by reflection; without it the next
        // application's Parse initialisation would find the old instance.
        Method destroy = Class.forName("com.parse.Parse").getDeclaredMethod("destroy");
        destroy.setAccessible(true);
        destroy.invoke(null);
        CityInstance.instance = null;
        // The database helper and LayerImpl's participant provider are private static singletons,
        // cleared by reflection so new ones are built for the next test's context.
        Field helper = Class.forName("com.mt.db.DataBaseHelper").getDeclaredField("instance");
        helper.setAccessible(true);
        helper.set(null, null);
        Field participants = Class.forName("com.mt.layer.LayerImpl").getDeclaredField("sParticipantProvider");
        participants.setAccessible(true);
        participants.set(null, null);
        com.facebook.Profile.setCurrentProfile(null);
        com.mt.pubfun.PubFun.mActivity = null;
        com.mt.pubfun.PubFun.ble_Service_flag = false;
        com.mt.pubfun.PubFun.umbrellahere_on_flag = false;
        com.mt.pubfun.PubFun.account_Select_flag = false;
        BaseActivity.menu_sel = -1;
        WeatherActivity.my_city = "";
    }

    public static String newEmail() {
        // Eight characters of a random UUID make each registered address distinct, so repeated
        // runs against the same server do not collide on username.
        return "u" + UUID.randomUUID().toString().substring(0, 8) + "@example.test";
    }

    /** A call to parse-server's REST API, as another client of the backend. */
    public static JSONObject rest(String method, String path, JSONObject body) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(PARSE + path).openConnection();
        connection.setRequestMethod(method);
        // Both headers go on every call; the master key lets the tests read and write any user's
        // objects regardless of permissions.
        connection.setRequestProperty("X-Parse-Application-Id", "umbrella");
        connection.setRequestProperty("X-Parse-Master-Key", "umbrella-master-key");
        // A body is sent only when given, so GET calls carry no output stream.
        if (body != null) {
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body.toString().getBytes(StandardCharsets.UTF_8));
            }
        }
        // Codes of 400 and above read the error stream, so a failed call returns parse-server's
        // error JSON instead of throwing from getInputStream.
        InputStream in = connection.getResponseCode() < 400 ? connection.getInputStream() : connection.getErrorStream();
        // The "\A" delimiter makes the whole response one token; an empty response becomes "{}".
        try (Scanner scanner = new Scanner(in, "UTF-8").useDelimiter("\\A")) {
            return new JSONObject(scanner.hasNext() ? scanner.next() : "{}");
        }
    }

    private static JSONObject point(double latitude, double longitude) throws Exception {
        return new JSONObject().put("__type", "GeoPoint").put("latitude", latitude).put("longitude", longitude);
    }

    /** A shared route as the app records it; end null leaves it unfinished. Returns its objectId. */
    public static String createRecord(String userId, String userName, int status, double[] start, double[] end) throws Exception {
        // startPoint and a one-element startLocation array hold the same start point; endLocation
        // is added only when end is non-null, which is what leaves the record unfinished.
        JSONObject record = new JSONObject().put("userId", userId).put("userName", userName).put("status", status)
                .put("startPoint", point(start[0], start[1]))
                .put("startLocation", new JSONArray().put(point(start[0], start[1])));
        if (end != null) record.put("endLocation", new JSONArray().put(point(end[0], end[1])));
        // If the server answered with an error, the response has no objectId and getString throws.
        return rest("POST", "classes/UserLocationRecord", record).getString("objectId");
    }

    /** Runs SQL in the server's database; the values are psql variables. */
    private static void sql(String statement, String... variables) throws Exception {
        // The statement goes to psql on the server's local Postgres database, run as a separate
        // process.
        java.util.List<String> command = new java.util.ArrayList<>(java.util.Arrays.asList(
                "psql", "-q", "-h", "127.0.0.1", "-p", "54329", "-U", "postgres", "-d", "umbrella"));
        // Each value is passed as "-v name=value" and used in the statement as :name, or as
        // :'name' for a quoted string literal.
        for (String variable : variables) {
            command.add("-v");
            command.add(variable);
        }
        // Error output is merged into standard output; closing the input after writing the
        // statement lets psql reach end of input and exit.
        Process psql = new ProcessBuilder(command).redirectErrorStream(true).start();
        try (OutputStream in = psql.getOutputStream()) {
            in.write((statement + "\n").getBytes(StandardCharsets.UTF_8));
        }
        // A non-zero exit status fails the calling test with an exception.
        if (psql.waitFor() != 0) throw new IllegalStateException("psql failed");
    }

    /** Makes the record last the given seconds (updatedAt - createdAt). */
    public static void setDuration(String recordId, int seconds) throws Exception {
        // createdAt is moved back from updatedAt; e.g. secs=90 makes createdAt 90 seconds before
        // updatedAt, so the record reads as lasting a minute and a half.
        sql("update \"UserLocationRecord\" set \"createdAt\" = \"updatedAt\" - make_interval(secs => :secs)"
                + " where \"objectId\" = :'id';", "id=" + recordId, "secs=" + seconds);
    }

    /** Earlier tests' shared routes would be found too: the server starts with none. */
    public static void clearRecords() throws Exception {
        // Deletes every record of every user, not only the current test's.
        sql("delete from \"UserLocationRecord\";");
    }

    /** Adds friendId to the user's "friends" relation on the server. */
    public static void addFriend(String userId, String friendId) throws Exception {
        // The relation op names the friend by a _User pointer; the call changes only the "friends"
        // field.
        JSONObject pointer = new JSONObject().put("__type", "Pointer").put("className", "_User").put("objectId", friendId);
        rest("PUT", "users/" + userId, new JSONObject().put("friends",
                new JSONObject().put("__op", "AddRelation").put("objects", new JSONArray().put(pointer))));
    }

    /** The user's UserLocationRecords on the server. */
    public static JSONArray records(String userId) throws Exception {
        // The where clause is the JSON {"userId": ...}, URL-encoded into the query string.
        return rest("GET", "classes/UserLocationRecord?where=" + URLEncoder.encode(
                new JSONObject().put("userId", userId).toString(), "UTF-8"), null).getJSONArray("results");
    }

    /** The only UserLocationRecord of the user on the server, or null. */
    public static JSONObject record(String userId) throws Exception {
        JSONArray results = records(userId);
        // Returns null both when the user has no record and when there is more than one.
        return results.length() == 1 ? results.getJSONObject(0) : null;
    }

    /** Switching the light on again opens one new record: the user then has two. */
    public static void assertOneNewRecord(String userId) throws Exception {
        // Waits for at least two records, waits another second for any late write, then requires
        // exactly two, so a third stray record fails the test.
        waitFor("the second record", () -> records(userId).length() >= 2);
        Thread.sleep(1000);
        org.junit.Assert.assertEquals(2, records(userId).length());
    }

    /** Lays the view out at 480 px wide and the given height, as a screen of that size would. */
    public static void layout(android.view.View view, int height) {
        // EXACTLY specs force 480 px by the given height whatever the content wants, so
        // RecyclerViews create rows for the visible area.
        view.measure(android.view.View.MeasureSpec.makeMeasureSpec(480, android.view.View.MeasureSpec.EXACTLY),
                android.view.View.MeasureSpec.makeMeasureSpec(height, android.view.View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 480, height);
    }

    /** A tap on the toolbar's navigation icon. */
    public static void tapNavigation(android.support.v7.widget.Toolbar toolbar) {
        // Every ImageButton child is clicked, not only the first.
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof android.widget.ImageButton) toolbar.getChildAt(i).performClick();
        }
    }

    /** The weather service's daily forecast for the city, in Celsius when metric, else kelvin. */
    public static JSONArray forecast(String city, boolean metric) throws Exception {
        // Without the metric flag no units parameter is sent and the service returns its default
        // units. The request goes over the network to the public weather service.
        URL url = new URL("http://api.openweathermap.org/data/2.5/forecast/daily?" + (metric ? "units=metric&" : "")
                + "q=" + URLEncoder.encode(city, "UTF-8"));
        try (Scanner in = new Scanner(url.openStream(), "UTF-8").useDelimiter("\\A")) {
            // An empty response makes next throw; otherwise the daily entries come from the "list"
            // array.
            return new JSONObject(in.next()).getJSONArray("list");
        }
    }

    /** A user registered on the server; returns its objectId. */
    public static String registerUser(String email, String password, String firstName) throws Exception {
        // The email doubles as the username, and lastName is always "Test", so a user shows as
        // "<firstName> Test", e.g. "Bo Test".
        JSONObject user = new JSONObject().put("username", email).put("email", email).put("password", password)
                .put("firstName", firstName).put("lastName", "Test");
        return rest("POST", "users", user).getString("objectId");
    }

    /** A new user, registered on the server and signed in on this phone; returns its objectId. */
    public static String signInNewUser(String firstName) throws Exception {
        String email = newEmail();
        String id = registerUser(email, "secret", firstName);
        // Logs in with the same password that was just registered, so ParseUser's current user is
        // the new account before any screen starts.
        com.parse.ParseUser.logIn(email, "secret");
        return id;
    }
}
