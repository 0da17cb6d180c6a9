/*
 * Lazily created singleton that starts the New Relic agent with its crash reporting turned off and
 * registers a second reporter through c_2.a, then forwards the user identity, tenant and error
 * details to both of them.
 */
package net.telmeria.rockettv.analytics;

import a.a.a.a.c_2;

import android.content.Context;

import com.newrelic.agent.android.NewRelic;

public class AnalyticsManager {

   /**
    * Created on the first getInstance call and reused afterwards; the private constructor means no
    * other instance can be built.
    */
   private static AnalyticsManager instance = null;

   public static AnalyticsManager getInstance() {
      if (instance == null) {
         instance = new AnalyticsManager();
      }

      return instance;
   }

   private AnalyticsManager() {
   }

   public void start(Context context) {
      NewRelic.withApplicationToken("YOUR_NEW_RELIC_APP_TOKEN")
            .withCrashReportingEnabled(false)
            .start(context);
      c_2.a(context, new com.a.a.a_2());
   }

   public void setUserAttributes(String userToken, String tenant) {
      // SessionManager.logout passes a null token here, so a logged-out user is reported as guest
      // to both reporters.
      if (userToken == null) {
         userToken = "guest";
      }

      // Set user information
      NewRelic.setAttribute("userID", userToken);
      NewRelic.setAttribute("tenant", tenant);

      // pass the user identifier and tenant to the crash reporter
      com.a.a.a_2.e().c.b(userToken);
      com.a.a.a_2.e().c.a("Tenant", tenant);
   }

   public void logError(String actionName, String errorMessage, Throwable throwable) {
      // attach the response and request name to the crash report
      com.a.a.a_2.e().c.a("Response: " + errorMessage);
      com.a.a.a_2.e().c.a("Request Name", actionName);

      // report the exception
      com.a.a.a_2.e().c.a(throwable);
   }
}
