/*
 * Robolectric tests that drive the SDK against a local web service started for each test. They
 * pause activities to trigger a flush, read back the posted operation arrays, and check campaigns,
 * push payloads, deep links and AdBalls. The class is also an in-app listener that records each
 * callback, and shared singletons are reset after every test.
 */
package io.emma.android;

import static io.emma.android.model.EMMACampaign.Type.*;
import static org.junit.Assert.*;
import static org.robolectric.Robolectric.buildActivity;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.*;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.*;
import android.view.*;
import android.webkit.*;
import android.widget.*;

import io.emma.android.activities.*;
import io.emma.android.controllers.*;
import io.emma.android.interfaces.EMMAInAppMessageInterface;
import io.emma.android.model.*;
import io.emma.android.model.internal.EMMANotification;

import org.json.JSONObject;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.*;
import java.time.Duration;
import java.util.*;
import java.util.function.Supplier;

import webservice.WebServiceStandIn;

@RunWith(RobolectricTestRunner.class)
public class EMMATest implements EMMAInAppMessageInterface {

  private final android.app.Application app = RuntimeEnvironment.getApplication();
  private final EMMA emma = EMMA.getInstance();
  /**
   * Callbacks heard by this instance, in order, such as "shown 7", "hide 7" or "close 7".
   */
  private final List<String> calls = new ArrayList<>();
  private WebServiceStandIn webService;

  @Before
  public void startSession() throws Exception {
    webService = new WebServiceStandIn();
    emma.startSession(app, webService.getUrl());
  }

  /**
   * EMMA, EMMAConfig and EMMASecurityController are process-wide, so listeners, screen tracking
   * and the whitelist must be put back or they carry into the next test; whitelist() with no
   * prefixes empties the list.
   */
  @After
  public void resetStatics() {
    webService.stop();
    emma.getInAppListeners().clear();
    EMMAConfig.getInstance(app).setTrackScreenEvents(true);
    whitelist();
  }

  /**
   * Advances the main looper's clock and runs the main-thread tasks that fall due.
   */
  private static void idleFor(int ms) {
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
  }

  private static <T> T await(Supplier<T> supplier) throws InterruptedException {
    T value;
    // Polls every 20 ms, up to 500 tries (about 10 s), running due main-thread tasks each time so
    // that answers posted from background threads get handled.
    for (int i = 0; (value = supplier.get()) == null; i++) {
      assertTrue(i < 500);
      Thread.sleep(20);
      idleFor(0);
    }
    return value;
  }

  // Pauses past the background check; returns the next posted array.
  private String background(ActivityController<?> activity) throws InterruptedException {
    var posted = webService.getOperations();
    var posts = posted.size();
    activity.pause();
    idleFor(150);
    // Example: with 1 post already made, it waits until a second arrives and returns the one at
    // index 1.
    return await(() -> posted.size() > posts ? posted.get(posts) : null);
  }

  private Intent opened() {
    return shadowOf(app).getNextStartedActivity();
  }

  private static int count(String text, String part) {
    // A limit of -1 keeps trailing empty strings, so a match at the very end counts: "a,b," split
    // on "," gives 3 pieces, so 2.
    return text.split(part, -1).length - 1;
  }

  private static long ms(String posted) {
    // The greedy leading .* makes the last "ms" value in the array win; text without one makes
    // parseLong throw.
    return Long.parseLong(posted.replaceAll(".*\"ms\":(\\d+).*", "$1"));
  }

  private static JSONObject json(EMMACampaign.Type type, int id) throws Exception {
    return new JSONObject().put("id", id).put("type", type).put("url", "https://emma.test/" + id);
  }

  private static ActivityController<Activity> activity() {
    return buildActivity(Activity.class).setup();
  }

  private ActivityController<EMMAWebViewActivity> webView(EMMACampaign.Type type, boolean canClose)
      throws Exception {
    return buildActivity(EMMAWebViewActivity.class, EMMAWebViewActivity.makeIntent(
        app, new EMMACampaign(json(type, 7)), canClose)).setup();
  }

  public void onShown(EMMACampaign campaign) {
    calls.add("shown " + campaign.getCampaignID());
  }

  public void onHide(EMMACampaign campaign) {
    calls.add("hide " + campaign.getCampaignID());
  }

