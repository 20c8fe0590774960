/*
 * Drives the reading screen through Robolectric to check four flows: the verse-link popup and its
 * move command, the side-by-side version list and its copy rule, the dictionary panel's bridge
 * calls, and the creed screen's saved version and copying. Each test starts from a freshly
 * installed app whose launcher has been followed to the main screen. It then works only through
 * views, dialog items and JSON posted to the web pages' script bridges, running the main looper
 * after each step so that handlers and newly started screens take effect. Screens that the main
 * screen opens are built from its started intents.
 */
package com.fenvavel.GPBIBLE;

import static com.fenvavel.GPBIBLE.Launcher.atobArg;
import static com.fenvavel.GPBIBLE.Launcher.idle;
import static com.fenvavel.GPBIBLE.Launcher.post;
import static com.fenvavel.GPBIBLE.Launcher.started;
import static com.fenvavel.GPBIBLE.Launcher.title;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.fenvavel.GPBIBLE.MODAL.CreedViewCtrl;
import com.fenvavel.GPBIBLE.MODAL.ModalLinkView;
import com.fenvavel.GPBIBLE.MODAL.ModalMultiRef;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** J10, J11, J13, J14: versions side by side, the linked passage, the dictionary panel, creeds. */
@RunWith(RobolectricTestRunner.class)
public class DictionaryLinkTest {
    /**
     * The reading screen the launcher leads to, rebuilt before every test; tests read its title
     * and views and follow the screens it starts.
     */
    GpBibleMain main;

    @Before
    public void start() throws Exception {
        // Clears the databases and the shared static state and reports 1024 MB free before the
        // launcher runs, so no test sees another's bookmarks, settings or versions.
        Launcher.install(1024);
        // follow runs the launcher until it starts its next screen and builds that screen; the
        // tests rely on it being the main reading screen.
        main = (GpBibleMain) Launcher.follow(Launcher.startLauncher());
    }

    /** J11: a verse link shows its verses, and "이동" takes the reading screen there. */
    @Test
    public void verseLinkShowsPassageAndGoesThere() throws Exception {
        // A book abbreviation with chapter and verse range, in version kj; the popup screen it
        // starts is then built from main's started intents.
        CC.doShow_PhraseLink("요3:16-17", "kj", main);
        ModalLinkView link = started(main, ModalLinkView.class);
        // Runs posted work up to 400 ms of looper time ahead, so that the page load read below has
        // happened.
        idle(400);
        WebView web = link.findViewById(R.id.phraseLink_webVw);
        // The passage reaches the web view as script with a base64 argument to atob; atobArg
        // decodes the first such argument back to the HTML.
        String html = atobArg(shadowOf(web).getLastLoadedUrl());
        assertTrue(html, html.contains("God so loved the world"));

        // What the page sends on tapping locate for the first verse (idx 0); the app answers with
        // a dialog whose item 2 moves the reading screen to that chapter.
        post(web, "GPBIBLE_Android_interface", "{\"func\":\"click_locate\",\"idx\":0}");
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("요한복음 3장", title(main));
    }

    /** J10: one verse in each installed version; an installed version that is not held cannot be copied. */
    @Test
    public void versionsSideBySideCopyOnlyUsable() {
        // Three installed versions give three rows in this order: row 0 is rv, installed but not
        // held, and row 2 is kj.
        CC.config_setting.edit().putString("installed versions 2022", "rv,ko,kj").commit();
        // Verse views carry their verse number as tag, so tag 16 is verse 16 of the chapter opened
        // here.
        main.gotoPage(43, 3, 1, "index");
        ((LinearLayout) main.findViewById(R.id.verseListVw)).findViewWithTag(16).performLongClick();
        // Item 2 of the verse menu opens the side-by-side screen for that verse.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
        ModalMultiRef multi = started(main, ModalMultiRef.class);

        ListView list = multi.findViewById(R.id.listview_multi);
        // One row for each installed version, whether or not it is held.
        assertEquals(3, list.getAdapter().getCount());
        // Copying rv is refused with a toast and no confirm dialog.
        list.performItemClick(null, 0, 0);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("구입한 또는 무료 역본에 한하여\n복사할 수 있습니다.", ShadowToast.getTextOfLatestToast());
        // Row 2 is kj; its confirm dialog's positive button puts the verse text on the clipboard.
        list.performItemClick(null, 2, 2);
        shadowOf(Looper.getMainLooper()).idle();
        ShadowAlertDialog.getLatestAlertDialog().getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ClipboardManager clip = (ClipboardManager) RuntimeEnvironment.getApplication().getSystemService(Context.CLIPBOARD_SERVICE);
        assertTrue(clip.getPrimaryClip().getItemAt(0).getText().toString().contains("God so loved"));
    }

