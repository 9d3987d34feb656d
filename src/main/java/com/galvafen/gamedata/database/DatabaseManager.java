package com.galvafen.gamedata.database;

import android.content.Context;

import com.galvafen.gamedata.database.table.CollectData;
import com.galvafen.gamedata.database.table.DataTypeMaker;
import com.galvafen.sdk.common.database.entity.IEntity;
import com.galvafen.sdk.common.database.holder.SQLiteDatabaseHolder;
import com.galvafen.sdk.common.utils.LogUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * Stores entities in SQLite; inserts made before init are queued and written once a context
 * exists.
 */
public class DatabaseManager {

    private static DatabaseManager instance;

    public static DatabaseManager getInstance() {
        if (instance == null) {
            synchronized (DatabaseManager.class) {
                if (instance == null) {
                    instance = new DatabaseManager();
                }
            }
        }

        return instance;
    }

    private WeakReference<Context> contextRef;
    private ArrayList<IEntity> pendingEntities = new ArrayList<>();

    /**
     * 内部调用，不可使用
     * @param context Context
     */
    public void init(Context context) {
        // Held weakly so this singleton does not keep a Context alive; only its null check gates
        // inserts.
        contextRef = new WeakReference<>(context);

        SQLiteDatabaseHolder.getInstance().init(context);
        // The table must be registered before the queued entities below are written.
        SQLiteDatabaseHolder.getInstance().registerTable(CollectData.class);

        // The queue is never cleared, so calling init again inserts the same entities again.
        for (IEntity data : pendingEntities) {
            insert(data);
        }
    }

    /**
     * 内部调用，不可使用
     * @param data data
     */
    public <T extends IEntity> void insert(T data) {
        // Before init, entities are only queued, and no type check runs until they are replayed.
        if (contextRef == null) {
            pendingEntities.add(data);
            return;
        }

        // Entities must implement DataTypeMaker; others are logged and dropped.
        if (!(data instanceof DataTypeMaker)) {
            LogUtils.e("data must implements DataTypeMake");
            return;
        }


        // Only CollectData is written; other DataTypeMaker types are skipped without a log.
        if (data instanceof CollectData) {
            SQLiteDatabaseHolder.getInstance().insert(data);
        }
    }
}
