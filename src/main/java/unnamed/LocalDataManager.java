/*
 * Keeps drafts and their materials in the local SQLite database "draftbox.db" through one
 * application-wide helper. Each bean is stored whole as Gson JSON in a data column. Only the
 * columns the queries filter on are copied out: userid for drafts and draftboxid for materials.
 * Reads turn the JSON back into beans and put the SQLite row id on them, so a later update or
 * delete can find the row. A material is tied to its draft only by draftboxid, so removing a draft
 * takes a delete on each table.
 */
package unnamed;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.iflytek.mea.vbgvideo.bean.DraftBoxItem;
import com.iflytek.mea.vbgvideo.bean.TemplateTextBean;

import java.util.ArrayList;

/**
 * The local draft store, in SQLite: the drafts (table "draftbox") and the saved materials of each
 * (table "material"). A row keeps its bean as JSON next to the columns the queries use.
 */
public class LocalDataManager extends SQLiteOpenHelper {
    private static LocalDataManager instance;
    private final Gson gson = new Gson();

    private LocalDataManager(Context context) {
        super(context, "draftbox.db", null, 1);
    }

    public static synchronized LocalDataManager getInstance(Context context) {
        if (instance == null) {
            // Holds the application context, so the singleton never keeps an Activity alive.
            instance = new LocalDataManager(context.getApplicationContext());
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // AUTOINCREMENT never reuses ids, so sorting on draftboxid gives insert order.
        db.execSQL("CREATE TABLE draftbox (draftboxid INTEGER PRIMARY KEY AUTOINCREMENT, userid TEXT, data TEXT)");
        db.execSQL("CREATE TABLE material (id INTEGER PRIMARY KEY AUTOINCREMENT, draftboxid INTEGER, data TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * Inserts the draft and gives it its id, -1 when the insert fails.
     */
    public void save(DraftBoxItem item) {
        JsonObject data = gson.toJsonTree(item).getAsJsonObject();
        ContentValues values = new ContentValues();
        // The userid column comes from the JSON field "userId". A draft without that field is
        // stored with NULL, which the userid=? in queryDrafts never matches.
        values.put("userid", data.has("userId") ? data.get("userId").getAsString() : null);
        values.put("data", data.toString());
        // The new row id becomes the draft's id; a material's draftBoxId must hold this value for
        // the material to belong to the draft.
        item.setId(getWritableDatabase().insert("draftbox", null, values));
    }

    public void saveMaterial(TemplateTextBean bean) {
        getWritableDatabase().insert("material", null, materialValues(bean));
    }

    public void updateMaterial(TemplateTextBean bean) {
        // Matches on the row id that queryMaterials set. A bean whose id matches no row changes
        // nothing, and nothing is inserted.
        getWritableDatabase().update("material", materialValues(bean), "id=?", new String[]{String.valueOf(bean.getId())});
    }

    private ContentValues materialValues(TemplateTextBean bean) {
        JsonObject data = gson.toJsonTree(bean).getAsJsonObject();
        ContentValues values = new ContentValues();
        // The bean's JSON must hold a draftBoxId number; queryMaterials and delete filter on this
        // value.
        values.put("draftboxid", data.get("draftBoxId").getAsLong());
        values.put("data", data.toString());
        return values;
    }

    /**
     * The saved materials of a draft, each with its row id.
     */
    public ArrayList<TemplateTextBean> queryMaterials(long draftboxId) {
        ArrayList<TemplateTextBean> list = new ArrayList<>();
        try (Cursor cursor = getReadableDatabase().rawQuery("SELECT id, data FROM material WHERE draftboxid=?",
                new String[]{String.valueOf(draftboxId)})) {
            while (cursor.moveToNext()) {
                // The stored JSON comes back through Gson, and then the row id overrides whatever
                // id the JSON held.
                TemplateTextBean bean = gson.fromJson(cursor.getString(1), TemplateTextBean.class);
                bean.setId(cursor.getLong(0));
                list.add(bean);
            }
        }
        return list;
    }

    /**
     * The drafts of a user, newest first, each with its id.
     */
    public ArrayList<DraftBoxItem> queryDrafts(String userId) {
        ArrayList<DraftBoxItem> list = new ArrayList<>();
        try (Cursor cursor = getReadableDatabase().rawQuery("SELECT draftboxid, data FROM draftbox WHERE userid=? ORDER BY draftboxid DESC",
                new String[]{userId})) {
            while (cursor.moveToNext()) {
                DraftBoxItem item = gson.fromJson(cursor.getString(1), DraftBoxItem.class);
                item.setId(cursor.getLong(0));
                list.add(item);
            }
        }
        return list;
    }

    /**
     * table "draftbox" removes the draft itself, "material" the materials of the draft.
     */
    public void delete(String table, long draftboxId) {
        // Both tables have a draftboxid column, so the same filter works on either. table goes
        // into the SQL as it is, so pass only "draftbox" or "material".
        getWritableDatabase().delete(table, "draftboxid=?", new String[]{String.valueOf(draftboxId)});
    }
}
