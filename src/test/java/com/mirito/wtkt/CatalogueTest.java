/*
 * Covers browsing the course catalogue against the fixture server: the home screen's lists,
 * category tiles, unread badge and pull-to-refresh, the three-level category screen, search with
 * per-type history, and the filter screen's price sort, price-range filter, subject popup and
 * paging. It also checks that restoring or recreating the category and filter screens leaves
 * exactly one visible fragment. Views are driven by clicks, editor actions, synthetic touch events
 * and direct calls, and results are read from adapters, started intents and shown texts.
 */
package com.mirito.wtkt;

import android.os.Bundle;
import org.json.JSONObject;
import com.mirito.wtkt.net.NetAddressUtils;
import org.robolectric.android.controller.ActivityController;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.jingchen.pulltorefresh.PullToRefreshLayout;
import com.mirito.wtkt.app.AppContext;
import com.mirito.wtkt.bean.CourseBean;
import com.mirito.wtkt.fragment.CourseListFragment;
import com.mirito.wtkt.fragment.NewHomeFragment;
import com.zhy.view.flowlayout.TagFlowLayout;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import server.State;

public class CatalogueTest extends ServerTest {

    private static void click(ListView list, int position) {
        // Uses position as the id as well, and passes a freshly built row view, since the list may
        // not have laid out that row.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
    }

