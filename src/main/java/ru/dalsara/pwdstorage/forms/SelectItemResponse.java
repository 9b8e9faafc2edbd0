/*
 * Immutable pair of id and text, the shape of one option in a select list's results.
 */
package ru.dalsara.pwdstorage.forms;

public class SelectItemResponse {
    private final String id;
    private final String text;

    public SelectItemResponse(String id, String text) {
        this.id = id;
        this.text = text;
    }

    public String getId() {
        return id;
    }

    public String getText() {
        return text;
    }
}
