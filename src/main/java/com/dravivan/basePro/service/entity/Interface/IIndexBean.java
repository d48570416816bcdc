package com.dravivan.basePro.service.entity.Interface;

/**
 * An item of a list that is loaded page by page by a running index (circle posts, organisation
 * contents). BaseService finds the gaps in a list from the indexes; the list is sorted by the
 * items' natural order (compareTo).
 */
public interface IIndexBean extends Comparable {

    int getIndex();

    /**
     * A deleted item keeps its index in the list but is not shown.
     */
    boolean isDeleted();
}