  public void onClose(EMMACampaign campaign) {
    calls.add("close " + campaign.getCampaignID());
  }

  private static void whitelist(String... prefixes) {
    EMMASecurityController.getInstance().setWhitelist(Arrays.asList(prefixes));
  }

  @Test
  public void sessionStartsOnceTracksScreensAndTimesEachStayInTheForeground() throws Exception {
    // Expects the 50 ms pause to stay within one session: a single start_session, plus a screen
    // event for each of the two activities.
    activity().pause();
    var activity = activity().pause();
    idleFor(50);
    activity.resume();
    idleFor(200);
    var posted = background(activity);
    assertEquals(1, count(posted, "start_session"));
    assertEquals(2, count(posted, "e_screen_event"));
    assertTrue(ms(posted) >= 350);
    activity.resume();
    idleFor(300);
    // ms / 100 == 4 accepts 400 to 499; this stay idles 300 ms while resumed plus 150 ms inside
    // background().
    assertTrue(ms(background(activity)) / 100 == 4);
  }

  @Test
  public void customEventReachesTheWebServiceOnTheFirstPostThatWorks() throws Exception {
    var activity = activity();
    var request = new EMMAEventRequest("purchase");
    request.setAttributes(Collections.singletonMap("price", 10));
    emma.trackEvent(request);
    // With the service stopped, the flush on pause fails, so the event must stay queued until a
    // flush reaches the new service.
    webService.stop();
    activity.pause();
    idleFor(150);
    webService = new WebServiceStandIn();
    // Only the URL changes; the same queue posts to it because flush reads the URL each time.
    EMMAConfig.getInstance(app).setWebServiceUrl(webService.getUrl());
    var posted = background(activity.resume());
    assertTrue(posted.contains("\"token\":\"purchase\"") && posted.contains("\"price\":10"));
  }

  @Test
  public void screenEventsSkipTheWebViewAndStopWhenTurnedOff() throws Exception {
    var activity = activity().pause();
    // The web view activity opens between steps of the plain activity; both expected screen events
    // must come from the plain activity.
    var webView = webView(ADBALL, true);
    activity.stop();
    webView.pause();
    activity.restart().resume();
    // From here on, the new activity must add no screen event.
    EMMAConfig.getInstance(app).setTrackScreenEvents(false);
    activity();
    assertEquals(2, count(background(activity), "e_screen_event"));
  }

  @Test
  public void everyListenerHearsShownHideAndClose() throws Exception {
    var other = new EMMATest();
    // The null entry must be skipped without stopping the other listeners.
    emma.getInAppListeners().addAll(Arrays.asList(this, null, other));
    var campaign = new EMMACampaign(json(STARTVIEW, 7));
    CommunicationActivity.invokeShownListeners(campaign);
    CommunicationActivity.invokeHideListeners(campaign);
    CommunicationActivity.invokeCloseListener(campaign);
    assertEquals(Arrays.asList("shown 7", "hide 7", "close 7"), calls);
    assertEquals(calls, other.calls);
  }

  @Test
  public void clicksAndImpressionsReachTheWebServiceAsText() throws Exception {
    var activity = activity();
    // The communication id is passed as a number and the campaign id as text, yet both must arrive
    // as JSON strings, as the quoted "2" and "7" check.
    CommunicationActivity.sendClick(2, "7");
    CommunicationActivity.sendImpression(2, "7");
    var posted = background(activity);
    assertTrue(posted.contains("\"e_click\"") && posted.contains("\"e_impression\""));
    // Two matches each: one from the click and one from the impression.
    assertEquals(2, count(posted, "\"e_inapp_communication_id\":\"2\""));
    assertEquals(2, count(posted, "\"e_inapp_campaign_id\":\"7\""));
  }

