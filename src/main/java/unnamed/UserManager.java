/*
 * Process-wide holder of the login state. The user is written as JSON under one key, and every
 * getter parses it again, so there is no in-memory copy that can fall out of step. saveUser also
 * tells the registered listeners; logout only removes the key and tells none of them.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;

import com.iflytek.mea.vbgvideo.bean.User;

import java.util.LinkedHashSet;
import java.util.Set;

/**
 * The logged-in user, kept as JSON in the preferences "user", so it survives a restart.
 */
public class UserManager {
    private static UserManager instance;
    private final Context context;
    private final SharedPreferences prefs;
    /**
     * A LinkedHashSet calls listeners in registration order and keeps each listener once, however
     * often it registers.
     */
    private final Set<UserEventListener> listeners = new LinkedHashSet<>();

    private UserManager(Context context) {
        this.context = context;
        prefs = context.getSharedPreferences("user", Context.MODE_PRIVATE);
    }

    public static synchronized UserManager getInstance(Context context) {
        if (instance == null) {
            // The application context is stored so the singleton holds no activity; contexts
            // passed by later callers are ignored.
            instance = new UserManager(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * Null when nobody is logged in.
     */
    public User getCurrentUser() {
        return JsonUtils.fromJson(prefs.getString("user", null), User.class);
    }

    public String getUserId() {
        User user = getCurrentUser();
        return user == null ? null : user.getUserId();
    }

    public String getUserName() {
        User user = getCurrentUser();
        return user == null ? null : user.getNickName();
    }

    /**
     * Stores the user who has just logged in and tells the listeners (event 1).
     */
    public void saveUser(User user) {
        // apply writes to disk in the background, but the in-memory preferences already hold the
        // new JSON. A listener that reads getCurrentUser therefore sees the new user.
        prefs.edit().putString("user", JsonUtils.toJson(user)).apply();
        for (UserEventListener listener : listeners) {
            listener.onRefreshEvent(1);
        }
    }

    public void logout() {
        prefs.edit().remove("user").apply();
    }

    public void registerListener(UserEventListener listener) {
        listeners.add(listener);
    }

    /**
     * The drafts the user has in the local draft store.
     */
    public int getDraftCount(String userId) {
        try (Cursor cursor = LocalDataManager.getInstance(context).getReadableDatabase()
                .rawQuery("SELECT COUNT(*) FROM draftbox WHERE userid=?", new String[]{userId})) {
            // COUNT(*) always yields one row, so moving to it and reading column 0 gives the
            // count, which is 0 when there are no drafts.
            cursor.moveToFirst();
            return cursor.getInt(0);
        }
    }

    public void unregisterListener(UserEventListener listener) {
        listeners.remove(listener);
    }
}
