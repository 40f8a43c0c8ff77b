/*
 * Tests the web and dialog views the SDK opens: the customer center WebView and its help page, the
 * promotion and inspection banners, policy and profile pages opened in a browser, the dashboard
 * dispatcher, and Utility's list-height helper. View outcomes reach the game as onViewClose or
 * onViewError events carrying a view kind.
 */
package com.brareno.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.http.SslCertificate;
import android.net.http.SslError;
import android.view.ViewGroup;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.brareno.PPTestBase;
import com.brareno.ui.activity.PPCustomerCenter;
import com.brareno.ui.internal.Utility;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import standin.PlatformServer;

public class ViewsTest extends PPTestBase {

	/**
	 * Opening returns true and starts PPCustomerCenter. The test builds it from that intent and
	 * waits until the help page request reaches the server.
	 */
	private PPCustomerCenter openCustomerCenter(String nation) {
		assertTrue(pp.openCustomerCenter(activity, nation));
		PPCustomerCenter center = Robolectric.buildActivity(PPCustomerCenter.class, shadowOf(activity).getNextStartedActivity()).setup().get();
		await(() -> server.requests().stream().anyMatch(r -> r.path.equals("/matrix/www/mobile/help")));
		return center;
	}

	@Test
	public void customerCenterLoadsTheHelpPageOfTheMemberAndReportsClose() throws Exception {
		long memberId = loginAsGuest().getLong("member_id");
		PPCustomerCenter center = openCustomerCenter(null);
		String url = shadowOf((WebView) center.findViewById(R.id.pp_customer_webview)).getLastLoadedUrl();
		// The help URL sits on the local server with app_id and member id in its query. The page
		// request names the user as the member id plus _guest.
		assertTrue(url, url.startsWith("http://127.0.0.1:" + server.getPort() + "/matrix/www/mobile/help?app_id=1&member_id=" + memberId));
		PlatformServer.Recorded page = server.requests().get(server.requests().size() - 1);
		assertEquals(memberId + "_guest", page.params.get("user_name"));
		assertEquals("BRARENO", page.params.get("user_type"));

		WebView webView = center.findViewById(R.id.pp_customer_webview);
		// An untrusted certificate raises a dialog, and pressing its positive button must end in
		// cancel, never proceed.
		StringBuilder answers = new StringBuilder();
		SslErrorHandler handler = new SslErrorHandler() {
			@Override
			public void proceed() {
				answers.append("proceed");
			}

			@Override
			public void cancel() {
				answers.append("cancel");
			}
		};
		shadowOf(webView).getWebViewClient().onReceivedSslError(webView, handler,
				new SslError(SslError.SSL_UNTRUSTED, new SslCertificate("help", "nobody", "", ""), url));
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		await(() -> answers.length() > 0);
		assertEquals("cancel", answers.toString());

		// Finishing the activity reports CUSTOMER_CENTER as closed, with no view error.
		center.finish();
		assertEquals(PP.PP_VIEW_KIND_CUSTOMER_CENTER, awaitEvent("onViewClose").getInt("view_kind"));
		assertFalse(events.stream().anyMatch(e -> e.startsWith("onViewError")));
	}

	@Test
	public void customerCenterPageWithoutSuccessMarkIsAViewError() throws Exception {
		// With nation XX the page lacks the success mark, so the view reports ERROR_UNKNOWN.
		openCustomerCenter("XX");
		assertEquals("ERROR_UNKNOWN", awaitEvent("onViewError").getString("result_msg"));
	}

	@Test
	public void promotionBannerNotTodayHidesItUntilTomorrow() throws Exception {
		// The banner shows its message in an alert dialog. The negative button closes the view,
		// blocks this banner id from popping up again, and keeps the payload given when opening.
		long bannerId = server.addBanner("promotion", "Sale", "Half price today", "https://shop.example/sale");
		loginAsGuest();
		assertTrue(pp.openPromotionBanner(activity, "promotion", "from-title"));
		await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog banner = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Half price today", shadowOf(banner).getMessage().toString());
		banner.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		assertEquals(PP.PP_VIEW_KIND_PROMOTION_BANNER, awaitEvent("onViewClose").getInt("view_kind"));
		assertFalse(Utility.canPopupBanner(activity, bannerId));
		assertEquals("from-title", Utility.getPromotionBannerPayload());

		// Reopening the promotion through the dashboard closes at once without a dialog, because
		// the banner is hidden.
		events.clear();
		ShadowAlertDialog.reset();
		pp.openDashboard(activity, PP.PP_VIEW_KIND_PROMOTION_BANNER);
		awaitEvent("onViewClose");
		assertNull(ShadowAlertDialog.getLatestAlertDialog());

		events.clear();
		// An inspection banner with no link closes on its positive button.
		server.addBanner("inspection", "Inspection", "Back at 6", null);
		pp.openDashboard(activity, PP.PP_VIEW_KIND_INSPECTION_BANNER);
		await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertEquals(PP.PP_VIEW_KIND_INSPECTION_BANNER, awaitEvent("onViewClose").getInt("view_kind"));
	}

	@Test
	public void equalRowListHeightWithoutContentRows() {
		// A 100 by 100 list with an empty adapter is measured without and then with a header view.
		// With no content rows, equal-row mode and normal mode must give the same height.
		ListView list = new ListView(activity);
		list.setLayoutParams(new ViewGroup.LayoutParams(100, 100));
		list.setAdapter(new ArrayAdapter<String>(activity, android.R.layout.simple_list_item_1));
		Utility.setListViewHeightBasedOnChildren(list, true);
		list.addHeaderView(new TextView(activity));
		Utility.setListViewHeightBasedOnChildren(list, true);
		int equalRows = list.getLayoutParams().height;
		Utility.setListViewHeightBasedOnChildren(list, false);
		assertEquals(list.getLayoutParams().height, equalRows);
	}

	@Test
	public void platformPagesOpenOnTheWebBase() throws Exception {
		// Terms open as an ACTION_VIEW intent on the web base with member_id 0, since this test
		// has not logged in.
		pp.openTermsAndPolicy(activity);
		Intent page = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, page.getAction());
		assertEquals("http://127.0.0.1:" + server.getPort() + "/matrix/www/mobile/policies/tos?app_id=1&member_id=0", page.getDataString());

		Result profile = new Result();
		// The profile page opens in a browser, and the same URL is returned to the callback.
		pp.openProfile(activity, "10001", profile);
		JSONObject opened = profile.await();
		assertEquals(shadowOf(activity).getNextStartedActivity().getDataString(), opened.getJSONObject("data").getString("url"));
		// The dashboard opens the customer center for its view kind, and returns false for an
		// unknown kind such as 42.
		assertTrue(pp.openDashboard(activity, PP.PP_VIEW_KIND_CUSTOMER_CENTER));
		assertEquals(PPCustomerCenter.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		assertFalse(pp.openDashboard(activity, 42));
	}
}