  @Test
  public void startViewShowsTheCampaignAndReportsIt() throws Exception {
    emma.getInAppListeners().add(this);
    var controller = webView(STARTVIEW, true);
    var activity = controller.get();
    WebView page = activity.findViewById(R.id.emma_main_webview);
    assertEquals("https://emma.test/7", shadowOf(page).getLastLoadedUrl());
    // DOWN at 0 ms and UP at 50 ms form a single tap, which the page's gesture detector turns into
    // a click.
    page.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
    page.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, 5, 5, 0));
    activity.findViewById(R.id.close_button).performClick();
    assertTrue(activity.isFinishing());
    // Only shown and close: tapping the page reports no hide.
    assertEquals(Arrays.asList("shown 7", "close 7"), calls);
    var posted = background(controller);
    assertEquals(1, count(posted, "e_impression"));
    assertEquals(1, count(posted, "e_click"));
  }

  @Test
  public void otherCampaignsReportNothingMayNotCloseAndLeaveForADeepLink() throws Exception {
    emma.getInAppListeners().add(this);
    var activity = webView(ADBALL, false).get();
    WebView page = activity.findViewById(R.id.emma_main_webview);
    // With closing not allowed, the close button is hidden and back does nothing.
    assertEquals(View.INVISIBLE, activity.findViewById(R.id.close_button).getVisibility());
    activity.onBackPressed();
    assertEquals(0, calls.size());
    var client = shadowOf(page).getWebViewClient();
    // https stays inside the page and the activity stays open; the custom scheme below leaves for
    // the system and finishes the activity.
    assertFalse(client.shouldOverrideUrlLoading(page, "https://emma.test/next"));
    assertFalse(activity.isFinishing());
    assertTrue(client.shouldOverrideUrlLoading(page, "shop://offer/1"));
    assertEquals("shop://offer/1", opened().getDataString());
    assertTrue(activity.isFinishing());
  }

  @Test
  public void deepLinkActivityOpensTheLaunchActivityWithTheLinkAndNoSession() throws Exception {
    var launcher = new ComponentName(app, Activity.class);
    var filter = new IntentFilter(Intent.ACTION_MAIN);
    filter.addCategory(Intent.CATEGORY_LAUNCHER);
    var packageManager = shadowOf(app.getPackageManager());
    // Registering Activity under MAIN and LAUNCHER lets getLaunchIntentForPackage find it, which
    // the deep-link activity needs to forward the link.
    packageManager.addActivityIfNotPresent(launcher);
    packageManager.addIntentFilterForActivity(launcher, filter);
    var landing = buildActivity(EMMADeepLinkActivity.class,
        new Intent(Intent.ACTION_VIEW, Uri.parse("shop://offer/1"))).setup();
    var opened = opened();
    assertEquals(launcher, opened.getComponent());
    assertEquals("shop://offer/1", opened.getDataString());
    assertTrue(landing.get().isFinishing());
    // The deep-link activity must start no session of its own.
    assertFalse(background(landing).contains("start_session"));
  }

  private Activity openPush(byte[] bytes) {
    var intent = new Intent(app, EMMAInternalPushActivity.class);
    // A null payload leaves the extra out; only create runs, because the push activity must
    // already be finishing after it.
    return buildActivity(EMMAInternalPushActivity.class,
        bytes == null ? intent : intent.putExtra("eMMa_new_notification", bytes)).create().get();
  }

  @Test
  public void pushOpensItsActivityAndIsMarkedSeen() {
    var parcel = Parcel.obtain();
    new EMMANotification(5, Activity.class).writeToParcel(parcel, 0);
    // Marshalled just as EMMANotification.CREATOR reads it back: id 5, then the class name.
    var push = openPush(parcel.marshall());
    var opened = opened();
    assertEquals(Activity.class.getName(), opened.getComponent().getClassName());
    assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK, opened.getFlags());
    assertTrue(app.getSharedPreferences("emma_push", 0).getBoolean("seen_5", false));
    assertEquals(5, app.getSharedPreferences("emma_data", 0).getInt("notification_id", 0));
    assertTrue(push.isFinishing());
  }

  @Test
  public void badPushPayloadsOnlyFinish() {
    var parcel = Parcel.obtain();
    parcel.writeInt(5);
    parcel.writeString("no.Such");
    // Null bytes, an empty array and an unknown class name must each finish without opening
    // anything or marking a push seen.
    for (byte[] bytes : new byte[][] {null, {}, parcel.marshall()}) {
      assertTrue(openPush(bytes).isFinishing());
      assertNull(opened());
    }
    assertTrue(app.getSharedPreferences("emma_push", 0).getAll().isEmpty());
  }

  private void putAdBall(int id, String url, int times) throws Exception {
    File image = File.createTempFile("ball", ".png");
    // A 4 by 4 PNG in a temp file is served as the image through a file: URI; PNG ignores the
    // quality of 0.
    Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888)
          .compress(Bitmap.CompressFormat.PNG, 0, new FileOutputStream(image));
    webService.putCampaign("ADBALL", json(ADBALL, id).put("url", url)
        .put("image", image.toURI().toString()).put("times", times).toString());
    // The STARTVIEW campaign 9 is served as well, so requestAdBall has an answer to wait for.
    webService.putCampaign("STARTVIEW", json(STARTVIEW, 9).toString());
  }

  private static ImageView ball(Activity on) {
    var decor = (ViewGroup) on.getWindow().getDecorView();
    // The AdBall view is added last to the decor view, so only the last child is checked.
    var last = decor.getChildAt(decor.getChildCount() - 1);
    return last instanceof ImageView ? (ImageView) last : null;
  }

  // The start view opens once the AdBall's answer was handled.
  private ImageView requestAdBall(Activity activity) throws Exception {
    emma.requestCampaign(ADBALL);
    emma.requestCampaign(STARTVIEW);
    // Both requests share one thread, so once the start view's activity has opened, the earlier
    // AdBall answer has been handled.
    await(this::opened);
    return ball(activity);
  }

  @Test
  public void adBallShowsItsImageBelowTheStatusBarAndOpensTheCampaign() throws Exception {
    var activity = activity().get();
    putAdBall(3, "https://emma.test/3", 2);
    emma.requestCampaign(ADBALL);
    // Waits for both the view and its downloaded image.
    await(() -> ball(activity) == null ? null : ball(activity).getDrawable());
    var ball = ball(activity);
    assertTrue(((FrameLayout.LayoutParams) ball.getLayoutParams()).topMargin > 0);
    ball.performClick();
    assertEquals(3, ((EMMACampaign) opened().getSerializableExtra("campaign")).getCampaignID());
    // Full screen hides the status bar, so the next ball gets no margin; times 2 leaves room for
    // this second showing.
    activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
    ball = requestAdBall(activity);
    assertEquals(0, ((FrameLayout.LayoutParams) ball.getLayoutParams()).topMargin);
  }

  @Test
  public void adBallNeedsWhitelistedUrlsTimesLeftAndALiveActivityAndReplacesTheLastOne()
      throws Exception {
    var activity = activity().get();
    // With prefixes set, both the campaign URL and the file: image URL must match one: the
    // other.test URL fails here, and the file: image fails next.
    whitelist("https://emma.test/", "file:");
    putAdBall(1, "https://other.test/1", 5);
    assertNull(requestAdBall(activity));
    whitelist("https://emma.test/");
    putAdBall(1, "https://emma.test/1", 5);
    assertNull(requestAdBall(activity));
    // An empty whitelist lets every URL through.
    whitelist();
    putAdBall(2, "https://emma.test/2", 2);
    var first = requestAdBall(activity);
    // The second ball replaces the first, which is detached from the window.
    var second = requestAdBall(activity);
    assertNull(first.getParent());
    assertNotNull(second);
    // With times 2 used up, no ball is added and the second stays the last child.
    assertSame(second, requestAdBall(activity));
    putAdBall(3, "https://emma.test/3", 5);
    activity.finish();
    assertNull(requestAdBall(activity));
  }

  @Test
  public void startViewAnswerOpensTheWebViewUnlessTheScreenChanged() throws Exception {
    putAdBall(3, "https://emma.test/3", 5);
    activity();
    emma.requestCampaign(STARTVIEW);
    var opened = await(this::opened);
    assertEquals(9, ((EMMACampaign) opened.getSerializableExtra("campaign")).getCampaignID());
    assertTrue(opened.getBooleanExtra("can_close", false));
    var next = buildActivity(Activity.class).create();
    emma.requestCampaign(STARTVIEW);
    // The screen changes after this request is made, so its answer must be dropped.
    next.start().resume();
    emma.requestCampaign(ADBALL);
    // Awaiting the later AdBall answer ensures the dropped start view has had its turn on the
    // shared thread.
    await(() -> ball(next.get()));
    assertNull(opened());
  }
}
