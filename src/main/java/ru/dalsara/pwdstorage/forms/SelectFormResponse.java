/*
 * Response body holding a success flag and a list of SelectItemResponse results; the list starts
 * as an empty LinkedList, and addResult recreates it if setResults was given null.
 */
package ru.dalsara.pwdstorage.forms;

import java.util.LinkedList;
import java.util.List;

public class SelectFormResponse {
    private boolean success;
    private List<SelectItemResponse> results = new LinkedList<>();

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public List<SelectItemResponse> getResults() {
        return results;
    }

    public void setResults(List<SelectItemResponse> results) {
        this.results = results;
    }
    
    public void addResult(SelectItemResponse result) {
        if (results == null) {
            results = new LinkedList<>();
        }
        results.add(result);
    }
}
