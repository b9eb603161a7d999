/*
 * Tests the tools screen reached from Home's 常用工具 button. It covers formula sheets in groups 0–4,
 * the calculators in group 5, the English grammar tree in group 6 and the classical Chinese
 * look-up in group 7. open() taps an entry of the expandable list and builds whichever activity
 * its intent names. type() and press() fill fields and click buttons, and inOrder() checks that
 * the expected texts appear in sequence among all the visible texts. One BackendServer serves the
 * whole class, so server-side counts changed by one test are still there for later look-ups.
 */
package com.torlanex.android.qiujieda.formula;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.torlanex.android.qiujieda.R;
import com.torlanex.android.qiujieda.formulas.CommonFormulasActivity;
import com.torlanex.android.qiujieda.formulas.FormulasContentActivity;
import com.torlanex.android.qiujieda.formulas.classicalchinese.HotClassicalChineseActivity;
import com.torlanex.android.qiujieda.formulas.englishgrammar.Element;
import com.torlanex.android.qiujieda.formulas.englishgrammar.EnglishGrammarActivity;
import com.torlanex.android.qiujieda.view.MainTabActivity;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Scanner;

import backend.BackendServer;

import static com.torlanex.android.qiujieda.TestSupport.visibleTexts;
import static com.torlanex.android.qiujieda.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Formula sheets, the 18 calculators, English grammar and classical Chinese, from the Home tab's tools button. */
@RunWith(RobolectricTestRunner.class)
public class FormulaJobsTest {

    private static BackendServer server;

