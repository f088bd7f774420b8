// Stand-in for old Realm (io.realm.Realm): a small object store in one file of the app's files folder (named by the
// RealmConfiguration), holding for each class name a JSON array of its objects' bean properties (fastjson). A
// transaction loads the file and its commit writes it back, so a later start reads what an earlier one stored.
package io.realm;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

public class Realm {
    private final File file;
    private JSONObject transaction;

    private Realm(File file) {
        this.file = file;
    }

    public static Realm getInstance(RealmConfiguration configuration) {
        return new Realm(configuration.file);
    }

    /** Nothing stays open here between calls: each transaction reads and writes the file itself. */
    public void close() {
    }

    public void beginTransaction() {
        transaction = load();
    }

    public void commitTransaction() {
        try {
            Files.write(file.toPath(), JSON.toJSONString(transaction).getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw new IllegalStateException("Cannot write realm " + file, e);
        }
        transaction = null;
    }

    public void clear(Class<? extends RealmObject> clazz) {
        transaction.remove(clazz.getName());
    }

    public <E extends RealmObject> List<E> copyToRealm(Iterable<E> objects) {
        List<E> copied = new ArrayList<E>();
        for (E object : objects) {
            JSONArray stored = transaction.getJSONArray(object.getClass().getName());
            if (stored == null) {
                stored = new JSONArray();
                transaction.put(object.getClass().getName(), stored);
            }
            stored.add(JSON.toJSON(object));
            copied.add(object);
        }
        return copied;
    }

    public <E extends RealmObject> RealmQuery<E> where(Class<E> clazz) {
        return new RealmQuery<E>(this, clazz);
    }

    <E extends RealmObject> List<E> read(Class<E> clazz) {
        JSONArray stored = (transaction != null ? transaction : load()).getJSONArray(clazz.getName());
        return stored == null ? new ArrayList<E>() : stored.toJavaList(clazz);
    }

    private JSONObject load() {
        if (!file.exists()) {
            return new JSONObject();
        }
        try {
            return JSON.parseObject(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw new IllegalStateException("Cannot read realm " + file, e);
        }
    }
}
