/*
 * Stores API elements as rows through the content provider at APIContentProvider.CONTENT_URI, with
 * each element serialized to JSON. It also keeps an in-memory index from each type to its known
 * ids. A type enters the index only when retrieveList loads it from the database. After that,
 * persist, persistList and retrieveListByName append ids to it, and delete removes them.
 * retrieveList answers from the index when every requested type is present, and otherwise queries
 * by type and indexes what it finds. Database errors are logged, not thrown; callers get null, the
 * references read so far, or no change.
 */
package com.ralrevik.android.wink.api.database;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.net.Uri;

import com.google.common.base.Joiner;
import com.ralrevik.android.wink.api.CacheableApiElement;
import com.ralrevik.android.wink.api.GsonSingle;
import com.ralrevik.android.wink.api.WinkObjectReference;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.ConcurrentModificationException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class APIContentHelper {
    public static final Logger log = LoggerFactory.getLogger(APIContentHelper.class);
    /**
     * A missing key means the type was never loaded. An empty list means it was loaded and has no
     * rows. Every read and write of this map, including through its lists, locks on the map
     * itself.
     */
    public final Map<String, List<String>> mTypeToIdMap;
    public ContentResolver mContentResolver;
    /**
     * This is read when the helper is constructed. APIContentProvider.init must run first, or the
     * field is null.
     */
    public Uri uri = APIContentProvider.CONTENT_URI;

    public APIContentHelper(Context context) {
        mContentResolver = context.getContentResolver();
        mTypeToIdMap = new HashMap<>();
    }

    public final void addToCache(String type, String id) {
        synchronized (mTypeToIdMap) {
            List<String> idList = mTypeToIdMap.get(type);
            if (idList == null) {
                //type not fully loaded yet: leave it unindexed so retrieveList queries the database
                return;
            }
            // Linear contains check, so each id appears once per type.
            if (!idList.contains(id)) {
                idList.add(id);
            }
        }
    }

    /**
     * Type, id and name go into separate columns so queries can select on them, and the Json
     * column holds the whole element. This method locks the helper instance, not the index map.
     */
    public final synchronized ContentValues convertElement(CacheableApiElement cacheableApiElement) {
        ContentValues element = new ContentValues();
        element.put(PersistenceDB.COLUMN_TYPE, cacheableApiElement.getType());
        element.put(PersistenceDB.COLUMN_ID, cacheableApiElement.getId());
        element.put(PersistenceDB.COLUMN_NAME, cacheableApiElement.getName());
        element.put(PersistenceDB.COLUMN_JSON, GsonSingle.getInstance().toJson(cacheableApiElement));

        return element;
    }

    public void delete(WinkObjectReference ref) {
        // Null or invalid references are ignored. The index entry is removed before the row is
        // deleted, so a failed delete still drops the id from the index.
        if (ref != null && ref.isValid()) {
            removeFromCache(ref);
            try {
                String[] parts = {ref.object_type, ref.object_id};
                // The bound arguments match at most one row through the (Type, ID) primary key.
                mContentResolver.delete(uri, "Type=? AND ID=?", parts);
            } catch (SQLiteException e) {
                log.error("database cannot be opened");
            } catch (IllegalArgumentException e) {
                log.error(e.getMessage());
            }
        }
    }

    /**
     * Clearing the whole map, not just its lists, sends every type back to a database query on its
     * next retrieveList.
     */
    public void deleteAll() {
        try {
            log.debug("deleteAll: ");
            synchronized (mTypeToIdMap) {
                mTypeToIdMap.clear();
            }
            mContentResolver.delete(uri, null, null);
        } catch (SQLiteException e) {
            log.error("database cannot be opened");
        } catch (IllegalArgumentException e) {
            log.error(e.getMessage());
        }
    }

    /**
     * Returns null, not an empty list, when types is not a Collection or any requested type is
     * missing; retrieveList treats null as a miss. Example: with the index {light:[1,2]}, types
     * [light] gives two references and types [light, lock] gives null.
     */
    public final List<WinkObjectReference> getCachedReferences(Iterable<String> types) {
        List<WinkObjectReference> cachedRefs = null;

        if (types instanceof Collection) {
            Collection<String> list = (Collection<String>) types;

            synchronized (mTypeToIdMap) {
                //does the cache contain all the type keys requested?
                if (mTypeToIdMap.keySet().containsAll(list)) {
                    //assemble the cached references
                    cachedRefs = new ArrayList<>();
                    // References come out grouped by type in the order types iterates, and each
                    // group keeps insertion order.
                    for (String type : types) {
                        //for each type, get its cached list of ids
                        List<String> idList = mTypeToIdMap.get(type);
                        for (String id : idList) {
                            WinkObjectReference wor = new WinkObjectReference(type, id);
                            cachedRefs.add(wor);
                        }
                    }
                }
            }
        } else {
            log.error("getCachedReferences: unknown types: {}", types);
        }
        return cachedRefs;
    }

    /**
     * The provider's update turns this into a replace of the row with the same (Type, ID), so no
     * selection is passed. An element with a null type or id is still serialized, but it is
     * neither indexed nor written.
     */
    public void persist(CacheableApiElement element) {
        try {
            ContentValues elementValues = convertElement(element);
            if (element.getType() != null && element.getId() != null) {
                addToCache(element.getType(), element.getId());
                mContentResolver.update(uri, elementValues, null, null);
            } else {
                log.debug("trying to persist invalid element");
            }
        } catch (SQLiteException e) {
            log.error("persist: SQLiteException: database cannot be opened", e);
        } catch (IllegalArgumentException e) {
            log.error("persist: SQLiteException", e);
        } catch (ConcurrentModificationException e) {
            log.error("persist: ConcurrentModificationException", e);
        }
    }

    /**
     * All rows go in one bulkInsert, which the provider runs as a single transaction. Ids are
     * indexed as each element is converted, before that write runs. Unlike persist, elements are
     * not checked for a null type or id.
     */
    public void persistList(List<? extends CacheableApiElement> list) {
        int i = 0;
        try {
            ContentValues[] elements = new ContentValues[list.size()];
            for (CacheableApiElement element : list) {
                elements[i] = convertElement(element);
                //add this type+id to the cache
                addToCache(element.getType(), element.getId());
                ++i;
            }
            mContentResolver.bulkInsert(uri, elements);
        } catch (SQLiteException e) {
            log.error("persistList: SQLiteException: database cannot be opened", e);
        } catch (IllegalArgumentException e) {
            log.error("persistList: SQLiteException", e);
        } catch (ConcurrentModificationException e) {
            log.error("persistList: ConcurrentModificationException", e);
        }
    }

    /**
     * A type absent from the index stays absent. Because id is a String, List.remove(Object)
     * removes by value, and an id that is not listed leaves the list unchanged.
     */
    public final void removeFromCache(final WinkObjectReference ref) {
        final String type = ref.object_type;
        final String id = ref.object_id;

        synchronized (mTypeToIdMap) {
            final List<String> idList = mTypeToIdMap.get(type);
            if (idList == null) {
                //there's no entry for this type
                return;
            }
            //now we know this type's id list is non-null: remove this id from the list
            idList.remove(id);
        }
    }

    /**
     * Reads only the first matching row. The projection puts Type at column 0 and Json at column
     * 1, and fromJSON gets the JSON first and the type second. The result is null for a null or
     * invalid reference, when no row matches, or after a caught exception.
     */
    public CacheableApiElement retrieve(WinkObjectReference ref) {
        CacheableApiElement element = null;
        Cursor cursor = null;
        if (ref != null && ref.isValid()) {
            try {
                String[] parts = {ref.object_type, ref.object_id};
                cursor = mContentResolver.query(uri, PersistenceDB.COLUMNS_TYPE_JSON, "Type=? AND ID=?", parts, null);
                if (cursor != null) {
                    if (cursor.moveToFirst()) {
                        element = CacheableApiElement.fromJSON(cursor.getString(1), cursor.getString(0));
                    }
                }
                if (element == null) {
                    log.trace("retrieve: not found: type:{}, id:{}", ref.object_type, ref.object_id);
                }
            } catch (SQLiteException e) {
                log.error("retrieve: " + ref.object_type + "/" + ref.object_id + ": SQLiteException", e);
            } catch (IllegalArgumentException e) {
                log.error("retrieve: " + ref.object_type + "/" + ref.object_id + ": IllegalArgumentException", e);
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        return element;
    }

    public List<WinkObjectReference> retrieveList(Iterable<String> types) {

        // A hit builds fresh references and never touches the database.
        List<WinkObjectReference> cachedRefs = getCachedReferences(types);
        if (cachedRefs != null) {
            return cachedRefs;
        }

        List<WinkObjectReference> refs = new ArrayList<>();
        Cursor cursor = null;
        try {
            // bind the types as selection arguments instead of quoting them into the SQL
            List<String> typeArgs = new ArrayList<>();
            for (String type : types) {
                typeArgs.add(type);
            }
            // One placeholder per type. For example, [light, lock] gives "?,?" and the selection
            // Type IN (?,?), with the types bound in the same order.
            String typesStr = Joiner.on(",").join(Collections.nCopies(typeArgs.size(), "?"));
            cursor = mContentResolver.query(uri, PersistenceDB.COLUMNS_TYPE_ID, String.format("Type IN (%s) ", typesStr), typeArgs.toArray(new String[0]), null);

            if (cursor != null) {
                // Column 0 is Type and column 1 is ID. After the loop, the list-based addToCache
                // registers every requested type, so later calls can hit the index even for types
                // that have no rows.
                while (cursor.moveToNext()) {
                    WinkObjectReference ref = new WinkObjectReference(cursor.getString(0), cursor.getString(1));
                    refs.add(ref);
                }
            }

            //add to the cache
            addToCache(types, refs);
        } catch (SQLiteException e) {
            log.error("database cannot be opened");
        } catch (IllegalArgumentException e) {
            log.error(e.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return refs;
    }

    /**
     * Always queries and never reads the index. Names are bound after types so the argument order
     * matches the placeholders. For example, types [light] and names [Kitchen, Hall] give the args
     * [light, Kitchen, Hall] and the selection Type IN (?) AND Name IN (?,?). Found ids are
     * appended only for types already indexed.
     */
    public List<WinkObjectReference> retrieveListByName(Iterable<String> types, Iterable<String> names) {
        List<WinkObjectReference> refs = new ArrayList<>();
        Cursor cursor = null;
        try {
            // bind types and names as selection arguments instead of quoting them into the SQL
            List<String> args = new ArrayList<>();
            for (String type : types) {
                args.add(type);
            }
            int typeCount = args.size();
            for (String name : names) {
                args.add(name);
            }
            String typesStr = Joiner.on(",").join(Collections.nCopies(typeCount, "?"));
            String namesStr = Joiner.on(",").join(Collections.nCopies(args.size() - typeCount, "?"));
            cursor = mContentResolver.query(uri, PersistenceDB.COLUMNS_TYPE_ID, String.format("Type IN (%s) ", typesStr) + " AND " + String.format("Name IN (%s) ", namesStr), args.toArray(new String[0]), null);

            if (cursor != null) {
                while (cursor.moveToNext()) {
                    WinkObjectReference ref = new WinkObjectReference(cursor.getString(0), cursor.getString(1));
                    refs.add(ref);

                    addToCache(ref.object_type, ref.object_id);
                }

                cursor.close();
            }
        } catch (SQLiteException e) {
            log.error("database cannot be opened");
        } catch (IllegalArgumentException e) {
            log.error(e.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return refs;
    }

    /**
     * Empty lists are registered first because the single-id addToCache skips types without a
     * list; without this step the loaded references would never be indexed. A requested type with
     * no rows ends with an empty list, which getCachedReferences then treats as loaded. The nested
     * lock on the same map is reentrant.
     */
    public final void addToCache(Iterable<String> types, List<WinkObjectReference> refs) {
        synchronized (mTypeToIdMap) {
            //first, add empty lists for all types that were requested and missing
            for (String type : types) {
                //get the list of ids for this type; make sure it's non-null
                List<String> idList = mTypeToIdMap.get(type);
                if (idList == null) {
                    //there are no references for this type: make an empty list
                    idList = new ArrayList<>();
                    mTypeToIdMap.put(type, idList);
                }
            }
            //now cache all refs in the type:id map
            for (WinkObjectReference ref : refs) {
                addToCache(ref.object_type, ref.object_id);
            }
        }
    }
}
