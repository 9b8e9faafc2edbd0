/*
 * Request body holding a list of group ids, bound through its setter.
 */
package ru.dalsara.pwdstorage.forms;

import java.util.List;

public class GroupsForm {
    private List<Long> groups;

    public List<Long> getGroups() {
        return groups;
    }

    public void setGroups(List<Long> groups) {
        this.groups = groups;
    }
}
