/*
 * Robolectric tests that drive MainActivity through its menus, dialogs and pages against a local
 * HttpServer started before each test. The server logs each request into received and answers with
 * a JSON body naming the method. The paths /slow and /missing add a delay or a 404. Helpers move
 * the ViewPager, pick the method, add or delete headers through their dialogs, and send while
 * pumping the main looper, since results reach the views only when it is idled.
 */
package com.example.postsir;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private ActivityController<MainActivity> controller;
    private MainActivity activity;
    private HttpServer server;
    /**
     * Base address with the chosen port, ending in a slash so that paths like slow and missing can
     * be appended.
     */
    private String url;
    /** Each request the server got: method, X-Token header and body. */
    private final List<String> received = new ArrayList<>();

    @Before
    public void start() throws Exception {
        // Port 0 lets the system choose a free port, which is read back below to build url.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            // A missing X-Token header gives null, which string concatenation writes as the text
            // null, as in "GET null ".
            received.add(exchange.getRequestMethod() + " " + exchange.getRequestHeaders().getFirst("X-Token") + " " + body);
            if (exchange.getRequestURI().getPath().equals("/slow")) {
                try {
                    // Keeps the exchange open long enough for a test to destroy the activity while
                    // the request is still running.
                    Thread.sleep(200);
                } catch (InterruptedException e) {
                    throw new RuntimeException(e);
                }
            }
            byte[] json = ("{\"method\":\"" + exchange.getRequestMethod() + "\"}").getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().add("Content-Type", "application/json");
            // The body length is sent up front, and a /missing request still gets the same JSON
            // body, only with status 404.
            exchange.sendResponseHeaders(exchange.getRequestURI().getPath().equals("/missing") ? 404 : 200, json.length);
            exchange.getResponseBody().write(json);
            exchange.close();
        });
        server.start();
        url = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
        // setup() takes the activity through create, start, resume and visible, so all pages and
        // their views exist.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
    }

    @After
    public void stop() {
        controller.destroy();
        server.stop(0);
    }

    private void idle() {
        // Runs all tasks queued on the main looper, including EventBus deliveries made with
        // ThreadMode.MAIN.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void select(int page) {
        ((ViewPager) activity.findViewById(R.id.main_viewpage)).setCurrentItem(page, false);
        idle();
    }

    private void chooseMethod(int position) {
        ((Spinner) activity.findViewById(R.id.request_type)).setSelection(position);
        idle();
    }

    private void setText(int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /**
     * Reads the text of each child of a LinearLayout, in order. Used for both the request header
     * rows and the response header rows.
     */
    private List<String> rows(int id) {
        List<String> rows = new ArrayList<>();
        LinearLayout layout = activity.findViewById(id);
        for (int i = 0; i < layout.getChildCount(); i++) {
            rows.add(((TextView) layout.getChildAt(i)).getText().toString());
        }
        return rows;
    }

    private void addHeader(String key, String value) {
        // The add item opens HeaderFragmentDialog, and idling lets the dialog appear before it is
        // looked up.
        shadowOf(activity).clickMenuItem(R.id.item_add);
        idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.header_key)).setText(key);
        ((EditText) dialog.findViewById(R.id.header_value)).setText(value);
        ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    /** Opens the delete menu; chooses and confirms the given key unless it is null. Returns the keys listed. */
    private List<String> deleteHeader(String key) {
        shadowOf(activity).clickMenuItem(R.id.item_delete);
        idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ListView list = dialog.getListView();
        List<String> keys = new ArrayList<>();
        for (int i = 0; i < list.getCount(); i++) {
            keys.add(list.getItemAtPosition(i).toString());
        }
        if (key != null) {
            // The row is chosen by its place in the listed keys, and the positive button then
            // confirms it.
            list.performItemClick(null, keys.indexOf(key), 0);
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            idle();
        }
        return keys;
    }

    /** Sends from the request menu and waits until a new progress dialog has closed. */
    private void send() throws InterruptedException {
        // The dialog shown before the click is remembered, so an earlier, already closed progress
        // dialog is not mistaken for this send's.
        Dialog before = ShadowDialog.getLatestDialog();
        shadowOf(activity).clickMenuItem(R.id.item_send);
        // At most 500 rounds of 10 ms, about five seconds, pumping the looper each time so the
        // response can be delivered.
        for (int i = 0; i < 500; i++) {
            Thread.sleep(10);
            idle();
            Dialog dialog = ShadowDialog.getLatestDialog();
            if (dialog != before && dialog instanceof ProgressDialog && !dialog.isShowing()) {
                return;
            }
        }
        throw new AssertionError("the progress dialog did not close");
    }

    @Test
    public void startShowsRequestAndResponsePages() {
        TabLayout tabs = activity.findViewById(R.id.main_tablayout);
        assertEquals("Request", tabs.getTabAt(0).getText());
        assertEquals("Response", tabs.getTabAt(1).getText());
        assertEquals("History", tabs.getTabAt(2).getText());
        Spinner type = activity.findViewById(R.id.request_type);
        assertEquals("GET", type.getItemAtPosition(0));
        assertEquals("POST", type.getItemAtPosition(1));
        assertNotNull(activity.findViewById(R.id.request_url));
        assertNotNull(activity.findViewById(R.id.request_body));
        TabLayout responseTabs = activity.findViewById(R.id.response_tablayout);
        assertEquals("Header", responseTabs.getTabAt(0).getText());
        assertEquals("Text", responseTabs.getTabAt(1).getText());
    }

    @Test
    public void aboutMenuOpensAboutActivity() {
        select(1);
        shadowOf(activity).clickMenuItem(R.id.item_about);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(AboutActivity.class.getName(), intent.getComponent().getClassName());
        assertNotNull(Robolectric.buildActivity(AboutActivity.class, intent).setup().get());
    }

    @Test
    public void getDisablesAndEmptiesBodyAndPostEnablesIt() {
        Spinner type = activity.findViewById(R.id.request_type);
        EditText body = activity.findViewById(R.id.request_body);
        // Switching to POST enables the body, and switching back to GET both disables it and
        // clears the typed text.
        type.setSelection(1);
        idle();
        assertTrue(body.isEnabled());
        body.setText("a=1");
        type.setSelection(0);
        idle();
        assertFalse(body.isEnabled());
        assertEquals("", body.getText().toString());
    }

    @Test
    public void addHeaderAddsOneRowPerKey() {
        addHeader("X-Token", "abc");
        assertEquals(List.of("X-Token=abc"), rows(R.id.request_list));
        addHeader("X-Token", "other");
        // A second header with an existing key shows a toast and adds no row, so the list still
        // holds only X-Token=abc.
        assertEquals("已有相同头部信息,不能再填写", ShadowToast.getTextOfLatestToast());
        addHeader("", "empty key");
        assertEquals(List.of("X-Token=abc"), rows(R.id.request_list));
    }

    @Test
    public void deleteHeaderRemovesTheChosenRowAndEntry() {
        shadowOf(activity).clickMenuItem(R.id.item_delete);
        idle();
        assertEquals("没有可以删除的头部信息", ShadowToast.getTextOfLatestToast());
        addHeader("b", "2");
        addHeader("a", "1");
        // Keys are listed in the order they were added, b then a, not sorted.
        assertEquals(List.of("b", "a"), deleteHeader("a"));
        assertEquals(List.of("b=2"), rows(R.id.request_list));
        // Passing null only reads the list, which shows one key left after the delete.
        assertEquals(List.of("b"), deleteHeader(null));
    }

    @Test
    public void sendGetWithHeaderShowsResponseHeadersAndBody() throws Exception {
        setText(R.id.request_url, url);
        addHeader("X-Token", "abc");
        send();
        // One request reached the server: method GET, header value abc and an empty body, hence
        // the trailing space.
        assertEquals(List.of("GET abc "), received);
        assertEquals("发送成功", ShadowToast.getTextOfLatestToast());
        List<String> headers = rows(R.id.response_header);
        assertTrue(headers.contains("Status Code:HTTP/1.1 200 OK"));
        // HttpServer normalizes header names, so the server's Content-Type arrives as
        // Content-type.
        assertTrue(headers.contains("Content-type:application/json"));
        assertEquals("{\n\t\"method\": \"GET\"\n}", ((TextView) activity.findViewById(R.id.response_text)).getText().toString());

        // Leaving the screen while a request runs: its answer arrives after the fragment has gone.
        setText(R.id.request_url, url + "slow");
        shadowOf(activity).clickMenuItem(R.id.item_send);
        idle();
        // Pause, stop and destroy run in order while the slow request is still waiting on the
        // server.
        controller.pause().stop().destroy();
        // About one second of pumping the looper lets the late answer arrive with no fragment left
        // to show it.
        for (int i = 0; i < 100; i++) {
            Thread.sleep(10);
            idle();
        }
        // Both requests reached the server, and the late response was handled without an exception
        // escaping.
        assertEquals(2, received.size());
        // A fresh activity is built so that stop() in @After destroys a live controller.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
    }

    @Test
    public void sendPostSendsBodyAndReplacesResponse() throws Exception {
        setText(R.id.request_url, url);
        send();
        // Row count of the first response, kept to compare after the second send.
        int headerRows = rows(R.id.response_header).size();
        chooseMethod(1);
        setText(R.id.request_body, "{\"a\": \"b c\"}");
        send();
        // received.get(1) is the POST. With no X-Token header the middle field is null, and the
        // body arrives unchanged.
        assertEquals("POST null {\"a\": \"b c\"}", received.get(1));
        // The same count after the second send shows the header rows are replaced, not appended.
        assertEquals(headerRows, rows(R.id.response_header).size());
        assertEquals("{\n\t\"method\": \"POST\"\n}", ((TextView) activity.findViewById(R.id.response_text)).getText().toString());
    }

    @Test
    public void sendErrorsSendNothingOrShowTheFailure() throws Exception {
        shadowOf(activity).clickMenuItem(R.id.item_send);
        // The toast is awaited by polling for up to about five seconds, since it may only appear
        // after some looper rounds.
        for (int i = 0; i < 500 && ShadowToast.getTextOfLatestToast() == null; i++) {
            Thread.sleep(10);
            idle();
        }
        assertEquals("URL不能为空", ShadowToast.getTextOfLatestToast());
        // An empty URL is refused before any progress dialog is created.
        assertNull(ShadowDialog.getLatestDialog());

        setText(R.id.request_url, url);
        chooseMethod(1);
        shadowOf(activity).clickMenuItem(R.id.item_send);
        idle();
        // A POST with an empty body is refused too, again with only a toast.
        assertEquals("POST请求body为必填", ShadowToast.getTextOfLatestToast());

        chooseMethod(0);
        setText(R.id.request_url, url + "missing");
        send();
        // Only the GET to missing reached the server, because the two refused sends made no
        // request.
        assertEquals(List.of("GET null "), received);
        assertEquals("发送失败", ShadowToast.getTextOfLatestToast());
        // A 404 leaves the response text empty, since no earlier response was shown in this test.
        assertEquals("", ((TextView) activity.findViewById(R.id.response_text)).getText().toString());
    }

    @Test
    public void historyListsSentRequestsNewestFirstAndLoadsThemBack() throws Exception {
        setText(R.id.request_url, url);
        chooseMethod(1);
        setText(R.id.request_body, "a b");
        send();
        chooseMethod(0);
        addHeader("X-Token", "abc");
        send();
        select(2);
        ListView list = activity.findViewById(R.id.history_list);
        // Each send adds one history row, and the GET, sent second, is listed first.
        assertEquals(2, list.getCount());
        assertTrue(list.getItemAtPosition(0).toString().startsWith("GET " + url + "\n"));
        assertTrue(list.getItemAtPosition(1).toString().startsWith("POST " + url + "\n"));

        // The URL is cleared first, so loading row 0 is seen to fill it again.
        setText(R.id.request_url, "");
        list.performItemClick(null, 0, 0);
        idle();
        assertEquals(url, ((EditText) activity.findViewById(R.id.request_url)).getText().toString());
        assertEquals("GET", ((Spinner) activity.findViewById(R.id.request_type)).getSelectedItem());
        assertEquals(List.of("X-Token=abc"), rows(R.id.request_list));

        list.performItemClick(null, 1, 0);
        idle();
        assertEquals("POST", ((Spinner) activity.findViewById(R.id.request_type)).getSelectedItem());
        assertEquals("a b", ((EditText) activity.findViewById(R.id.request_body)).getText().toString());
        // The POST row was sent without headers, so loading it leaves no header rows at all.
        assertEquals(List.of(), rows(R.id.request_list));
        select(0);
        shadowOf(activity).clickMenuItem(R.id.item_delete);
        idle();
        assertEquals("没有可以删除的头部信息", ShadowToast.getTextOfLatestToast());

        controller.destroy();
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        // A new activity lists the same two rows, so the history was read back from the database.
        assertEquals(2, ((ListView) activity.findViewById(R.id.history_list)).getCount());
    }
}