    /** J13: the dictionary panel opens on a verse and its "go to the Bible" moves the reading screen; the login goes to its own pages only. */
    @Test
    public void dictionaryGoesToBible() throws Exception {
        ((LinearLayout) main.findViewById(R.id.verseListVw)).findViewWithTag(2).performLongClick();
        // Item 3 of the verse menu opens the dictionary as a fragment tagged dictionary, starting
        // on the unit code of the chapter shown (19001: book 19, chapter 1).
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(3);
        shadowOf(Looper.getMainLooper()).idle();
        WebView dict = main.findViewById(R.id.webVw_dict);
        assertEquals(19001, main.getSupportFragmentManager().findFragmentByTag("dictionary").getArguments().getInt("init_unit_code"));
        // A page under the app's own dictionary path, where AuthDict answers with script.
        dict.loadUrl(CC.OridicPath("/19001/2"));  // Robolectric's WebView reports the last URL loaded, script calls too
        post(dict, "BIBLE_Android_interface", "{\"func\":\"AuthDict\"}");
        // On the app's own pages, AuthDict passes the login to the page by calling
        // forApp_authDict.
        assertTrue(shadowOf(dict).getLastLoadedUrl().startsWith("javascript:forApp_authDict("));
        dict.loadUrl("https://elsewhere.example/page");  // a page the dictionary went on to
        // On a page elsewhere, the same message loads nothing, so the last URL stays that page.
        post(dict, "BIBLE_Android_interface", "{\"func\":\"AuthDict\"}");
        assertEquals("https://elsewhere.example/page", shadowOf(dict).getLastLoadedUrl());

        // unit_code 1001 is book 1, chapter 1; the move also removes the dictionary fragment.
        post(dict, "BIBLE_Android_interface", "{\"func\":\"GoToBibleVw\",\"unit_code\":\"1001\",\"unit_jeol\":\"3\"}");
        assertEquals("창세기 1장", title(main));
        assertEquals(null, main.getSupportFragmentManager().findFragmentByTag("dictionary"));
    }

    /** J14: a creed opened from the menu reopens on the version chosen in it last. */
    @Test
    public void creedReopensOnSavedVersion() throws Exception {
        main.findViewById(R.id.menuBt).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(10);  // 사도신경
        CreedViewCtrl creed = started(main, CreedViewCtrl.class);
        // SPversion is what the page sends on a tab change; the screen stores KRV before it is
        // closed.
        post(creed.findViewById(R.id.webview), "BIBLE_Creed_interface", "{\"func\":\"SPversion\",\"version\":\"KRV\"}");
        creed.finish();

        main.findViewById(R.id.menuBt).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(10);
        WebView web = started(main, CreedViewCtrl.class).findViewById(R.id.webview);
        // SPready on the reopened page makes the screen switch the page to the stored tab through
        // evaluated script.
        post(web, "BIBLE_Creed_interface", "{\"func\":\"SPready\"}");
        assertEquals("javascript:switchTab('KRV')", shadowOf(web).getLastEvaluatedJavascript());
    }

    /** J14: the Lord's Prayer in its template, and copying the chosen version. */
    @Test
    public void creedShownAndCopied() throws Exception {
        // Built directly with its extras: the kind JUGI chooses the text put into the template and
        // sVersion the version.
        CreedViewCtrl creed = Robolectric.buildActivity(CreedViewCtrl.class, new Intent().putExtra("sKind", "JUGI").putExtra("sVersion", "KRV")).setup().get();
        WebView web = creed.findViewById(R.id.webview);
        // The page is loaded as data with a base URL, so its HTML is read from the shadow's last
        // such load.
        String page = shadowOf(web).getLastLoadDataWithBaseURL().data;
        assertTrue(page.contains("<h1>주기도문</h1>"));
        assertTrue(page.contains("하늘에 계신 우리 아버지여"));

        // SPcopyText puts exactly the text the page sends on the clipboard, with nothing added.
        post(web, "BIBLE_Creed_interface", "{\"func\":\"SPcopyText\",\"text\":\"하늘에 계신 우리 아버지여\"}");
        ClipboardManager clip = (ClipboardManager) RuntimeEnvironment.getApplication().getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("하늘에 계신 우리 아버지여", clip.getPrimaryClip().getItemAt(0).getText().toString());
    }
}
