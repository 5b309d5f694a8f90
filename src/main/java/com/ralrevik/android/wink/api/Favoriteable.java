/*
 * Keeps favorite ids as a list in the local setting favorite_pref; every change reads the list,
 * edits a copy and writes the whole copy back. saveFavorites adds or removes one id, isFavorite
 * scans for one, and cleanFavorites keeps only ids that are keys of the scenes from
 * Scene.retrieveList.
 */
package com.ralrevik.android.wink.api;

import android.content.Context;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public abstract class Favoriteable extends CacheableApiElement {

    public static List<String> retrieveFavorites(Context c) {
        return retrieveLocalSetting(c, "favorite_pref");
    }

    public static void persistFavorites(Context c, List<String> keys){
        persistLocalSetting(c, "favorite_pref", keys, null);
    }

    public static boolean isFavorite(Context context, String id) {
        for (String favoriteId : retrieveFavorites(context)) {
            if (favoriteId.equals(id)) {
                return true;
            }
        }
        return false;
    }

    /**
     * The loop keeps the index of the last match, so an id stored twice loses only that copy, and
     * an id is added only when it is absent. With [a, b], saving b as false gives [a] and saving c
     * as true gives [a, b, c]; the list is persisted even when it is unchanged.
     */
    public static void saveFavorites(Context c, String id, boolean favorite) {
        List<String> favorites = retrieveFavorites(c);
        ArrayList<String> newFavs = new ArrayList<String>(favorites);
        int favIndex = -1;
        for (String key : newFavs) {
            if (key.equals(id)) {
                favIndex = newFavs.indexOf(key);
            }
        }

        if (favIndex > -1 && !favorite) {
            newFavs.remove(favIndex);
        } else if (favIndex == -1 && favorite) {
            newFavs.add(id);
        }

        persistFavorites(c, newFavs);
    }

    /**
     * If Scene.retrieveList returns no scenes, every favorite is removed.
     */
    public static void cleanFavorites(Context c) {
        List<String> favorites = retrieveFavorites(c);
        List<String> newFavs = new ArrayList<String>(favorites);
        List<Scene> scenes = Scene.retrieveList();
        List<String> sceneIds = new ArrayList<String>();
        for (Scene s : scenes) {
            sceneIds.add(s.getKey());
        }

        Iterator<String> it = newFavs.iterator();
        while (it.hasNext()) {
            String id = it.next();
            if (!sceneIds.contains(id)) {
                it.remove();
            }
        }
        persistFavorites(c, newFavs);
    }
}
