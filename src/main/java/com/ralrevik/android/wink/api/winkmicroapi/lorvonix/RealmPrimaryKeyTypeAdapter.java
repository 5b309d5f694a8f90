/*
 * Gson TypeAdapterFactory that lets JSON give a RealmList field annotated with ByPrimaryKey as an
 * array of primary key strings. For each type Gson asks about, create scans the declared fields
 * for such lists of RealmModel classes, and returns null when none are found so Gson uses its
 * normal adapter. Otherwise the returned adapter parses the object tree and resolves each key
 * against the default Realm, reusing a stored object or constructing one from the key. It then
 * removes the array, lets the normal adapter build the object, and sets the resolved lists on it
 * by reflection.
 */
package com.ralrevik.android.wink.api.winkmicroapi.lorvonix;

import androidx.annotation.Keep;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.TypeAdapter;
import com.google.gson.TypeAdapterFactory;
import com.google.gson.internal.Streams;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;
import com.ralrevik.android.wink.api.util.RealmHelper;

import io.realm.Realm;
import io.realm.RealmList;
import io.realm.RealmModel;
import io.realm.RealmObjectSchema;

import java.io.IOException;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class RealmPrimaryKeyTypeAdapter implements TypeAdapterFactory {

    @Override
    public <T> TypeAdapter<T> create(Gson gson, TypeToken<T> type) {
        Class<? super T> rawType = type.getRawType();
        ArrayList<FieldAdapter> listFieldAdapters = new ArrayList<>();
        // Only fields declared directly on rawType are scanned; inherited fields are never
        // converted.
        for (Field field : rawType.getDeclaredFields()) {

            TypeToken<?> fieldType = TypeToken.get(field.getType());
            // A field qualifies only when it is annotated, its declared type is exactly RealmList,
            // its element type is a plain class, and that class implements RealmModel. Anything
            // else is left to the normal adapter.
            if (field.isAnnotationPresent(ByPrimaryKey.class)) {
                // check whether this field is a RealmList
                if (fieldType.getRawType() == RealmList.class) {
                    // get actual type of RealmList
                    Type elementType = ((ParameterizedType) field.getGenericType()).getActualTypeArguments()[0];
                    // get raw type if this type is a class
                    if (elementType instanceof Class) {
                        Class<?> elementClass = (Class<?>) elementType;
                        // we only deal with RealmModel classes
                        if (RealmModel.class.isAssignableFrom(elementClass)) {
                            // create delegate TypeAdapter for string list type
                            TypeToken<?> stringArrayTypeToken = TypeToken.getParameterized(List.class, String.class);
                            // getDelegateAdapter skips this factory, so the key array is read by
                            // Gson's own List<String> handling.
                            TypeAdapter<?> stringTypeAdapter = gson.getDelegateAdapter(this, stringArrayTypeToken);
                            // add a new field adapter
                            listFieldAdapters.add(new FieldAdapter(field.getName(), stringTypeAdapter, (Class<? extends RealmModel>) elementClass));
                        }
                    }
                }
            }
        }

        if (listFieldAdapters.isEmpty()) {
            // Returning null tells Gson this factory does not handle the type, so Gson tries the
            // next factory.
            return null;
        } else {
            // Skipping this factory when fetching the delegate keeps the returned adapter from
            // calling itself.
            TypeAdapter<T> delegateAdapter = gson.getDelegateAdapter(this, type);
            return newUnwrapAdapter(delegateAdapter, listFieldAdapters);
        }
    }

    public final <T> TypeAdapter<T> newUnwrapAdapter(final TypeAdapter<T> delegateAdapter, final List<FieldAdapter> fieldAdapters) {
        return new TypeAdapter<T>() {
            @Override
            public void write(JsonWriter out, T value) throws IOException {
                // Writing is left entirely to the delegate; the key conversion applies only when
                // reading.
                delegateAdapter.write(out, value);
            }

            @Override
            public T read(JsonReader in) throws IOException {
                // The whole object is parsed into a tree first so the key arrays can be read and
                // removed before the delegate sees the rest; a value that is not a JSON object
                // throws.
                JsonObject jsonObject = Streams.parse(in).getAsJsonObject();

                // The default Realm is opened on the parsing thread only to look up existing
                // objects, and it is closed after the loop.
                Realm realm = RealmHelper.getDefaultInstance();

                // process each realm list fields
                for (FieldAdapter fieldAdapter : fieldAdapters) {
                    // convert string array json as List of String
                    List<String> primaryKeys = (List<String>) fieldAdapter.adapter.fromJsonTree(jsonObject.get(fieldAdapter.name));
                    // The list is replaced for every parsed object and kept on the shared
                    // FieldAdapter until it is copied onto the result below.
                    fieldAdapter.list = new RealmList();
                    // If the array decodes to null, the list stays empty and the JSON entry is not
                    // removed.
                    if (primaryKeys != null) {
                        for (String pk : primaryKeys) {
                            //  get or create a RealmObject instance
                            try {
                                // The key field name comes from the schema of the class's simple
                                // name, so keys are matched against whichever field the model
                                // marks with @PrimaryKey; for UPC that is code.
                                RealmObjectSchema schema = realm.getSchema().get(fieldAdapter.clazz.getSimpleName());
                                String primaryKeyName = schema.getPrimaryKey();

                                // A stored object with this key is reused, so the list refers to
                                // the managed row.
                                RealmModel existingModel = realm.where(fieldAdapter.clazz).equalTo(primaryKeyName, pk).findFirst();
                                if (existingModel != null) {
                                    fieldAdapter.list.add(existingModel);
                                } else {
                                    // Otherwise an unmanaged instance is built through a public
                                    // constructor taking one String, such as UPC(String), which
                                    // sets only the key. For example, key "A" with no stored UPC
                                    // yields new UPC("A") with all other fields empty. If
                                    // construction fails, the stack trace is printed and that key
                                    // is dropped from the list.
                                    Constructor<? extends RealmModel> constructor = fieldAdapter.clazz.getConstructor(String.class);
                                    fieldAdapter.list.add(constructor.newInstance(pk));
                                }
                            } catch (NoSuchMethodException e) {
                                e.printStackTrace();
                            } catch (IllegalAccessException e) {
                                e.printStackTrace();
                            } catch (InstantiationException e) {
                                e.printStackTrace();
                            } catch (InvocationTargetException e) {
                                e.printStackTrace();
                            }
                        }
                        // Removing the array keeps the delegate from trying to read key strings as
                        // model objects.
                        jsonObject.remove(fieldAdapter.name);
                    }

                }

                realm.close();

                // parsing normal object with T adapter
                T result = delegateAdapter.fromJsonTree(jsonObject);
                if (result != null) {
                    // set preprocessed RealmLists
                    for (FieldAdapter fieldAdapter : fieldAdapters) {
                        try {
                            // The field is looked up on the result's runtime class and overwritten
                            // with the prepared list, replacing whatever the delegate left there.
                            // Lookup or access failures are printed and that field is skipped.
                            Field field = result.getClass().getDeclaredField(fieldAdapter.name);
                            field.setAccessible(true);
                            field.set(result, fieldAdapter.list);
                        } catch (IllegalAccessException e) {
                            e.printStackTrace();
                        } catch (NoSuchFieldException e) {
                            e.printStackTrace();
                        }
                    }
                }
                return result;
            }
        };
    }

    // wrap information about each RealmList field
    @Keep
    public static class FieldAdapter {
        /**
         * name serves both as the JSON key and as the name for the reflective field lookup.
         */
        public final String name;
        public final TypeAdapter<?> adapter;
        public final Class<? extends RealmModel> clazz;
        /**
         * Reassigned on every read, then copied onto the parsed object.
         */
        public RealmList list;

        public FieldAdapter(String name, TypeAdapter<?> adapter, Class<? extends RealmModel> clazz) {
            this.name = name;
            this.adapter = adapter;
            this.clazz = clazz;
            this.list = new RealmList();
        }
    }
}
