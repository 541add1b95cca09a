package com.cymerel.eventinfo;

import android.content.Context;
import android.content.res.AssetManager;
import android.database.sqlite.SQLiteDatabase;

import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.List;
import java.util.Scanner;

/**
 * Opens the app's own SQLite database and brings it up to date with the SQL patches shipped in
 * assets/patches: 1.sql, 2.sql, ... Each patch runs once; the number of the last one applied is
 * kept in the database's user_version, so a restart keeps the user's favourites.
 */
public class DataBaseHelper {

    public SQLiteDatabase dataBase;
    private final Context context;

    public DataBaseHelper(Context context) {
        this.context = context;
        dataBase = context.openOrCreateDatabase("eventinfo.db", Context.MODE_PRIVATE, null);
    }

    public void applyDbPatches() {
        AssetManager assets = context.getAssets();
        try {
            List<String> patches = Arrays.asList(assets.list("patches"));
            for (int patch = dataBase.getVersion() + 1; patches.contains(patch + ".sql"); patch++) {
                try (InputStream in = assets.open("patches/" + patch + ".sql")) {
                    // A statement ends with ';' at the end of a line.
                    Scanner statements = new Scanner(in, "UTF-8").useDelimiter(";\\s*(\\n|$)");
                    dataBase.beginTransaction();
                    try {
                        while (statements.hasNext()) {
                            String sql = statements.next().trim();
                            if (!sql.isEmpty())
                                dataBase.execSQL(sql);
                        }
                        dataBase.setVersion(patch);
                        dataBase.setTransactionSuccessful();
                    } finally {
                        dataBase.endTransaction();
                    }
                }
            }
        } catch (IOException e) {
            throw new RuntimeException("Cannot read the database patches", e);
        }
    }
}