    @BeforeClass
    public static void startServer() {
        server = BackendServer.start();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    /** The Home tab's 常用工具 button, as a user taps it. */
    private static CommonFormulasActivity tools() {
        MainTabActivity main = Robolectric.buildActivity(MainTabActivity.class, new Intent()).setup().get();
        // Lets the main screen finish the work it queued at startup before the button is clicked.
        shadowOf(Looper.getMainLooper()).idle();
        main.findViewById(R.id.home_btn_common_tools).performClick();
        // The intent queued by the click is used to build the tools screen.
        return Robolectric.buildActivity(CommonFormulasActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
    }

    /** Taps a group (child < 0) or a child of the tools list and builds the screen it starts. */
    private static Activity open(CommonFormulasActivity tools, int group, int child) throws Exception {
        ExpandableListView list = (ExpandableListView) tools.findViewById(R.id.common_formulas_expandableListView);
        // A group's packed position is used when child < 0; otherwise the group is expanded first,
        // because a collapsed group's children have no flat position.
        long packed = ExpandableListView.getPackedPositionForGroup(group);
        if (child >= 0) {
            list.expandGroup(group);
            packed = ExpandableListView.getPackedPositionForChild(group, child);
        }
        // The click goes by flat position; no view is passed.
        list.performItemClick(null, list.getFlatListPosition(packed), 0);
        Intent next = shadowOf(tools).getNextStartedActivity();
        // Builds whatever activity the intent names, so the caller casts to the screen it expects.
        return Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
    }

    /**
     * Pairs ids and values by index; `values` needs at least as many entries as `ids`.
     */
    private static void type(Activity a, int[] ids, String... values) {
        for (int i = 0; i < ids.length; i++) {
            ((EditText) a.findViewById(ids[i])).setText(values[i]);
        }
    }

    private static List<String> press(Activity a, int... buttons) {
        for (int b : buttons) {
            a.findViewById(b).performClick();
        }
        // Returns every visible text of the window after all the clicks, in the order visibleTexts
        // gives.
        return visibleTexts(a.getWindow().getDecorView());
    }

    /** Whether the screen shows these texts in this order (other texts between them). */
    private static boolean inOrder(List<String> shown, List<String> expected) {
        // Greedy subsequence match: shown [a, x, b] matches [a, b] (at reaches 2), but not [b, a].
        int at = 0;
        for (String text : shown) {
            if (at < expected.size() && text.equals(expected.get(at))) at++;
        }
        return at == expected.size();
    }

    private static String string(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    @Test
    public void formulaSheets_eachChildShowsItsPage() throws Exception {
        CommonFormulasActivity tools = tools();
        ExpandableListView list = (ExpandableListView) tools.findViewById(R.id.common_formulas_expandableListView);
        int pages = 0;
        // Groups 0 to 4 are the formula sheets; across all their children 32 pages are expected.
        for (int group = 0; group < 5; group++) {
            for (int child = 0; child < list.getExpandableListAdapter().getChildrenCount(group); child++, pages++) {
                String name = (String) list.getExpandableListAdapter().getChild(group, child);
                Activity content = open(tools, group, child);
                assertTrue(content instanceof FormulasContentActivity);
                assertEquals(name, ((TextView) content.findViewById(R.id.textView_formula_content_title)).getText().toString());
                // The page is checked by fetching the URL the WebView last loaded and finding an
                // h3 heading with the child's name.
                String url = shadowOf((WebView) content.findViewById(R.id.webview_formula_content)).getLastLoadedUrl();
                try (InputStream in = new URL(url).openStream()) {
                    // The \A delimiter makes the whole stream a single token.
                    String page = new Scanner(in, "UTF-8").useDelimiter("\\A").next();
                    assertTrue(url + " shows " + name, page.contains("<h3>" + name + "</h3>"));
                }
            }
        }
        // Checks that exactly 32 sheets were opened.
        assertEquals(32, pages);
    }

    /**
     * Row 0 checks 3x² + 3x − 1: the discriminant is 9 + 12 = 21, so x = (−3 ± √21) / 6 ≈ 0.2638
     * and −1.2638. The first button gives the exact form and the second the decimals.
     */
    private static final int[] QE = {R.id.editText_quadraticequation_a, R.id.editText_quadraticequation_b, R.id.editText_quadraticequation_c};
    private static final int[] QE_GO = {R.id.button_quadraticequation_calculate, R.id.button_quadraticequation_calculate2};
    /**
     * Row 4 uses the same 3, 3, −1: the axis is −b/2a = −1/2, and the vertex y is −1 − 9/12 = −7/4
     * = −1.75.
     */
    private static final int[] QF = {R.id.editText_quadratic_function_a, R.id.editText_quadratic_function_b, R.id.editText_quadratic_function_c};
    private static final int[] QF_GO = {R.id.button_quadratic_function_calculate, R.id.button_quadratic_function_calculate2};

    /** Child, inputs, their values, buttons, and texts the screen then shows. */
    private static final Object[][] CALCULATORS = {
            {0, QE, new String[]{"3", "3", "-1"}, QE_GO, new String[]{"(-3 + √21) / 6", "(-3 - √21) / 6", "0.2638", "-1.2638"}},
            {1, new int[]{R.id.editText_cubicequations_a, R.id.editText_cubicequations_b, R.id.editText_cubicequations_c, R.id.editText_cubicequations_d},
                    new String[]{"1", "-6", "11", "-6"}, new int[]{R.id.button_cubicequations_calculate}, new String[]{"x₁ = 1", "x₂ = 3", "x₃ = 2"}},
            {2, new int[]{R.id.editText_binaryequation_a1, R.id.editText_binaryequation_b1, R.id.editText_binaryequation_c1,
                    R.id.editText_binaryequation_a2, R.id.editText_binaryequation_b2, R.id.editText_binaryequation_c2},
                    new String[]{"2", "1", "4", "1", "3", "5"}, new int[]{R.id.button_binaryequation_calculate, R.id.button_binaryequation_calculate2},
                    new String[]{"7 / 5", "6 / 5", "1.4", "1.2"}},
            {3, new int[]{R.id.editText_logarithm_a1, R.id.editText_logarithm_b1, R.id.editText_logarithm_a2, R.id.editText_logarithm_a3},
                    new String[]{"2", "8", "1000", "10"}, new int[]{R.id.button_logarithm_calculate1, R.id.button_logarithm_calculate2, R.id.button_logarithm_calculate3},
                    new String[]{"log_a b =", "3", "lg a =", "3", "ln a =", "2.3026"}},
            {4, QF, new String[]{"3", "3", "-1"}, QF_GO, new String[]{" -1/2", " ( (-3 - √21) / 6 , 0 )  ,  ( (-3 + √21) / 6 , 0 )", " ( 0 , -1 )",
                    " ( -1/2 , -7/4 )", "( -1.2638 , 0 ) , ( 0.2638 , 0 )", "( -0.5 , -1.75 )"}},
            {5, new int[]{R.id.editText_dbtp_x1, R.id.editText_dbtp_y1, R.id.editText_dbtp_x2, R.id.editText_dbtp_y2},
                    new String[]{"0", "0", "2", "2"}, new int[]{R.id.button_dbtp_calculate, R.id.button_dbtp_calculate2}, new String[]{"2√2", "2.8284"}},
            {6, new int[]{R.id.editText_three_triangle_area_x1, R.id.editText_three_triangle_area_y1, R.id.editText_three_triangle_area_x2,
                    R.id.editText_three_triangle_area_y2, R.id.editText_three_triangle_area_x3, R.id.editText_three_triangle_area_y3},
                    new String[]{"0", "0", "4", "0", "0", "3"}, new int[]{R.id.button_three_triangle_area_calculate, R.id.button_three_triangle_area_calculate2},
                    new String[]{"6", "6.0"}},
            {7, new int[]{R.id.editText_tranglearea_b, R.id.editText_tranglearea_h, R.id.editText_tranglearea_a1, R.id.editText_tranglearea_b2, R.id.editText_tranglearea_c3},
                    new String[]{"5", "3", "3", "4", "5"}, new int[]{R.id.button_tranglearea_calculate1, R.id.button_tranglearea_calculate2, R.id.button_tranglearea_calculate3},
                    new String[]{"7.5", "6"}},
            {8, new int[]{R.id.editText_parallelogram_b, R.id.editText_parallelogram_h}, new String[]{"4", "2.5"},
                    new int[]{R.id.button_parallelogram_calculate}, new String[]{"10"}},
            {9, new int[]{R.id.editText_rhombus_m, R.id.editText_rhombus_n}, new String[]{"6", "5"}, new int[]{R.id.button_rhombus_calculate}, new String[]{"15"}},
            {10, new int[]{R.id.editText_trapezoid_a, R.id.editText_trapezoid_b, R.id.editText_trapezoid_h}, new String[]{"3", "5", "4"},
                    new int[]{R.id.button_trapezoid_calculate}, new String[]{"16"}},
            {11, new int[]{R.id.editText_circle_d}, new String[]{"4"}, new int[]{R.id.button_circle_calculate}, new String[]{"面积 S =", "12.5664", "周长 C =", "12.5664"}},
            {12, new int[]{R.id.editText_sector_r, R.id.editText_sector_α}, new String[]{"2", "90"}, new int[]{R.id.button_sector_calculate},
                    new String[]{"面积 S =", "3.1416", "弧长 l =", "3.1416"}},
            {13, new int[]{R.id.editText_polygon_N1, R.id.editText_polygon_r}, new String[]{"6", "1"}, new int[]{R.id.button_polygon_calculate}, new String[]{"2.5981"}},
            {14, new int[]{R.id.editText_rectangular_l, R.id.editText_rectangular_w, R.id.editText_rectangular_h}, new String[]{"2", "3", "4"},
                    new int[]{R.id.button_rectangular_calculate}, new String[]{"24"}},
            {15, new int[]{R.id.editText_ball_r}, new String[]{"3"}, new int[]{R.id.button_ball_calculate}, new String[]{"体积 V =", "113.0973", "表面积 S =", "113.0973"}},
            {16, new int[]{R.id.editText_cylinder_r, R.id.editText_cylinder_h}, new String[]{"1", "2"}, new int[]{R.id.button_cylinder_calculate}, new String[]{"6.2832", "12.5664"}},
            {17, new int[]{R.id.editText_vertebral_r, R.id.editText_vertebral_h}, new String[]{"3", "4"}, new int[]{R.id.button_vertebral_calculate}, new String[]{"37.6991", "47.1239"}},
    };

    @Test
    public void calculators_eachTakesNumbersAndShowsItsResult() throws Exception {
        CommonFormulasActivity tools = tools();
        ExpandableListView list = (ExpandableListView) tools.findViewById(R.id.common_formulas_expandableListView);
        // Group 5 must list 18 calculators, matching the 18 rows of CALCULATORS.
        assertEquals(18, list.getExpandableListAdapter().getChildrenCount(5));
        for (Object[] c : CALCULATORS) {
            int child = (Integer) c[0];
            Activity calculator = open(tools, 5, child);
            // Casts each row's fields back to their types: the ids, the values to type, the
            // buttons, and the texts expected in order.
            type(calculator, (int[]) c[1], (String[]) c[2]);
            List<String> shown = press(calculator, (int[]) c[3]);
            // The first visible text of a calculator screen is its title, which must equal the
            // list entry that opened it.
            assertEquals(list.getExpandableListAdapter().getChild(5, child), shown.get(0));
            List<String> expected = Arrays.asList((String[]) c[4]);
            assertTrue(child + ": " + shown, inOrder(shown, expected));
        }
    }

    @Test
    public void calculators_refuseEmptyFieldsAndAZero_andGiveExactForms() throws Exception {
        CommonFormulasActivity tools = tools();
        Activity equation = open(tools, 5, 0);
        // An empty b field yields the no-input toast.
        type(equation, QE, "1", "", "2");
        press(equation, QE_GO[0]);
        assertEquals(string(R.string.Calculator_no_input), ShadowToast.getTextOfLatestToast());
        // a = 0 is not a quadratic, so the second button refuses it.
        type(equation, QE, "0", "2", "1");
        press(equation, QE_GO[1]);
        assertEquals(string(R.string.Calculator_a_inputerror), ShadowToast.getTextOfLatestToast());
        // x² + 9 = 0 and x² + 5 = 0: the imaginary roots have no stray "("
        type(equation, QE, "1", "0", "9");
        // Pressing both buttons shows the exact roots, then the decimal ones.
        assertTrue(inOrder(press(equation, QE_GO), Arrays.asList("3i", " - 3i", "3i", " - 3i")));
        type(equation, QE, "1", "0", "5");
        assertTrue(inOrder(press(equation, QE_GO[0]), Arrays.asList("√5i", " - √5i")));
        // x² − 0.29x = 0: 0.29 · 100 is not cut to 28
        type(equation, QE, "1", "-0.29", "0");
        // The roots of x² − 0.29x are 29/100 and 0, in exact and decimal form.
        assertTrue(inOrder(press(equation, QE_GO), Arrays.asList("29 / 100", "0", "0.29", "0")));
        // x² + 65536x + 1: 65536² is past the int range that the exact method works in
        type(equation, QE, "1", "65536", "1");
        press(equation, QE_GO[0]);
        assertEquals(string(R.string.Calculator_number_too_large), ShadowToast.getTextOfLatestToast());

        Activity function = open(tools, 5, 4);
        type(function, QF, "1", "-0.29", "");
        press(function, QF_GO[0]);
        // An empty c field gets the a_inputerror toast on this screen, not no_input.
        assertEquals(string(R.string.Calculator_a_inputerror), ShadowToast.getTextOfLatestToast());
        type(function, QF, "1", "-0.29", "0");
        // Vertex of x² − 0.29x: x = 0.29 / 2 = 29/200, and y = −0.0841 / 4 = −841/40000.
        assertTrue(inOrder(press(function, QF_GO[0]), Arrays.asList(" 29/200", " ( 0 , 0 )  ,  ( 29 / 100 , 0 )", " ( 29/200 , -841/40000 )")));
        // decimal results on a device whose numbers take a decimal comma
        Locale locale = Locale.getDefault();
        // The default locale is restored in finally, so later tests do not run under the German
        // locale.
        Locale.setDefault(Locale.GERMANY);
        try {
            Activity commaFunction = open(tools, 5, 4);
            type(commaFunction, QF, "3", "3", "-1");
            // The decimals must still be written with a point, not a decimal comma.
            assertTrue(press(commaFunction, QF_GO[1]).contains("( -0.5 , -1.75 )"));
        } finally {
            Locale.setDefault(locale);
        }

        // 0.1x + y = 1 and 0.3x + 3y = 2 are parallel, though 0.1 · 3 is not 0.3 in binary
        Activity binary = open(tools, 5, 2);
        // The determinant is 0.1·3 − 1·0.3 = 0, so there is no single solution and the tishi_cal1
        // hint is shown.
        type(binary, (int[]) CALCULATORS[2][1], "0.1", "1", "1", "0.3", "3", "2");
        press(binary, R.id.button_binaryequation_calculate);
        assertEquals(View.VISIBLE, binary.findViewById(R.id.tishi_cal1).getVisibility());

        // ten million, and a distance whose square at four places is past the int range
        Activity distance = open(tools, 5, 5);
        // 10000000 must come back whole at four decimal places.
        type(distance, (int[]) CALCULATORS[5][1], "0", "0", "10000000", "0");
        assertTrue(press(distance, R.id.button_dbtp_calculate).contains("10000000.0000"));
        // 10.1234 at four places is 101234, whose square (about 1.02e10) is past the int range;
        // the distance must still read 10.1234.
        type(distance, (int[]) CALCULATORS[5][1], "0", "0", "10.1234", "0");
        assertTrue(press(distance, R.id.button_dbtp_calculate).contains("10.1234"));
    }

    /** The rows the grammar tree shows. */
    private static List<String> rows(ListView tree) {
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < tree.getAdapter().getCount(); i++) {
            rows.add(((Element) tree.getAdapter().getItem(i)).getContent());
        }
        return rows;
    }

    @Test
    public void englishGrammar_treeExpandsCollapsesAndSearches() throws Exception {
        // Group 6 has no children, so the group itself is tapped.
        final EnglishGrammarActivity grammar = (EnglishGrammarActivity) open(tools(), 6, -1);
        final ListView tree = (ListView) grammar.findViewById(R.id.treeview);
        waitFor(() -> rows(tree).equals(Arrays.asList("时态", "从句", "非谓语动词")));

        // Position 0 expands 时态; position 1, now 现在时, expands its two tenses.
        tree.performItemClick(null, 0, 0);
        tree.performItemClick(null, 1, 1);
        assertEquals(Arrays.asList("时态", "现在时", "一般现在时 do / does", "现在进行时 am / is / are doing", "过去时", "从句", "非谓语动词"), rows(tree));
        tree.performItemClick(null, 2, 2);   // a point has no children
        assertEquals(7, rows(tree).size());
        // Collapsing the top node hides its whole subtree, including the expanded 现在时.
        tree.performItemClick(null, 0, 0);
        assertEquals(Arrays.asList("时态", "从句", "非谓语动词"), rows(tree));

        final EditText input = (EditText) grammar.findViewById(R.id.input_keyword);
        // The input is given focus before the search action is sent.
        shadowOf(grammar).setCurrentFocus(input);
        // The search ignores case: DOING finds the "doing" entries, shown together with their
        // parent nodes.
        input.setText("DOING");
        input.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        waitFor(() -> rows(tree).size() == 8);
        assertEquals(Arrays.asList("时态", "现在时", "现在进行时 am / is / are doing", "过去时", "过去进行时 was / were doing",
                "非谓语动词", "不定式与动名词", "动名词 doing"), rows(tree));

        // Setting new text without a search action still runs a search, as the waits here show.
        input.setText("xyz");
        final TextView none = (TextView) grammar.findViewById(R.id.no_result_tishi);
        waitFor(() -> none.getVisibility() == View.VISIBLE);
        assertEquals(String.format(string(R.string.english_grammar_no_result_tishi), "xyz"), none.getText().toString());
        input.setText("");
        // Clearing the input shows the full tree again with its three top rows.
        waitFor(() -> tree.getVisibility() == View.VISIBLE && rows(tree).size() == 3);
    }

    @Test
    public void classicalChinese_hotListAndLookUp() throws Exception {
        CommonFormulasActivity tools = tools();
        // Group 7 also has no children and is opened as a group.
        HotClassicalChineseActivity chinese = (HotClassicalChineseActivity) open(tools, 7, -1);
        final View list = chinese.findViewById(R.id.listview);
        waitFor(() -> visibleTexts(list).size() == 10);
        // Words alternate with their counts, highest count first.
        assertEquals(Arrays.asList("之", "58", "其", "41", "而", "37", "以", "30", "乃", "12"), visibleTexts(list));

        EditText input = (EditText) chinese.findViewById(R.id.input_keyword);
        shadowOf(chinese).setCurrentFocus(input);
        input.setText("乃");
        input.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // A known word brings up a dialog with its meanings.
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("乃：①副词，才、就、竟然；②代词，你、你的", shadowOf(dialog).getMessage().toString());

        input.setText("哈");
        input.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // An unknown word gives the not-found toast and no dialog.
        waitFor(() -> string(R.string.volleybase_no_found).equals(ShadowToast.getTextOfLatestToast()));

        // the look-up was counted: the next visit lists 乃 with 13
        final View again = open(tools, 7, -1).findViewById(R.id.listview);
        waitFor(() -> visibleTexts(again).size() == 10);
        // The look-up raised the server's count for 乃 from 12 to 13, which a new visit reads back.
        assertEquals(Arrays.asList("乃", "13"), visibleTexts(again).subList(8, 10));
    }
}
