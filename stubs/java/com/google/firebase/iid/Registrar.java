/*
 * Stand-in for firebase-iid (Firebase instance id), whose registration tokens come from Google Play
 * services' instance-id service, absent here. Registered as firebase-iid is (a component registrar
 * named in ComponentDiscoveryService's meta-data), it gives the served FirebaseMessaging the
 * FirebaseInstanceIdInternal it asks for first: a token issued once per app instance (random) and
 * kept in the app's preferences until deleted, as the service would keep it.
 */
package com.google.firebase.iid;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.FirebaseApp;
import com.google.firebase.components.Component;
import com.google.firebase.components.ComponentRegistrar;
import com.google.firebase.components.Dependency;
import com.google.firebase.iid.internal.FirebaseInstanceIdInternal;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

public final class Registrar implements ComponentRegistrar {
    @Override
    public List<Component<?>> getComponents() {
        return Collections.singletonList(Component.builder(FirebaseInstanceIdInternal.class)
                .add(Dependency.required(FirebaseApp.class))
                .factory(c -> new InstanceId(c.get(FirebaseApp.class).getApplicationContext()))
                .build());
    }

    static final class InstanceId implements FirebaseInstanceIdInternal {
        final SharedPreferences prefs;
        final List<NewTokenListener> listeners = new ArrayList<>();

        InstanceId(Context context) {
            prefs = context.getSharedPreferences("firebase-iid-stand-in", Context.MODE_PRIVATE);
        }

        @Override
        public synchronized String getId() {
            return issue("id");
        }

        @Override
        public synchronized String getToken() {
            boolean fresh = !prefs.contains("token");
            String token = issue("token");
            if (fresh) {
                for (NewTokenListener l : listeners) l.onNewToken(token);
            }
            return token;
        }

        @Override
        public Task<String> getTokenTask() {
            return Tasks.forResult(getToken());
        }

        @Override
        public synchronized void deleteToken(String senderId, String scope) {
            prefs.edit().remove("token").commit();
        }

        @Override
        public synchronized void addNewTokenListener(NewTokenListener listener) {
            listeners.add(listener);
        }

        String issue(String key) {
            if (!prefs.contains(key)) prefs.edit().putString(key, UUID.randomUUID().toString()).commit();
            return prefs.getString(key, null);
        }
    }
}
