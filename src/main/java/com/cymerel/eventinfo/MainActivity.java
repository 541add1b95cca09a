/*
 * Shows a conference program read from a local SQLite database through DataBaseHelper, with every
 * screen a LinearLayout in the one content view. showLayout hides all of them and reveals one, so
 * each screen change is a single call. Each mostrar* method queries the database, binds the rows
 * to a ListView with SimpleCursorAdapter, pushes its layout id onto pilhaTelas and shows it.
 * onBackPressed pops that stack, and a drawer choice resets it to its base first. The favorite
 * checkboxes on the work and mesa detail screens write the favorito column and rebuild the
 * favorites list. Times are stored as Unix seconds and formatted either by SQLite strftime or by
 * getDate and getTime.
 */
package com.cymerel.eventinfo;

import android.content.Context;
import android.content.res.Configuration;
import android.database.Cursor;
import android.os.Bundle;
import android.support.design.widget.NavigationView;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

public class MainActivity extends AppCompatActivity
        implements NavigationView.OnNavigationItemSelectedListener {

    /**
     * Back-navigation stack of layout ids. Slot 0 holds the start screen set in onCreate and
     * indexTela points at the visible top. Every screen push is written as
     * pilhaTelas[++indexTela], and the array has six fixed slots.
     */
    private int [] pilhaTelas = {0,0,0,0,0,0};
    /**
     * Top-of-stack index. At 0 the back key leaves the screen as it is.
     */
    private int  indexTela = 0;
    /**
     * Only assigned here, so the group list listener always takes the branch that skips the
     * session list.
     */
    private boolean showSessions = false;

    /**
     * Wires the drawer, the search field and both favorite checkboxes, then applies database
     * patches. Finally it shows the program screen and loads the bundled HTML page into its
     * WebView.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        // Registering the toggle as the drawer listener keeps the toolbar icon in step with the
        // drawer. syncState sets the icon for the drawer's current state.
        drawer.setDrawerListener(toggle);
        toggle.syncState();

        NavigationView navigationView = (NavigationView) findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);

        EditText etValue = (EditText) findViewById(R.id.editTextProcurar);

        etValue.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                // Only the keyboard's Done action runs a search. Other actions return false, so
                // the default editor handling still applies.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    String query = v.getText().toString();

                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    // Hides the keyboard before the search so the results list is not covered.
                    imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);

                    executarProcura(query);
                    handled = true;
                }
                return handled;
            }
        });

        // The patches run before either checkbox listener can fire. This dbh instance is captured
        // by both listeners and serves all of their UPDATE statements.
        DataBaseHelper dbh = new DataBaseHelper(this);
        dbh.applyDbPatches();

        CheckBox ckTrabalhoFavorito = (CheckBox) findViewById(R.id.trabalhoCheckBoxFavorito);

        ckTrabalhoFavorito.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The tag is the row _id set by mostrarTelaDetalheTrabalho before it calls
                // setChecked, so a tag of 42 writes the favorito of work 42. Opening a detail
                // screen can fire this listener when the checkbox state changes, which writes back
                // the value just read.
                String trabalhoID = ckTrabalhoFavorito.getTag().toString();
                if (isChecked)
                    dbh.dataBase.execSQL("UPDATE trabalho SET favorito = 1 WHERE _id = " + trabalhoID);
                else
                    dbh.dataBase.execSQL("UPDATE trabalho SET favorito = 0 WHERE _id = " + trabalhoID);
                // Rebuilds the favorites list in place so it already reflects the change. It does
                // not push or show a layout.
                prepararTelaFavoritos();
            }
        });

        CheckBox ckMesaFavorito = (CheckBox) findViewById(R.id.mesaCheckBoxFavorito);

        ckMesaFavorito.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The tag is set by mostrarTelaDetalheMesa before setChecked, so the update
                // targets the mesa whose detail is on screen.
                String mesaID = ckMesaFavorito.getTag().toString();
                if (isChecked)
                    dbh.dataBase.execSQL("UPDATE mesa SET favorito = 1 WHERE _id = " + mesaID);
                else
                    dbh.dataBase.execSQL("UPDATE mesa SET favorito = 0 WHERE _id = " + mesaID);
                prepararTelaFavoritos();
            }
        });

        // Seeds the base of the stack while indexTela stays 0, so backing out of any drawer screen
        // ends on the program page.
        pilhaTelas[0] = R.id.ll_programacao;
        showLayout(R.id.ll_programacao);

        WebView wv = (WebView) findViewById(R.id.webView1);
        // The bundled page is loaded with JavaScript enabled.
        wv.getSettings().setJavaScriptEnabled(true);
        wv.loadUrl("file:///android_asset/program.html");

    }

    /**
     * Closes an open drawer first. Otherwise it pops one level of pilhaTelas. super.onBackPressed
     * is never called, so the back key does not finish the activity.
     */
    @Override
    public void onBackPressed() {
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            if (indexTela > 0) {
                // On the program screen the WebView's own history is used up first. For example,
                // after choosing Programacao from the drawer the stack is [programacao,
                // programacao] with index 1. If the page has no history, back drops to index 0 and
                // shows the same layout again.
                if (pilhaTelas[indexTela] == R.id.ll_programacao) {
                    final WebView wv = (WebView) findViewById(R.id.webView1);
                    if( wv.canGoBack() )
                        wv.goBack();
                    else
                        showLayout(pilhaTelas[--indexTela]);
                } else
                    showLayout(pilhaTelas[--indexTela]);
            }
        }
    }

    /**
     * Re-shows the layout on top of the stack after a landscape or portrait change. Both branches
     * do the same thing, and any other orientation value leaves the views as they are.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        if ( newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE )
            showLayout(pilhaTelas[indexTela]);
        else if ( newConfig.orientation == Configuration.ORIENTATION_PORTRAIT )
            showLayout(pilhaTelas[indexTela]);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }

    /**
     * No menu item is handled here; every selection goes to the default handling.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    @SuppressWarnings("StatementWithEmptyBody")
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        int id = item.getItemId();
        indexTela = 0;

        if (id == R.id.nav_procurar) {
            pilhaTelas[++indexTela] = R.id.ll_procurar;
            showLayout(R.id.ll_procurar);
        } else if (id == R.id.nav_grupos) {
            mostrarTelaGrupos();
        } else if (id == R.id.nav_programacao) {
            pilhaTelas[++indexTela] = R.id.ll_programacao;
            showLayout(R.id.ll_programacao);
            WebView wv = (WebView) findViewById(R.id.webView1);
            wv.getSettings().setJavaScriptEnabled(true);
            // The asset page is reloaded each time the item is chosen, so the program opens on its
            // first page.
            wv.loadUrl("file:///android_asset/program.html");

        } else if (id == R.id.nav_favoritos) {
            mostrarTelaFavoritos();
        } else if (id == R.id.nav_mesas) {
            mostrarTelaMesas();
        }

        // The drawer is closed for every item, matched or not.
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }

    /**
     * Reads the session id from the hidden TextView that mostrarTelaDetalheSessao fills. Only a
     * click on text_click_trabalhos acts on it, opening the works of the session last shown in
     * detail.
     */
    public void onClick(View v) {

        int id = v.getId();

        TextView textView = (TextView) findViewById(R.id.sessao_hidden_idsessao);
        String sessaoID = textView.getText().toString();

        if (id == R.id.text_click_trabalhos) {
            mostrarTelaTrabalhos(sessaoID);
        }

    }

    /**
     * Lists every gt row ordered by codigo. SimpleCursorAdapter needs an _id column, which select
     * * supplies, and that _id arrives as the id in item clicks.
     */
    private void mostrarTelaGrupos() {
        // Declared final because the item listener runs the session query with it later.
        final DataBaseHelper dbh = new DataBaseHelper(this);

        // The empty argument array means the query has no placeholders.
        Cursor cursor = dbh.dataBase.rawQuery("select * from gt order by codigo",new String[]{});
        cursor.moveToFirst();
        String[] nomeCampos = new String[]{"codigo","descricao"};
        int[] idViews = new int[]{R.id.geral_codigo,R.id.geral_descricao};

        SimpleCursorAdapter adaptador = new SimpleCursorAdapter(getBaseContext(),
                R.layout.gt_list, cursor, nomeCampos, idViews, 0);

        ListView lista = (ListView) findViewById(R.id.listViewGT);
        lista.setAdapter(adaptador);

        lista.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // When false, tapping a group skips the session list and opens the works of the
                // group's earliest session. A group with no sessions opens nothing.
                if (showSessions) {
                    mostrarTelaSessoes(Long.toString(id));
                } else {
                    Cursor cursorS = dbh.dataBase.rawQuery("select _id,codigo,descricao,strftime('%d/%m/%Y',inicio,'unixepoch','localtime') as data,strftime('%H:%M', inicio,'unixepoch','localtime') as horainicio,strftime('%H:%M', fim,'unixepoch','localtime') as horafim from sessao where gt_id=? order by inicio,codigo", new String[]{Long.toString(id)});
                    if (cursorS.moveToFirst())
                        mostrarTelaTrabalhos(cursorS.getString(cursorS.getColumnIndexOrThrow("_id")));
                    cursorS.close();
                }
            }
        });

        // The stack is pushed only after the adapter and listener are set. Calling this again
        // replaces both on the same ListView.
        pilhaTelas[++indexTela] = R.id.ll_grupos;
        showLayout(R.id.ll_grupos);

    }

    /**
     * Lists the sessions of one group, ordered by start time and then code.
     */
    private void mostrarTelaSessoes(String gtID) {
        final DataBaseHelper dbh = new DataBaseHelper(this);

        // strftime turns the stored Unix seconds into local strings. For example, inicio 86400 on
        // a device set to UTC gives data '02/01/1970' and horainicio '00:00'.
        Cursor cursorS = dbh.dataBase.rawQuery("select _id,codigo,descricao,strftime('%d/%m/%Y',inicio,'unixepoch','localtime') as data,strftime('%H:%M', inicio,'unixepoch','localtime') as horainicio,strftime('%H:%M', fim,'unixepoch','localtime') as horafim from sessao where gt_id=? order by inicio,codigo", new String[]{gtID});
        cursorS.moveToFirst();
        // Columns and view ids pair up by position: codigo with geral_codigo, through horafim with
        // geral_fim.
        String[] nomeCamposS = new String[]{"codigo","descricao","data","horainicio","horafim"};
        int[] idViewsS = new int[]{R.id.geral_codigo,R.id.geral_descricao,R.id.geral_data,R.id.geral_inicio,R.id.geral_fim};

        SimpleCursorAdapter adaptadorS = new SimpleCursorAdapter(getBaseContext(),
                R.layout.general_list, cursorS, nomeCamposS, idViewsS, 0);

        ListView listaS = (ListView) findViewById(R.id.listViewSessoes);
        listaS.setAdapter(adaptadorS);

        listaS.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // id is the sessao _id from the query above.
                mostrarTelaDetalheSessao(Long.toString(id));
            }
        });

        pilhaTelas[++indexTela] = R.id.ll_sessoes;
        showLayout(R.id.ll_sessoes);

    }

    /**
     * Expects sessaoID to name an existing row, because getString is read straight after
     * moveToFirst. The raw inicio and fim strings are later formatted by getDate and getTime.
     */
    private void mostrarTelaDetalheSessao(String sessaoID) {
        final DataBaseHelper dbh = new DataBaseHelper(this);

        Cursor cursorS = dbh.dataBase.rawQuery("select * from sessao where _id=? order by codigo", new String[]{sessaoID});
        cursorS.moveToFirst();
        String codigoS = cursorS.getString(cursorS.getColumnIndexOrThrow("codigo"));
        String descricaoS = cursorS.getString(cursorS.getColumnIndexOrThrow("descricao"));
        String localS = cursorS.getString(cursorS.getColumnIndexOrThrow("local"));
        String inicioS = cursorS.getString(cursorS.getColumnIndexOrThrow("inicio"));
        String fimS = cursorS.getString(cursorS.getColumnIndexOrThrow("fim"));
        cursorS.close();

        // The hidden TextView carries the session id for onClick, which opens this session's
        // works.
        TextView tvSessaoId = (TextView) findViewById(R.id.sessao_hidden_idsessao);
        tvSessaoId.setText(sessaoID);

        TextView tvCodigo = (TextView) findViewById(R.id.sessaoCodigoSessao);
        tvCodigo.setText(codigoS);

        TextView tvDescricao = (TextView) findViewById(R.id.sessaoDescricaoSessao);
        tvDescricao.setText(descricaoS);

        TextView tvLocal = (TextView) findViewById(R.id.sessaoLocalSessao);
        tvLocal.setText(localS);

        TextView tvData = (TextView) findViewById(R.id.sessaoDataSessao);
        tvData.setText(getDate(inicioS));

        TextView tvInicio = (TextView) findViewById(R.id.sessaoInicioSessao);
        tvInicio.setText(getTime(inicioS));

        TextView tvFim = (TextView) findViewById(R.id.sessaoFimSessao);
        tvFim.setText(getTime(fimS));

        // Debaters of the session, ordered by name.
        Cursor cursorD = dbh.dataBase.rawQuery("select * from debatedor where sessao_id=? order by nome", new String[]{sessaoID});
        cursorD.moveToFirst();
        String[] nomeCamposD = new String[]{"nome","email","vinculo"};
        int[] idViewsD = new int[]{R.id.debatedoresNome,R.id.debatedoresEmail,R.id.debatedoresVinculo};

        SimpleCursorAdapter adaptadorD = new SimpleCursorAdapter(getBaseContext(),
                R.layout.lista_debatedores, cursorD, nomeCamposD, idViewsD, 0);

        ListView listaD = (ListView) findViewById(R.id.sessaoListaDebatedoresSessao);
        listaD.setAdapter(adaptadorD);

        // Must run after setAdapter, since it measures rows through the adapter and returns false
        // without one. It sizes the list to show all rows at once.
        setListViewHeightBasedOnItems(listaD);

        pilhaTelas[++indexTela] = R.id.ll_detalhe_sessao;
        showLayout(R.id.ll_detalhe_sessao);
    }

    /**
     * Lists the works of one session, ordered by start time and then code, using the same row
     * layout and column mapping as the session list.
     */
    private void mostrarTelaTrabalhos(String sessaoID) {
        final DataBaseHelper dbh = new DataBaseHelper(this);

        Cursor cursorT = dbh.dataBase.rawQuery("select _id,codigo,descricao,strftime('%d/%m/%Y',inicio,'unixepoch','localtime') as data,strftime('%H:%M', inicio,'unixepoch','localtime') as horainicio,strftime('%H:%M', fim,'unixepoch','localtime') as horafim from trabalho where sessao_id=? order by inicio,codigo", new String[]{sessaoID});
        cursorT.moveToFirst();
        String[] nomeCamposT = new String[]{"codigo","descricao","data","horainicio","horafim"};
        int[] idViewsT = new int[]{R.id.geral_codigo,R.id.geral_descricao,R.id.geral_data,R.id.geral_inicio,R.id.geral_fim};

        SimpleCursorAdapter adaptadorT = new SimpleCursorAdapter(getBaseContext(),
                R.layout.general_list, cursorT, nomeCamposT, idViewsT, 0);

        ListView listaT = (ListView) findViewById(R.id.listViewTrabalhos);
        listaT.setAdapter(adaptadorT);

        listaT.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // id is the trabalho _id, passed on as the string the detail query binds.
                mostrarTelaDetalheTrabalho(Long.toString(id));
            }
        });

        pilhaTelas[++indexTela] = R.id.ll_trabalhos;
        showLayout(R.id.ll_trabalhos);

    }

    /**
     * Fills the work detail screen from one trabalho row and its autor rows. It expects trabalhoID
     * to exist, since getString follows moveToFirst directly.
     */
    private void mostrarTelaDetalheTrabalho(String trabalhoID) {
        final DataBaseHelper dbh = new DataBaseHelper(this);

        Cursor cursorT = dbh.dataBase.rawQuery("select * from trabalho where _id=? order by codigo", new String[]{trabalhoID});
        cursorT.moveToFirst();
        String codigoT = cursorT.getString(cursorT.getColumnIndexOrThrow("codigo"));
        String descricaoT = cursorT.getString(cursorT.getColumnIndexOrThrow("descricao"));
        String tipoT = cursorT.getString(cursorT.getColumnIndexOrThrow("tipo"));
        String favoritoT = cursorT.getString(cursorT.getColumnIndexOrThrow("favorito"));
        String localT = cursorT.getString(cursorT.getColumnIndexOrThrow("local"));
        String inicioT = cursorT.getString(cursorT.getColumnIndexOrThrow("inicio"));
        String fimT = cursorT.getString(cursorT.getColumnIndexOrThrow("fim"));
        String linkT = cursorT.getString(cursorT.getColumnIndexOrThrow("link"));
        cursorT.close();

        // The tag must be set before setChecked. A state change fires the checkbox listener, which
        // reads this tag to build its UPDATE.
        CheckBox checkBox = (CheckBox) findViewById(R.id.trabalhoCheckBoxFavorito);
        checkBox.setTag(Integer.parseInt(trabalhoID));

        // favorito is compared as text. Only "1" checks the box and any other value unchecks it.
        if (favoritoT.equals("1"))
            checkBox.setChecked(true);
        else
            checkBox.setChecked(false);

        TextView tvCodigo = (TextView) findViewById(R.id.trabalhoCodigoTrabalho);
        tvCodigo.setText(codigoT);

        TextView tvDescricao = (TextView) findViewById(R.id.trabalhoDescricaoTrabalho);
        tvDescricao.setText(descricaoT);

        TextView tvTipo = (TextView) findViewById(R.id.trabalhoTipoTrabalho);
        tvTipo.setText(tipoT);

        TextView tvLocal = (TextView) findViewById(R.id.trabalhoLocalTrabalho);
        tvLocal.setText(localT);

        TextView tvData = (TextView) findViewById(R.id.trabalhoDataTrabalho);
        tvData.setText(getDate(inicioT));

        TextView tvInicio = (TextView) findViewById(R.id.trabalhoInicioTrabalho);
        tvInicio.setText(getTime(inicioT));

        TextView tvFim = (TextView) findViewById(R.id.trabalhoFimTrabalho);
        tvFim.setText(getTime(fimT));

        // Authors of the work, ordered by name and sized to fit below.
        Cursor cursorA = dbh.dataBase.rawQuery("select * from autor where trabalho_id=? order by nome", new String[]{trabalhoID});
        cursorA.moveToFirst();
        String[] nomeCamposA = new String[]{"nome"};
        int[] idViewsA = new int[]{R.id.autoresNome};

        SimpleCursorAdapter adaptadorA = new SimpleCursorAdapter(getBaseContext(),
                R.layout.lista_autores, cursorA, nomeCamposA, idViewsA, 0);

        ListView listaA = (ListView) findViewById(R.id.trabalhoListaAutoresTrabalho);
        listaA.setAdapter(adaptadorA);

        setListViewHeightBasedOnItems(listaA);

        pilhaTelas[++indexTela] = R.id.ll_detalhe_trabalho;
        showLayout(R.id.ll_detalhe_trabalho);
    }

    /**
     * Lists every mesa ordered by start time and then code. The nome column fills the description
     * slot of the shared row layout.
     */
    private void mostrarTelaMesas() {
        final DataBaseHelper dbh = new DataBaseHelper(this);

        Cursor cursorM = dbh.dataBase.rawQuery("select _id,codigo,nome,informacoes,local,strftime('%d/%m/%Y',inicio,'unixepoch','localtime') as data,strftime('%H:%M', inicio,'unixepoch','localtime') as horainicio,strftime('%H:%M', fim,'unixepoch','localtime') as horafim from mesa order by inicio,codigo", new String[]{});
        cursorM.moveToFirst();
        String[] nomeCamposM = new String[]{"codigo","nome","data","horainicio","horafim"};
        int[] idViewsM = new int[]{R.id.geral_codigo,R.id.geral_descricao,R.id.geral_data,R.id.geral_inicio,R.id.geral_fim};

        SimpleCursorAdapter adaptadorM = new SimpleCursorAdapter(getBaseContext(),
                R.layout.general_list, cursorM, nomeCamposM, idViewsM, 0);

        ListView listaM = (ListView) findViewById(R.id.listViewMesas);
        listaM.setAdapter(adaptadorM);

        listaM.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // id is the mesa _id from the query above.
                mostrarTelaDetalheMesa(Long.toString(id));
            }
        });

        pilhaTelas[++indexTela] = R.id.ll_mesas;
        showLayout(R.id.ll_mesas);

    }

    /**
     * Fills the mesa detail screen from one mesa row and its coordenador and apresentador rows.
     * The checkbox tag is set before setChecked for the same reason as on the work screen.
     */
    private void mostrarTelaDetalheMesa(String mesaID) {
        final DataBaseHelper dbh = new DataBaseHelper(this);

        Cursor cursorM = dbh.dataBase.rawQuery("select * from mesa where _id=? order by codigo", new String[]{mesaID});
        cursorM.moveToFirst();
        String codigoM = cursorM.getString(cursorM.getColumnIndexOrThrow("codigo"));
        String nomeM = cursorM.getString(cursorM.getColumnIndexOrThrow("nome"));
        String informacoesM = cursorM.getString(cursorM.getColumnIndexOrThrow("informacoes"));
        String localM = cursorM.getString(cursorM.getColumnIndexOrThrow("local"));
        String inicioM = cursorM.getString(cursorM.getColumnIndexOrThrow("inicio"));
        String fimM = cursorM.getString(cursorM.getColumnIndexOrThrow("fim"));
        String favoritoM = cursorM.getString(cursorM.getColumnIndexOrThrow("favorito"));
        cursorM.close();

        CheckBox checkBox = (CheckBox) findViewById(R.id.mesaCheckBoxFavorito);
        checkBox.setTag(Integer.parseInt(mesaID));

        // Only the text "1" checks the box.
        if (favoritoM.equals("1"))
            checkBox.setChecked(true);
        else
            checkBox.setChecked(false);

        TextView tvCodigo = (TextView) findViewById(R.id.mesaCodigoMesa);
        tvCodigo.setText(codigoM);

        TextView tvNome = (TextView) findViewById(R.id.mesaNomeMesa);
        tvNome.setText(nomeM);

        TextView tvInformacoes = (TextView) findViewById(R.id.mesaInformacoesMesa);
        tvInformacoes.setText(informacoesM);

        TextView tvLocal = (TextView) findViewById(R.id.mesaLocalMesa);
        tvLocal.setText(localM);

        TextView tvInicioData = (TextView) findViewById(R.id.mesaInicioMesa);
        tvInicioData.setText(getDate(inicioM));

        TextView tvData = (TextView) findViewById(R.id.mesaDataMesa);
        tvData.setText(getDate(inicioM));

        TextView tvInicio = (TextView) findViewById(R.id.mesaInicioMesa);
        tvInicio.setText(getTime(inicioM));

        TextView tvFim = (TextView) findViewById(R.id.mesaFimMesa);
        tvFim.setText(getTime(fimM));

        // Coordinators of the mesa, ordered by name and shown in the author row layout.
        Cursor cursorC = dbh.dataBase.rawQuery("select * from coordenador where mesa_id=? order by nome", new String[]{mesaID});
        cursorC.moveToFirst();
        String[] nomeCamposC = new String[]{"nome","vinculo"};
        int[] idViewsC = new int[]{R.id.autoresNome};

        SimpleCursorAdapter adaptadorC = new SimpleCursorAdapter(getBaseContext(),
                R.layout.lista_autores, cursorC, nomeCamposC, idViewsC, 0);

        ListView listaC = (ListView) findViewById(R.id.mesaListaCoordenadoresMesa);
        listaC.setAdapter(adaptadorC);

        setListViewHeightBasedOnItems(listaC);

        // Presenters, built the same way as the coordinator list, each list sized to show all its
        // rows.
        Cursor cursorA = dbh.dataBase.rawQuery("select * from apresentador where mesa_id=? order by nome", new String[]{mesaID});
        cursorA.moveToFirst();
        String[] nomeCamposA = new String[]{"nome","vinculo"};
        int[] idViewsA = new int[]{R.id.autoresNome};

        SimpleCursorAdapter adaptadorA = new SimpleCursorAdapter(getBaseContext(),
                R.layout.lista_autores, cursorA, nomeCamposA, idViewsA, 0);

        ListView listaA = (ListView) findViewById(R.id.mesaListaApresentadoresMesa);
        listaA.setAdapter(adaptadorA);

        setListViewHeightBasedOnItems(listaA);

        pilhaTelas[++indexTela] = R.id.ll_detalhe_mesa;
        showLayout(R.id.ll_detalhe_mesa);
    }

    /**
     * Wrapping the text in % makes each LIKE a substring match, so "ana" becomes "%ana%" and
     * matches "Mariana". All nine placeholders get that same value: three for the work half and
     * six for the mesa half. The screen and stack stay as they are; only the results list is
     * replaced.
     */
    private void executarProcura(String text) {
        final DataBaseHelper dbh = new DataBaseHelper(this);

        String search = "%" + text + "%";
        // Inner joins mean a work is found only if it has at least one author row. A mesa is found
        // only if it has at least one coordinator and one presenter. DISTINCT and UNION drop the
        // repeated rows the joins produce, and the literal tipo column records which table each
        // row came from. ORDER BY applies to the whole union.
        final Cursor cursorB = dbh.dataBase.rawQuery("select distinct trabalho._id as _id,codigo,descricao,inicio," +
                "'T' as tipo," +
                "strftime('%d/%m/%Y',inicio,'unixepoch','localtime') as data," +
                "strftime('%H:%M', inicio,'unixepoch','localtime') as horainicio, " +
                "strftime('%H:%M', fim,'unixepoch','localtime') as horafim " +
                "from trabalho,autor where autor.trabalho_id = trabalho._id and " +
                "(descricao like ? or nome like ? or email like ? )" +
                "  UNION " +
                "select distinct mesa._id as _id,codigo,mesa.nome as descricao,inicio,'M' as tipo," +
                "strftime('%d/%m/%Y',inicio,'unixepoch','localtime') as data," +
                "strftime('%H:%M', inicio,'unixepoch','localtime') as horainicio, " +
                "strftime('%H:%M', fim,'unixepoch','localtime') as horafim " +
                "from mesa,coordenador,apresentador where coordenador.mesa_id = mesa._id " +
                "AND apresentador.mesa_id = mesa._id and (descricao like ? or informacoes like ? or coordenador.nome like ? " +
                "or coordenador.vinculo like ? or  apresentador.nome like ? or apresentador.vinculo like ? )" +
                "  order by inicio,codigo",
                new String[]{search,search,search,search,search,search,search,search,search});

        cursorB.moveToFirst();
        TextView nenhumResultado = (TextView) findViewById(R.id.favoritosNenhumResultado);
        // An empty result shows the no-result message; otherwise the message is hidden.
        if (cursorB.getCount() == 0)
            nenhumResultado.setVisibility(View.VISIBLE);
        else
            nenhumResultado.setVisibility(View.GONE);

        String[] nomeCamposB = new String[]{"codigo","descricao","data","horainicio","horafim"};
        int[] idViewsB = new int[]{R.id.geral_codigo,R.id.geral_descricao,R.id.geral_data,R.id.geral_inicio,R.id.geral_fim};

        SimpleCursorAdapter adaptadorB = new SimpleCursorAdapter(getBaseContext(),
                R.layout.general_list, cursorB, nomeCamposB, idViewsB, 0);

        ListView listaB = (ListView) findViewById(R.id.buscaListaResultados);
        listaB.setAdapter(adaptadorB);

        listaB.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The two tables can share _id values, so the click id alone cannot tell which
                // table a row came from. The cursor is moved to the clicked row to read tipo: 'T'
                // opens the work detail and anything else opens the mesa detail.
                cursorB.moveToPosition(position);
                if ( cursorB.getString(cursorB.getColumnIndexOrThrow("tipo")).equals("T") ) {
                    mostrarTelaDetalheTrabalho(Long.toString(id));
                }
                else
                    mostrarTelaDetalheMesa(Long.toString(id));
            }
        });
    }

    /**
     * Rebuilds the favorites list without changing the visible screen. mostrarTelaFavoritos and
     * both checkbox listeners call it. Rows from both tables are merged with a tipo marker and
     * ordered by start time and then code.
     */
    private void prepararTelaFavoritos() {
        final DataBaseHelper dbh = new DataBaseHelper(this);

        final Cursor cursorF = dbh.dataBase.rawQuery("select _id,codigo,descricao,inicio," +
                "'T' as tipo," +
                "strftime('%d/%m/%Y',inicio,'unixepoch','localtime') as data," +
                "strftime('%H:%M', inicio,'unixepoch','localtime') as horainicio, " +
                "strftime('%H:%M', fim,'unixepoch','localtime') as horafim " +
                "from trabalho where favorito = 1 " +
                " UNION " +
                "select _id,codigo,mesa.nome as descricao,inicio,'M' as tipo," +
                "strftime('%d/%m/%Y',inicio,'unixepoch','localtime') as data," +
                "strftime('%H:%M', inicio,'unixepoch','localtime') as horainicio, " +
                "strftime('%H:%M', fim,'unixepoch','localtime') as horafim " +
                "from mesa where favorito = 1 " +
                " order by inicio,codigo",new String[]{});
        cursorF.moveToFirst();

        String[] nomeCamposF = new String[]{"codigo","descricao","data","horainicio","horafim"};
        int[] idViewsF = new int[]{R.id.geral_codigo,R.id.geral_descricao,R.id.geral_data,R.id.geral_inicio,R.id.geral_fim};

        SimpleCursorAdapter adaptadorF = new SimpleCursorAdapter(getBaseContext(),
                R.layout.general_list, cursorF, nomeCamposF, idViewsF, 0);

        ListView listaF = (ListView) findViewById(R.id.favoritosListaResultados);
        listaF.setAdapter(adaptadorF);

        listaF.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Like the search list, tipo on the clicked row decides which detail screen the id
                // is for.
                cursorF.moveToPosition(position);
                if ( cursorF.getString(cursorF.getColumnIndexOrThrow("tipo")).equals("T") ) {
                    mostrarTelaDetalheTrabalho(Long.toString(id));
                }
                else
                    mostrarTelaDetalheMesa(Long.toString(id));
            }
        });
    }

    /**
     * The list is rebuilt before the layout is pushed and shown, so the screen opens with current
     * data.
     */
    private void mostrarTelaFavoritos() {
        prepararTelaFavoritos();
        pilhaTelas[++indexTela] = R.id.ll_favoritos;
        showLayout(R.id.ll_favoritos);
    }

    /**
     * Hides all eleven screen layouts, then shows the requested one. layoutId must be the id of a
     * LinearLayout, and a new screen only stays hidden when others are shown if it is added to
     * this list.
     */
    private void showLayout(int layoutId) {

        LinearLayout llInicial = (LinearLayout) findViewById(R.id.ll_inicial);
        llInicial.setVisibility(View.GONE);
        LinearLayout llProgramacao = (LinearLayout) findViewById(R.id.ll_programacao);
        llProgramacao.setVisibility(View.GONE);
        LinearLayout llGrupos = (LinearLayout) findViewById(R.id.ll_grupos);
        llGrupos.setVisibility(View.GONE);
        LinearLayout llProcurar = (LinearLayout) findViewById(R.id.ll_procurar);
        llProcurar.setVisibility(View.GONE);
        LinearLayout llSessoes = (LinearLayout) findViewById(R.id.ll_sessoes);
        llSessoes.setVisibility(View.GONE);
        LinearLayout llTrabalhos = (LinearLayout) findViewById(R.id.ll_trabalhos);
        llTrabalhos.setVisibility(View.GONE);
        LinearLayout llMesas = (LinearLayout) findViewById(R.id.ll_mesas);
        llMesas.setVisibility(View.GONE);
        LinearLayout llDetalheSessao = (LinearLayout) findViewById(R.id.ll_detalhe_sessao);
        llDetalheSessao.setVisibility(View.GONE);
        LinearLayout llDetalheTrabalho = (LinearLayout) findViewById(R.id.ll_detalhe_trabalho);
        llDetalheTrabalho.setVisibility(View.GONE);
        LinearLayout llDetalheMesa = (LinearLayout) findViewById(R.id.ll_detalhe_mesa);
        llDetalheMesa.setVisibility(View.GONE);
        LinearLayout llFavoritos = (LinearLayout) findViewById(R.id.ll_favoritos);
        llFavoritos.setVisibility(View.GONE);

        LinearLayout llTemp = (LinearLayout) findViewById(layoutId);
        llTemp.setVisibility(View.VISIBLE);

    }

    /**
     * Multiplies the stored Unix seconds by 1000 to get milliseconds and formats them in the
     * device's default time zone. For example, "86400" becomes 86400000 ms, which is "02/01/1970"
     * in UTC. Any parse failure, such as a null or non-numeric string, returns "xx".
     */
    private String getDate(String timeStampStr){

        String result = "xx";
        try{
            DateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
            java.util.Date netDate = (new Date (Long.parseLong(timeStampStr)*1000));
            result = sdf.format(netDate);
        }
        catch(Exception ex){
        }
        return result;
    }

    /**
     * Same conversion as getDate with an HH:mm pattern. For example, "3600" gives "01:00" in UTC,
     * and a failure returns "xx".
     */
    private String getTime(String timeStampStr){

        String result = "xx";
        try{
            DateFormat sdf = new SimpleDateFormat("HH:mm");
            java.util.Date netDate = (new Date (Long.parseLong(timeStampStr)*1000));
            result = sdf.format(netDate);
        }
        catch(Exception ex){
        }
        return result;
    }

    /**
     * Sets the list's height to fit all of its rows. Each row is built through the adapter and
     * measured with no size limits, since measure(0, 0) is UNSPECIFIED on both axes. The summed
     * row height is scaled by 1.2 and the dividers are added. Returns false, leaving the height as
     * it was, when no adapter is set.
     */
    public static boolean setListViewHeightBasedOnItems(ListView listView) {
        boolean result = false;
        ListAdapter listAdapter = listView.getAdapter();

        if (listAdapter != null) {

            int numberOfItems = listAdapter.getCount();
            int totalItemsHeight = 0;
            for ( int itemPos = 0; itemPos < numberOfItems; itemPos++ ) {

                View item = listAdapter.getView(itemPos, null, listView);
                item.measure(0, 0);
                totalItemsHeight += item.getMeasuredHeight();

            }
            // There are n - 1 dividers for n rows, and the max keeps an empty list at zero instead
            // of minus one divider.
            int totalDividersHeight = listView.getDividerHeight() * Math.max(numberOfItems - 1, 0);
            ViewGroup.LayoutParams params = listView.getLayoutParams();
            // Example: three 50 px rows with 2 px dividers give 150 * 1.2 + 2 * 2 = 184 px.
            params.height = (int) ((totalItemsHeight * 1.2) + totalDividersHeight);
            listView.setLayoutParams(params);
            listView.requestLayout();
            result = true;
        }
        return result;
    }
}
