package com.mirito.wtkt;

import org.json.JSONObject;
import org.robolectric.android.controller.ActivityController;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ListView;

import com.mirito.wtkt.fragment.CommonQuestionFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import server.State;

public class WebPagesTest extends ServerTest {
    /**
     * The URLs the tests build and the URLs the app is asserted to load both start with this host.
     */
    private static final String HOST = "http://203.0.113.10:19780";

    private static WebView webView(ViewGroup holder) {
        // The screen puts its WebView as the holder's first child.
        return (WebView) holder.getChildAt(0);
    }

    private static boolean go(WebView webView, String url) {
        // Feeds a URL to the client as the WebView would on navigation. True means the app handled
        // the link itself.
        return shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, url);
    }

    @Test
    public void pageCarriesTheUsersSignAndItsLinksAndBridgeGoWhereTheCodeSends() {
        State.User user = loggedInUser();
        Intent intent = new Intent(app, CommonWebViewActivity.class)
                .putExtra("ExtraWebPath", HOST + "/magency.html?id=1").putExtra("ExtraWebTitle", "蓝天教育");
        ActivityController<CommonWebViewActivity> screen = Robolectric.buildActivity(CommonWebViewActivity.class, intent).setup();
        CommonWebViewActivity page = screen.get();
        WebView web = webView((ViewGroup) page.findViewById(R.id.ll_webview));
        Uri loaded = Uri.parse(shadowOf(web).getLastLoadedUrl());
        // user_id and sign are added to a path that had only id=1.
        assertEquals(user.userId, loaded.getQueryParameter("user_id"));
        assertEquals(32, loaded.getQueryParameter("sign").length());

        WebViewClient client = shadowOf(web).getWebViewClient();
        // Page start and finish are driven by hand. After finish, the error and loading views are
        // both hidden.
        client.onPageStarted(web, loaded.toString(), null);
        client.onPageFinished(web, loaded.toString());
        assertEquals(View.GONE, page.findViewById(R.id.ll_webview_error).getVisibility());
        assertEquals(View.GONE, page.findViewById(R.id.ll_loading).getVisibility());
        go(web, "app://retry");
        assertEquals(loaded.toString(), shadowOf(web).getLastLoadedUrl());

        assertTrue(go(web, "app://browser?url=" + Uri.encode(HOST + "/mcourseDetails.html?id=101") + "&title=x"));
        Intent next = shadowOf(page).getNextStartedActivity();
        assertEquals(CommonWebViewActivity.class.getName(), next.getComponent().getClassName());
        // The browser link opens another web screen whose path also gains the user's id.
        assertEquals(user.userId, Uri.parse(next.getStringExtra("ExtraWebPath")).getQueryParameter("user_id"));

        go(web, "app://apply?agencyId=1&agencyName=" + Uri.encode("蓝天教育"));
        assertEquals("先实名认证", ShadowToast.getTextOfLatestToast());
        next = shadowOf(page).getNextStartedActivity();
        assertEquals(NewTotalVerifyActivity.class.getName(), next.getComponent().getClassName());
        // A logged-in user without a verified identity is sent to page 0 of the verification
        // wizard.
        assertEquals(0, next.getIntExtra("verifyPage", -1));

        go(web, "app://apply?agencyId=0&agencyName=" + Uri.encode("蓝天教育"));
        assertEquals("请输入正确的机构名称", ShadowToast.getTextOfLatestToast());

        go(web, "app://register");
        assertEquals("已经登录，请安全退出后注册！", ShadowToast.getTextOfLatestToast());

        String share = "{\"handlerName\":\"JsToNativeHandler\",\"data\":{\"operation\":\"shareContent\",\"content\":"
                + "{\"shareTitle\":\"雅思7分保障班\",\"shareUrlString\":\"" + HOST + "/mcourseDetails.html?id=105\"}}}";
        // The bridge message is a JSON envelope, URL-encoded into the message parameter. Its
        // content gives the share title and link.
        assertTrue(go(web, "wvjbscheme://message?message=" + Uri.encode(share)));
        waitFor(() -> page.findViewById(R.id.iv_share).getVisibility() == View.VISIBLE);
        page.findViewById(R.id.ll_share).performClick();
        // The share button opens a chooser. The intent wrapped in EXTRA_INTENT carries the title
        // as subject and the link as text.
        Intent sent = shadowOf(page).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("雅思7分保障班", sent.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals(HOST + "/mcourseDetails.html?id=105", sent.getStringExtra(Intent.EXTRA_TEXT));
        screen.destroy();
        assertTrue(shadowOf(web).wasDestroyCalled());
    }

    @Test
    public void linksSendALoggedOutUserToLogInAndHomeUnwindsToTheMainScreen() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.selectTab(MainActivity.MY);
        Intent intent = new Intent(app, CommonWebViewActivity.class).putExtra("ExtraWebPath", HOST + "/mdiscovery.html?sign=x");
        CommonWebViewActivity page = Robolectric.buildActivity(CommonWebViewActivity.class, intent).setup().get();
        WebView web = webView((ViewGroup) page.findViewById(R.id.ll_webview));
        // Without a session, the page loads with no query: the given sign=x is dropped and no
        // user_id is added.
        assertEquals(HOST + "/mdiscovery.html", shadowOf(web).getLastLoadedUrl());

        go(web, "app://apply?agencyId=1&agencyName=" + Uri.encode("蓝天教育"));
        assertEquals(LoginActivity.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());

        go(web, "app://home");
        assertTrue(page.isFinishing());
        main.onResume();
        assertEquals(R.id.rb_home, ((android.widget.RadioGroup) main.findViewById(R.id.rg_main_tab)).getCheckedRadioButtonId());
        // Only checks that the link is handled without throwing.
        go(web, "app://resetPwd?newValue=abc");
    }

    @Test
    public void discoverTabShowsTheDiscoverPage() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.rb_discover).performClick();
        waitFor(() -> main.findViewById(R.id.ll_confirm_webview) != null && main.findViewById(R.id.ll_confirm_webview).isShown());
        WebView web = webView((ViewGroup) main.findViewById(R.id.ll_confirm_webview));
        assertEquals(HOST + "/mdiscovery.html", shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void encyclopediaListsTheQuestionsAndOpensAnAnswer() {
        EncyclopediasActivity encyclopedia = Robolectric.buildActivity(EncyclopediasActivity.class).setup().get();
        ListView questions = null;
        for (Fragment fragment : encyclopedia.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof CommonQuestionFragment) {
                questions = (ListView) fragment.getView().findViewById(R.id.lv_fragment_list);
            }
        }
        // questions is reassigned in the loop, so the lambda below needs this effectively final
        // copy.
        ListView list = questions;
        waitFor(() -> list.getAdapter() != null);
        assertEquals(3, list.getAdapter().getCount());

        BaikeActivity baike = Robolectric.buildActivity(BaikeActivity.class).setup().get();
        ListView baikeList = (ListView) baike.findViewById(R.id.lv_question_list);
        waitFor(() -> baikeList.getAdapter() != null);
        View row = baikeList.getAdapter().getView(0, null, baikeList);
        row.findViewById(R.id.tv_item_question_ask_title).performClick();
        // The row is bound again to show what the click changed. On that rebind the answer is
        // visible.
        row = baikeList.getAdapter().getView(0, row, baikeList);
        assertEquals(View.VISIBLE, row.findViewById(R.id.tv_item_question_answer).getVisibility());
        // Only checks that an empty JSON object is taken without throwing.
        baike.showView(new JSONObject());
    }
}
