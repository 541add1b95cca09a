/*
 * Drives MainActivity under Robolectric the way a user would, through drawer items, list taps,
 * editor actions, check boxes and back presses, then checks which screen of activity_main is
 * visible and what its views show. Each test begins in start(), which fixes the default time zone
 * and builds a resumed activity; the helpers below wrap view lookups so the tests read as user
 * steps. The expected codes, names and times are the rows the activity's database holds.
 * Favourites ticked in a test are read back from the database, and one test rebuilds the activity
 * to show they and the patch count survive.
 */
package com.cymerel.eventinfo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.design.widget.NavigationView;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.Toolbar;
import android.os.Looper;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.time.Duration;
import java.util.TimeZone;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * The asset page the program screen loads into webView1; tests compare it against the URL the
     * shadow web view recorded.
     */
    private static final String PROGRAM = "file:///android_asset/program.html";

    /**
     * Kept so tests can tear the activity down or change its configuration; activity is always
     * controller.get() from the latest start().
     */
    private ActivityController<MainActivity> controller;
    private MainActivity activity;

    /**
     * Also called directly by patchesRunOnceAndFavouritesOutlastARestart to build a second
     * activity, so it must stay safe to run twice in one test.
     */
    @Before
    public void start() {
        // The event's times are stored in UTC; the detail screens show them in the default zone.
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
        // Robolectric's setup() takes the activity through create, start, resume and visible, so
        // its views and adapters exist before a test touches them.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
    }

    private void nav(int itemId) {
        NavigationView navView = activity.findViewById(R.id.nav_view);
        // Calls the activity's drawer listener directly with the real menu item, skipping the
        // drawer UI but taking the same branch a user's pick would.
        activity.onNavigationItemSelected(navView.getMenu().findItem(itemId));
    }

    private void tap(int listId, int position) {
        ListView list = activity.findViewById(listId);
        // Passes the adapter's own item id, which click handlers receive as the id argument; the
        // search test relies on that id together with the row's tipo.
        list.performItemClick(null, position, list.getAdapter().getItemId(position));
    }

    /** The text that row position of a list shows in its view viewId. */
    private String row(int listId, int position, int viewId) {
        ListView list = activity.findViewById(listId);
        // A null convertView makes the adapter inflate a fresh row, so the text can be read
        // without the list having been laid out.
        View item = list.getAdapter().getView(position, null, list);
        return ((TextView) item.findViewById(viewId)).getText().toString();
    }

    private int rows(int listId) {
        // Counts adapter entries rather than visible children, so it works without layout and
        // counts rows scrolled off screen.
        return ((ListView) activity.findViewById(listId)).getAdapter().getCount();
    }

    private String text(int viewId) {
        return ((TextView) activity.findViewById(viewId)).getText().toString();
    }

    /** The one screen of activity_main that is shown. */
    private void assertShown(int screenId) {
        // A screen added to activity_main must be listed here too, or its visibility goes
        // unchecked.
        int[] screens = {R.id.ll_inicial, R.id.ll_programacao, R.id.ll_grupos, R.id.ll_procurar,
                R.id.ll_sessoes, R.id.ll_trabalhos, R.id.ll_mesas, R.id.ll_detalhe_sessao,
                R.id.ll_detalhe_trabalho, R.id.ll_detalhe_mesa, R.id.ll_favoritos};
        // For each screen, expected visibility is whether it is screenId, so exactly one may be
        // visible; the message is the resource name so a failure names the screen.
        for (int id : screens)
            assertEquals(activity.getResources().getResourceEntryName(id),
                    id == screenId, activity.findViewById(id).getVisibility() == View.VISIBLE);
    }

    private ShadowWebView web() {
        // The shadow records loaded URLs, history and goBack calls instead of rendering pages.
        return shadowOf((WebView) activity.findViewById(R.id.webView1));
    }

    private void search(String query) {
        nav(R.id.nav_procurar);
        EditText editText = activity.findViewById(R.id.editTextProcurar);
        // The user types in the box, so it holds the focus whose window the keyboard leaves.
        shadowOf(activity).setCurrentFocus(editText);
        editText.setText(query);
        // Fires the box's editor-action listener as the keyboard's Done key would, which is what
        // runs the search.
        editText.onEditorAction(EditorInfo.IME_ACTION_DONE);
    }

    @Test
    public void startShowsTheProgramPage() {
        assertShown(R.id.ll_programacao);
        assertEquals(PROGRAM, web().getLastLoadedUrl());
        assertNotNull(activity.getSupportActionBar());
    }

    @Test
    public void programBackWalksTheWebHistoryThenPops() {
        WebView webView = activity.findViewById(R.id.webView1);
        // Gives the web view a later page, so the next assertion shows that returning to the
        // program screen leaves it at PROGRAM rather than at the #dia11 entry.
        web().pushEntryToHistory(PROGRAM + "#dia11");
        nav(R.id.nav_grupos);
        nav(R.id.nav_programacao);
        assertShown(R.id.ll_programacao);
        assertEquals(PROGRAM, webView.getUrl());

        // With history reported, back must go to the web view's goBack instead of popping the
        // screen.
        web().setCanGoBack(true);
        activity.onBackPressed();
        assertEquals(1, web().getGoBackInvocations());

        // Without web history, back pops the screen stack instead.
        web().setCanGoBack(false);
        activity.onBackPressed();
        // Now on the base screen: back does nothing, not even in the web view.
        web().setCanGoBack(true);
        activity.onBackPressed();
        assertEquals(1, web().getGoBackInvocations());
        assertShown(R.id.ll_programacao);
    }

    @Test
    public void groupOpensTheWorksOfItsEarliestSession() {
        nav(R.id.nav_grupos);
        assertShown(R.id.ll_grupos);
        // Three groups come from the patch data; the insert below makes a fourth.
        assertEquals(3, rows(R.id.listViewGT));
        assertEquals("GT01", row(R.id.listViewGT, 0, R.id.geral_codigo));
        assertEquals("Linguística e Ensino", row(R.id.listViewGT, 0, R.id.geral_descricao));

        // showSessions is off here (the session test turns it on by reflection), so a group tap
        // skips the sessions list and lands on works.
        tap(R.id.listViewGT, 0);
        assertShown(R.id.ll_trabalhos);
        assertEquals(2, rows(R.id.listViewTrabalhos));
        assertEquals("T01", row(R.id.listViewTrabalhos, 0, R.id.geral_codigo));
        assertEquals("T02", row(R.id.listViewTrabalhos, 1, R.id.geral_codigo));

        // A group with no sessions has no works to open: the tap leaves the group list.
        new DataBaseHelper(activity).dataBase.execSQL("insert into gt (codigo, descricao) values (?, ?)",
                new Object[]{"GT04", "Sem sessões"});
        // Reopening the screen re-queries, so the inserted GT04 appears as the fourth row,
        // position 3.
        nav(R.id.nav_grupos);
        tap(R.id.listViewGT, 3);
        assertShown(R.id.ll_grupos);
    }

    @Test
    public void workDetailShowsItsFieldsAndAuthors() {
        nav(R.id.nav_grupos);
        tap(R.id.listViewGT, 0);
        tap(R.id.listViewTrabalhos, 0);

        assertShown(R.id.ll_detalhe_trabalho);
        assertEquals("T01", text(R.id.trabalhoCodigoTrabalho));
        assertEquals("O ensino de gramática na escola pública", text(R.id.trabalhoDescricaoTrabalho));
        assertEquals("Comunicação oral", text(R.id.trabalhoTipoTrabalho));
        assertEquals("Sala 101", text(R.id.trabalhoLocalTrabalho));
        // The times come out as stored only because start() set the default zone to UTC; in
        // another zone these values would shift.
        assertEquals("10/05/2027", text(R.id.trabalhoDataTrabalho));
        assertEquals("09:00", text(R.id.trabalhoInicioTrabalho));
        assertEquals("09:30", text(R.id.trabalhoFimTrabalho));
        // A work starts unticked, since no test before this one in the same run ticked it.
        assertFalse(((CheckBox) activity.findViewById(R.id.trabalhoCheckBoxFavorito)).isChecked());
        assertEquals(2, rows(R.id.trabalhoListaAutoresTrabalho));
        assertEquals("Ana Souza", row(R.id.trabalhoListaAutoresTrabalho, 0, R.id.autoresNome));
        assertEquals("Bruno Lima", row(R.id.trabalhoListaAutoresTrabalho, 1, R.id.autoresNome));
    }

    @Test
    public void sessionScreensWorkWhenShowSessionsIsOn() throws Exception {
        // showSessions is private, so reflection flips it on this instance; it takes effect on the
        // next group tap.
        java.lang.reflect.Field showSessions = MainActivity.class.getDeclaredField("showSessions");
        showSessions.setAccessible(true);
        showSessions.setBoolean(activity, true);

        nav(R.id.nav_grupos);
        tap(R.id.listViewGT, 0);
        assertShown(R.id.ll_sessoes);
        assertEquals(2, rows(R.id.listViewSessoes));
        assertEquals("GT01-S1", row(R.id.listViewSessoes, 0, R.id.geral_codigo));

        tap(R.id.listViewSessoes, 0);
        assertShown(R.id.ll_detalhe_sessao);
        assertEquals("GT01-S1", text(R.id.sessaoCodigoSessao));
        assertEquals("Gramática e leitura na escola", text(R.id.sessaoDescricaoSessao));
        assertEquals("Sala 101", text(R.id.sessaoLocalSessao));
        assertEquals("10/05/2027", text(R.id.sessaoDataSessao));
        assertEquals("09:00", text(R.id.sessaoInicioSessao));
        assertEquals("10:30", text(R.id.sessaoFimSessao));
        assertEquals("João Pereira", row(R.id.sessaoListaDebatedoresSessao, 0, R.id.debatedoresNome));
        assertEquals("joao.pereira@exemplo.edu.br", row(R.id.sessaoListaDebatedoresSessao, 0, R.id.debatedoresEmail));
        assertEquals("Universidade Federal do Exemplo", row(R.id.sessaoListaDebatedoresSessao, 0, R.id.debatedoresVinculo));

        // This view is clickable text on the session detail; it opens the works of the session
        // shown.
        activity.findViewById(R.id.text_click_trabalhos).performClick();
        assertShown(R.id.ll_trabalhos);
        assertEquals("T01", row(R.id.listViewTrabalhos, 0, R.id.geral_codigo));
    }

    @Test
    public void mesaListOpensItsDetail() {
        nav(R.id.nav_mesas);
        assertShown(R.id.ll_mesas);
        // Three mesas from the patch data; MR01 sorts first.
        assertEquals(3, rows(R.id.listViewMesas));
        assertEquals("Políticas de ensino de línguas", row(R.id.listViewMesas, 0, R.id.geral_descricao));

        tap(R.id.listViewMesas, 0);
        assertShown(R.id.ll_detalhe_mesa);
        assertEquals("MR01", text(R.id.mesaCodigoMesa));
        assertEquals("Políticas de ensino de línguas", text(R.id.mesaNomeMesa));
        assertEquals("Currículo e formação de professores.", text(R.id.mesaInformacoesMesa));
        assertEquals("Auditório", text(R.id.mesaLocalMesa));
        assertEquals("10/05/2027", text(R.id.mesaDataMesa));
        assertEquals("16:00", text(R.id.mesaInicioMesa));
        assertEquals("17:30", text(R.id.mesaFimMesa));
        assertEquals("Paula Mendes", row(R.id.mesaListaCoordenadoresMesa, 0, R.id.autoresNome));
        assertEquals(2, rows(R.id.mesaListaApresentadoresMesa));
        assertEquals("Ricardo Gomes", row(R.id.mesaListaApresentadoresMesa, 0, R.id.autoresNome));
    }

    @Test
    public void searchListsMatchingWorksAndMesasAndHidesTheKeyboard() {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Shows the keyboard first so the check after the search proves the search hid it.
        imm.showSoftInput(activity.findViewById(R.id.editTextProcurar), 0);

        search("ensino");
        assertShown(R.id.ll_procurar);
        assertFalse(shadowOf(imm).isSoftInputVisible());
        // favoritosNenhumResultado is the "no result" message on the search screen; it is hidden
        // when there are matches.
        assertEquals(View.GONE, activity.findViewById(R.id.favoritosNenhumResultado).getVisibility());
        // Works are listed before mesas: T01, T02, then MR01.
        assertEquals(3, rows(R.id.buscaListaResultados));
        assertEquals("T01", row(R.id.buscaListaResultados, 0, R.id.geral_codigo));
        assertEquals("T02", row(R.id.buscaListaResultados, 1, R.id.geral_codigo));
        assertEquals("MR01", row(R.id.buscaListaResultados, 2, R.id.geral_codigo));
    }

    @Test
    public void searchResultsFollowTheirTipoAndNoMatchSaysSo() {
        // A query that matches nothing must show the message and an empty list.
        search("xyzzy");
        assertEquals(View.VISIBLE, activity.findViewById(R.id.favoritosNenhumResultado).getVisibility());
        assertEquals(0, rows(R.id.buscaListaResultados));

        // T01 and MR01 share _id 1: tipo decides which detail opens.
        search("ensino");
        tap(R.id.buscaListaResultados, 0);
        assertShown(R.id.ll_detalhe_trabalho);
        assertEquals("T01", text(R.id.trabalhoCodigoTrabalho));
        // Back leaves the work detail for the search results still holding the "ensino" rows.
        activity.onBackPressed();
        tap(R.id.buscaListaResultados, 2);
        assertShown(R.id.ll_detalhe_mesa);
        assertEquals("MR01", text(R.id.mesaCodigoMesa));
    }

    @Test
    public void favouriteBoxesFillTheFavouritesList() {
        search("ensino");
        // Position 2 is MR01, ticked before T01 to show the favourites order does not follow tick
        // order.
        tap(R.id.buscaListaResultados, 2);
        ((CheckBox) activity.findViewById(R.id.mesaCheckBoxFavorito)).performClick();
        activity.onBackPressed();
        tap(R.id.buscaListaResultados, 0);
        ((CheckBox) activity.findViewById(R.id.trabalhoCheckBoxFavorito)).performClick();

        nav(R.id.nav_favoritos);
        assertShown(R.id.ll_favoritos);
        // T01 lists before MR01 though MR01 was ticked first.
        assertEquals(2, rows(R.id.favoritosListaResultados));
        assertEquals("T01", row(R.id.favoritosListaResultados, 0, R.id.geral_codigo));
        assertEquals("MR01", row(R.id.favoritosListaResultados, 1, R.id.geral_codigo));

        tap(R.id.favoritosListaResultados, 0);
        CheckBox box = activity.findViewById(R.id.trabalhoCheckBoxFavorito);
        assertTrue(box.isChecked());
        box.performClick();
        // Unchecking refreshes the list at once.
        assertEquals(1, rows(R.id.favoritosListaResultados));
        // With T01 unticked, the only row left is MR01.
        tap(R.id.favoritosListaResultados, 0);
        assertShown(R.id.ll_detalhe_mesa);
        assertTrue(((CheckBox) activity.findViewById(R.id.mesaCheckBoxFavorito)).isChecked());
    }

    @Test
    public void patchesRunOnceAndFavouritesOutlastARestart() {
        nav(R.id.nav_grupos);
        tap(R.id.listViewGT, 0);
        // Position 1 of GT01's works is T02.
        tap(R.id.listViewTrabalhos, 1);
        ((CheckBox) activity.findViewById(R.id.trabalhoCheckBoxFavorito)).performClick();
        // Ends the first activity completely so the next start() opens the database again from
        // scratch.
        controller.pause().stop().destroy();

        start();
        nav(R.id.nav_grupos);
        // Still three groups, as before the restart, so the patches were not applied a second
        // time.
        assertEquals(3, rows(R.id.listViewGT));
        nav(R.id.nav_favoritos);
        // The T02 favourite written before the restart is still read back.
        assertEquals(1, rows(R.id.favoritosListaResultados));
        assertEquals("T02", row(R.id.favoritosListaResultados, 0, R.id.geral_codigo));
    }

    @Test
    public void backClosesTheDrawerThenPopsAndStopsAtTheBase() {
        DrawerLayout drawer = activity.findViewById(R.id.drawer_layout);
        nav(R.id.nav_grupos);
        tap(R.id.listViewGT, 0);
        // Opens without animation so the drawer counts as open at once.
        drawer.openDrawer(GravityCompat.START, false);

        // With the drawer open, back only closes it; the screen stack is untouched.
        activity.onBackPressed();
        // The drawer slides shut as it is drawn.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Drawing the decor view into a one-pixel bitmap runs a drawing pass; the idle after it
        // runs what that pass posted.
        activity.getWindow().getDecorView().draw(new Canvas(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888)));
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(drawer.isDrawerOpen(GravityCompat.START));
        // Still the works screen, so that back press closed the drawer only.
        assertShown(R.id.ll_trabalhos);

        activity.onBackPressed();
        assertShown(R.id.ll_grupos);
        activity.onBackPressed();
        assertShown(R.id.ll_programacao);
        // Program is the base screen: back there keeps it shown and does not finish the activity.
        activity.onBackPressed();
        assertShown(R.id.ll_programacao);
        assertFalse(activity.isFinishing());
    }

    @Test
    public void rotationKeepsTheScreenOnTop() {
        nav(R.id.nav_mesas);
        Configuration landscape = new Configuration(activity.getResources().getConfiguration());
        landscape.orientation = Configuration.ORIENTATION_LANDSCAPE;
        // assertSame below checks the activity was kept rather than recreated, and that the mesas
        // screen is still the one on top.
        controller.configurationChange(landscape);

        assertSame(activity, controller.get());
        assertShown(R.id.ll_mesas);
    }

    @Test
    public void toolbarInflatesTheOptionsMenu() {
        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        // The menu is inflated and onCreateOptionsMenu returns true, yet it adds no items.
        assertTrue(activity.onCreateOptionsMenu(toolbar.getMenu()));
        assertEquals(0, toolbar.getMenu().size());
    }
}