    @Test
    public void homeShowsTheServersCatalogueAndUnreadBadgeAndRefreshesOnPull() {
        State.User user = loggedInUser();
        State.Message message = new State.Message();
        message.title = "欢迎";
        user.messages.add(message);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ListView courses = (ListView) main.findViewById(R.id.lv_anencies_recommend);
        waitFor(() -> courses.getAdapter() != null);

        // The recommended list holds the server's 4 courses, with the 专升本全程班 first.
        assertEquals(4, courses.getAdapter().getCount());
        assertEquals("专升本全程班", ((CourseBean) courses.getAdapter().getItem(0)).getClassName());
        // Each category tile keeps its title as child 1, and the first tile of the first row is
        // 职业技能.
        ViewGroup firstRow = (ViewGroup) ((ViewGroup) main.findViewById(R.id.ll_category)).getChildAt(0);
        assertEquals("职业技能", ((TextView) ((ViewGroup) firstRow.getChildAt(0)).getChildAt(1)).getText().toString());
        // With an unread message added before the screen opened, the message icon uses the unread
        // drawable.
        assertEquals(R.drawable.ic_message_unread,
                shadowOf(((android.widget.ImageView) main.findViewById(R.id.iv_message_img)).getDrawable()).getCreatedFromResId());

        // the first tile opens the filtered course list of its category
        firstRow.getChildAt(0).performClick();
        Intent filter = shadowOf(main).getNextStartedActivity();
        assertEquals(FilterActivity.class.getName(), filter.getComponent().getClassName());
        // The first tile starts the filter screen for category 1.
        assertEquals(1L, filter.getLongExtra("categoryId", -1));

        PullToRefreshLayout refresh = (PullToRefreshLayout) main.findViewById(R.id.refresh_view);
        long now = SystemClock.uptimeMillis();
        // A down at y 100, moves to 200 and 400, then an up, drags the layout 300 px downward,
        // enough to start a refresh.
        refresh.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 100, 100, 0));
        refresh.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 100, 200, 0));
        refresh.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 100, 400, 0));
        refresh.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 100, 400, 0));
        // The refresh has finished once the success text is shown somewhere in the layout.
        waitFor(() -> hasText(refresh, "刷新成功"));
    }

    private static boolean hasText(View view, String text) {
        // Matches only a shown TextView whose text equals the argument exactly, so hidden header
        // texts do not count.
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString()) && view.isShown()) {
            return true;
        }
        // Searches depth first and stops at the first match.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (hasText(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    /** How many fragments the screen shows. */
    private static long shownFragments(FragmentActivity screen) {
        // Null entries are filtered out before checking visibility, since the fragment list may
        // contain them.
        return screen.getSupportFragmentManager().getFragments().stream().filter(f -> f != null && f.isVisible()).count();
    }

    /** The second-level list of the category shown on the right. */
    private static ListView subjects(CategoryActivity categories) {
        // Returns null when there is no fragment list yet, or when no fragment is both visible and
        // has a view; the first match wins.
        if (categories.getSupportFragmentManager().getFragments() == null) {
            return null;
        }
        for (Fragment fragment : categories.getSupportFragmentManager().getFragments()) {
            if (fragment != null && fragment.isVisible() && fragment.getView() != null) {
                return (ListView) fragment.getView().findViewById(R.id.ll_subject);
            }
        }
        return null;
    }

    @Test
    public void categoriesLeadFromAFirstLevelToAThirdLevelSubjectsCourses() {
        CategoryActivity categories = Robolectric.buildActivity(CategoryActivity.class).setup().get();
        ListView firstLevel = (ListView) categories.findViewById(R.id.lv_category_list);
        waitFor(() -> firstLevel.getAdapter() != null);
        // The server has 5 first-level categories; index 2 is the one whose subjects are checked
        // below.
        assertEquals(5, firstLevel.getAdapter().getCount());

        click(firstLevel, 2);
        waitFor(() -> subjects(categories) != null && subjects(categories).getAdapter() != null);
        ListView second = subjects(categories);
        // Two second-level subjects, the first of which is 英语.
        assertEquals(2, second.getAdapter().getCount());
        View row = second.getAdapter().getView(0, null, second);
        assertEquals("英语", ((TextView) row.findViewById(R.id.tv_second_subject)).getText().toString());
        GridView third = (GridView) row.findViewById(R.id.gv_third_subject);
        // Item 1 of the first row's third-level grid starts the filter screen for 托福 (20102),
        // carrying first-level id 2.
        third.performItemClick(third.getAdapter().getView(1, null, third), 1, 1);
        Intent filter = shadowOf(categories).getNextStartedActivity();
        assertEquals(20102L, filter.getLongExtra("categoryId", -1));
        assertEquals(2L, filter.getLongExtra("firstGradeCategoryId", -1));
        assertEquals("托福", filter.getStringExtra("categoryTitle"));

        ActivityController<CategoryActivity> stopped = Robolectric.buildActivity(CategoryActivity.class).setup();
        // Pausing, saving state and stopping must leave the screen with a fragment list and
        // nothing thrown.
        stopped.pause().saveInstanceState(new Bundle()).stop();
        waitFor(() -> stopped.get().getSupportFragmentManager().getFragments() != null);

        ActivityController<CategoryActivity> again = Robolectric.buildActivity(CategoryActivity.class).setup();
        waitFor(() -> subjects(again.get()) != null);
        // Each recreation restores fragments from saved state; after two of them there must still
        // be exactly one visible fragment, not a stack of copies.
        again.recreate();
        waitFor(() -> subjects(again.get()) != null);
        again.recreate();
        waitFor(() -> subjects(again.get()) != null);
        assertEquals(1, shownFragments(again.get()));
    }

    @Test
    public void searchKeepsHistoryPerTypeAndIgnoresAnEmptyQuery() throws Exception {
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class).setup().get();
        ListView hotCourses = (ListView) search.findViewById(R.id.lv_hot_course);
        waitFor(() -> hotCourses.getAdapter() != null);
        // Three hot courses, all laid out and fully inside the list's height.
        assertEquals(3, hotCourses.getAdapter().getCount());
        waitFor(() -> hotCourses.getChildCount() == 3);
        assertTrue(hotCourses.getChildAt(2).getBottom() <= hotCourses.getHeight());

        TextView query = (TextView) search.findViewById(R.id.ext_institutions_short_name);
        // An empty query starts nothing.
        query.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertNull(shadowOf(search).getNextStartedActivity());

        query.setText("蓝天");
        query.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        Intent filter = shadowOf(search).getNextStartedActivity();
        assertEquals("蓝天", filter.getStringExtra("queryString"));
        // The search runs with content type 2 and the typed query.
        assertEquals(2, filter.getIntExtra("selectedContentListType", 0));
        ListView history = (ListView) search.findViewById(R.id.lv_search_history);
        assertEquals("蓝天", history.getAdapter().getItem(0));
        // The query is added to the history on screen, but the course history preference stays
        // empty, since history is kept per type and type 2 is not the course type.
        assertEquals("", app.getAppPreferences().getString(AppContext.COURSE_SEARCH_HISTORY, ""));
        assertEquals(View.VISIBLE, search.findViewById(R.id.tv_clean_history).getVisibility());
        // A success reply with empty strings for both lists must empty the hot course list rather
        // than throwing.
        search.parseJson(new JSONObject().put(NetAddressUtils.ERROR, NetAddressUtils.SUCCESSCODE)
                .put("agencyList", "").put("courseList", ""));
        assertEquals(0, hotCourses.getAdapter().getCount());
    }

    private static View latestPopup() {
        // Reads the content of whichever popup opened last, so it must be called right after the
        // popup is opened.
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
    }

    private static ListView courseList(FilterActivity filter) {
        return (ListView) filter.findViewById(R.id.lv_course);
    }

    private static String firstCourse(FilterActivity filter) {
        return ((CourseBean) courseList(filter).getAdapter().getItem(0)).getClassName();
    }

    @Test
    public void filterOrdersByPriceAndShowsNoContentForARangeWithoutCourses() {
        // Category 101, grade 2, titled 会计; the server has 2 courses for it.
        Intent intent = new Intent(app, FilterActivity.class).putExtra("categoryId", 101L)
                .putExtra("gradeId", 2).putExtra("categoryTitle", "会计");
        FilterActivity filter = Robolectric.buildActivity(FilterActivity.class, intent).setup().get();
        waitFor(() -> courseList(filter).getAdapter() != null);
        assertEquals(2, courseList(filter).getAdapter().getCount());

        filter.findViewById(R.id.ll_price).performClick();
        // The first price click puts 初级会计全程班 first; the second reverses the order so that 中级会计冲刺班
        // comes first.
        waitFor(() -> "初级会计全程班".equals(firstCourse(filter)));
        filter.findViewById(R.id.ll_price).performClick();
        waitFor(() -> "中级会计冲刺班".equals(firstCourse(filter)));

        filter.findViewById(R.id.ll_filter).performClick();
        TagFlowLayout prices = (TagFlowLayout) latestPopup().findViewById(R.id.id_price_tag);
        // Choosing the second price tag and confirming selects a range with no courses, so the
        // empty-result view is shown.
        prices.getChildAt(1).performClick();
        latestPopup().findViewById(R.id.tv_sure).performClick();
        waitFor(() -> filter.findViewById(R.id.ll_no_search).isShown());
    }

    @Test
    public void aRecreatedAgencySearchListsItsAgenciesOnce() {
        Intent intent = new Intent(app, FilterActivity.class).putExtra("queryString", "蓝天")
                .putExtra("selectedContentListType", 2);
        ActivityController<FilterActivity> filter = Robolectric.buildActivity(FilterActivity.class, intent).setup();
        // Recreating twice must still show exactly one visible fragment, holding the agency list
        // for the query.
        filter.recreate();
        filter.recreate();
        waitFor(() -> ((ListView) filter.get().findViewById(R.id.lv_agency)).getAdapter() != null);
        assertEquals(1, shownFragments(filter.get()));
    }

    @Test
    public void categoryPopupSwitchesTheCourseListToTheChosenSubject() {
        Intent intent = new Intent(app, FilterActivity.class).putExtra("categoryTitle", "全部科目");
        FilterActivity filter = Robolectric.buildActivity(FilterActivity.class, intent).setup().get();
        waitFor(() -> courseList(filter).getAdapter() != null);

        filter.findViewById(R.id.ll_develop).performClick();
        View popup = latestPopup();
        // The subject list in the popup loads asynchronously, so the wait needs both the view and
        // its adapter.
        waitFor(() -> popup.findViewById(R.id.ll_subject) != null
                && ((ListView) popup.findViewById(R.id.ll_subject)).getAdapter() != null);
        ListView subjects = (ListView) popup.findViewById(R.id.ll_subject);
        // All 8 subjects are listed; in row 4, item 0 of the third-level grid is Java开发.
        assertEquals(8, subjects.getAdapter().getCount());
        View row = subjects.getAdapter().getView(4, null, subjects);
        GridView juniors = (GridView) row.findViewById(R.id.gv_third_subject);
        juniors.performItemClick(juniors.getAdapter().getView(0, null, juniors), 0, 0);
        // Picking it narrows the course list to its single course and puts the subject name into
        // the category label.
        waitFor(() -> courseList(filter).getAdapter().getCount() == 1);
        assertEquals("Java开发工程师", firstCourse(filter));
        assertEquals("Java开发", ((TextView) filter.findViewById(R.id.tv_develop)).getText().toString());
    }

    @Test
    public void loadMoreAppendsTheNextPageEachTime() {
        Intent intent = new Intent(app, FilterActivity.class).putExtra("categoryTitle", "全部科目");
        FilterActivity filter = Robolectric.buildActivity(FilterActivity.class, intent).setup().get();
        waitFor(() -> courseList(filter).getAdapter() != null);
        // The first page holds 5 courses.
        assertEquals(5, courseList(filter).getAdapter().getCount());

        CourseListFragment fragment = null;
        // The course list fragment is found by type; if there were more than one, the last would
        // win.
        for (Fragment f : filter.getSupportFragmentManager().getFragments()) {
            if (f instanceof CourseListFragment) {
                fragment = (CourseListFragment) f;
            }
        }
        PullToRefreshLayout refresh = (PullToRefreshLayout) fragment.getView().findViewById(R.id.refresh_view);
        fragment.onLoadMore(refresh);
        // The first load-more appends page 2 and brings the list to 8 courses.
        waitFor(() -> courseList(filter).getAdapter().getCount() == 8);
        // page 3 is empty: the list stays as it is
        fragment.onLoadMore(refresh);
        // The footer's text, child 1 of the refresh layout, reports success even when the page
        // adds nothing, so the count stays at 8.
        TextView foot = (TextView) refresh.getChildAt(1);
        waitFor(() -> "加载成功".equals(foot.getText().toString()));
        assertEquals(8, courseList(filter).getAdapter().getCount());
    }
}
