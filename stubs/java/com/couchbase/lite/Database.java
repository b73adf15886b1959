package com.couchbase.lite;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for Couchbase Lite's Database: an in-memory document store. Only saved documents are
 * counted and listed, in document id order. Listeners are told of every save and purge on the
 * thread that made it.
 */
public class Database {
    public static final String FORESTDB_STORAGE = "ForestDB";
    private final Map<String, Document> documents = new TreeMap<>();
    private final Map<String, View> views = new HashMap<>();
    private final List<ChangeListener> listeners = new CopyOnWriteArrayList<>();

    Database() {
    }

    /**
     * Returns the document with this id, made (unsaved) when missing.
     */
    public synchronized Document getDocument(String id) {
        Document document = documents.get(id);
        if (document == null) {
            document = new Document(this, id);
            documents.put(id, document);
        }
        return document;
    }

    /**
     * Returns the saved document with this id, or null.
     */
    public synchronized Document getExistingDocument(String id) {
        Document document = documents.get(id);
        return document != null && document.properties != null ? document : null;
    }

    public synchronized int getDocumentCount() {
        int count = 0;
        for (Document document : documents.values()) {
            if (document.properties != null) {
                count++;
            }
        }
        return count;
    }

    public Query createAllDocumentsQuery() {
        return new Query(this, null);
    }

    public synchronized View getView(String name) {
        View view = views.get(name);
        if (view == null) {
            view = new View(this);
            views.put(name, view);
        }
        return view;
    }

    public void addChangeListener(ChangeListener listener) {
        listeners.add(listener);
    }

    public void removeChangeListener(ChangeListener listener) {
        listeners.remove(listener);
    }

    /**
     * Rows of the saved documents: keyed by document id, or by what the view's map emits.
     */
    synchronized List<QueryRow> rows(View view) {
        final List<QueryRow> rows = new ArrayList<>();
        for (final Document document : documents.values()) {
            if (document.properties != null) {
                if (view == null) {
                    rows.add(new QueryRow(document.getId(), document));
                } else {
                    view.mapper.map(document.properties,
                            (key, value) -> rows.add(new QueryRow(key, document)));
                }
            }
        }
        return rows;
    }

    void save(Document document, Map<String, Object> properties) {
        synchronized (this) {
            properties.put("_id", document.getId());
            document.properties = Collections.unmodifiableMap(properties);
            documents.put(document.getId(), document);
        }
        changed();
    }

    void purge(Document document) {
        synchronized (this) {
            document.properties = null;
            documents.remove(document.getId());
        }
        changed();
    }

    private void changed() {
        ChangeEvent event = new ChangeEvent();
        for (ChangeListener listener : listeners) {
            listener.changed(event);
        }
    }

    public interface ChangeListener {
        void changed(ChangeEvent event);
    }

    /**
     * A change to the database; its details are not kept.
     */
    public static class ChangeEvent {
    }
}
