/*
 * Starts an EMMA session against a local HTTP server, takes a Robolectric activity through setup
 * and pause, then waits and prints the request bodies the server recorded.
 */
package io.emma.android;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import webservice.WebServiceStandIn;

@RunWith(RobolectricTestRunner.class)
public class Example {

  @Test
  public void run() throws Exception {
    WebServiceStandIn webService = new WebServiceStandIn();
    EMMA.getInstance().startSession(RuntimeEnvironment.getApplication(), webService.getUrl());
    Robolectric.buildActivity(Activity.class).setup().pause();
    // Runs main-looper tasks that are due within the next 150 ms of Robolectric's clock.
    ShadowLooper.idleMainLooper(150, TimeUnit.MILLISECONDS);
    // Uses real wall-clock time, so requests sent from other threads can reach the server before
    // its list is read.
    Thread.sleep(2000);
    System.out.println("The web service received: " + webService.getOperations());
  }
}
